/*
 * Checks what the start screen does for a logged-in user. It offers an update first, and declining
 * leads to the main screen after the profile is fetched again. Accepting downloads the apk into
 * ShareDir and hands it to the installer through an activity-for-result. When offline it skips the
 * prompt and goes straight to the main screen.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StartTest extends AppTestCase {

	@Test
	public void loggedInStartChecksVersionThenFetchesProfileAgain() {
		login("pupil@example.com", "123456");
		// A changed stored name shows that the restart fetched the profile again, because the name
		// must be restored.
		ProfilePreferenceUtils.getInstance().setUser_Name("旧名字");
		Robolectric.buildActivity(StartActivity.class).setup();
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(BaseFragmentActivity.class);
		assertEquals("小明", ProfilePreferenceUtils.getInstance().getUser_Name());
	}

	@Test
	public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		login("pupil@example.com", "123456");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the update starts the download, and the latest alert's title changes to the
		// updating one.
		waitUntil(() -> "正在更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getTitle().toString()));
		Intent[] install = new Intent[1];
		// Polls for an activity started for result with ACTION_VIEW, storing its intent in an
		// array because the lambda cannot assign a local.
		waitUntil(() -> {
			ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
			return started != null && Intent.ACTION_VIEW.equals((install[0] = started.intent).getAction());
		});
		Intent intent = install[0];
		assertEquals("application/vnd.android.package-archive", intent.getType());
		File apk = new File(intent.getData().getPath());
		// The apk sits directly in ShareDir; ShareDir ends with a slash, which getParent drops.
		assertEquals(GlobalVariable.ShareDir, apk.getParent() + "/");
		// The saved file must match byte for byte the apk read from the test's working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/dailyenglish.apk")),
				Files.readAllBytes(apk.toPath()));

		// The installer returns to the start screen, which goes on to the main screen.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(start).receiveResult(intent, Activity.RESULT_CANCELED, null);
		next(BaseFragmentActivity.class);
	}

	@Test
	public void offlineStartGoesStraightToTheMainScreen() {
		login("pupil@example.com", "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(StartActivity.class).setup();
		next(BaseFragmentActivity.class);
		// Any alert shown may only be a progress dialog, so no update prompt appeared.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}
}
