/*
 * Stand-in for the push SDK's XGPushManager (com.tencent.android.tpush), which no registry serves
 * and whose push service can't be had here: registerPush answers at once with a device token
 * derived from the device's ANDROID_ID and the app's package.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String token = UUID.nameUUIDFromBytes(
				(androidId + context.getPackageName()).getBytes()).toString();
		// Answers synchronously and never calls onFail, unlike the real SDK, which reports back
		// after contacting its push service.
		callback.onSuccess(token, 0);
	}
}
