/*
 * Callback interface with one no-argument notification method for implementers.
 */
package com.fenriro.dailyenglish.events;

public interface OnGifPlayListener {

	void onPlayOver();
}
