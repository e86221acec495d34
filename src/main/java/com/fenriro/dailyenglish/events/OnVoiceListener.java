package com.fenriro.dailyenglish.events;

public interface OnVoiceListener {
	void onNewPalying();
	void onPalyingItem(int sceneIndex);
	void onRecordStart(int recorduri,int sceneIndex);
	void onMp3Play(int sceneIndex);
	void onOwnVoicePlay(String recorduri);
}
