/*
 * Callback interface for voice events keyed by position, detail id or amr file path.
 */
package com.fenriro.dailyenglish.events;

public interface OnVoiceListener {
	void onNewPalying();
	void onPalyingItem(int position);
	void onRecordStart(int detailId,int position);
	void onMp3Play(int detailId);
	void onOwnVoicePlay(String amrPath);
}
