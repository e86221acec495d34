/*
 * Stand-in for the push SDK's callback interface (com.tencent.android.tpush), which no registry
 * serves.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
