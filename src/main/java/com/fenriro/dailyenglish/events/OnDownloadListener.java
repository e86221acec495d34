/*
 * Callback reporting download progress as expected total and bytes loaded.
 */
package com.fenriro.dailyenglish.events;

public interface OnDownloadListener {

	void onProgress(int total,int loaded);
}
