/*
 * Ends playback at the sleep time, doing the work on the UI thread.
 */
package com.priritor.esradio.activities;

import android.os.Looper;

import java.util.TimerTask;

/**
 * The sleep timer: stops playback and closes the player. The timer runs it on its thread, where
 * it reposts itself to the UI thread.
 */
class SleepTask extends TimerTask {
	private final PlayRadio radio;

	SleepTask(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Same two-pass pattern as the chat poll: the posted run sees the main looper, and
			// stopPlayback runs before finish.
			radio.stopPlayback();
			radio.finish();
		} else {
			radio.runOnUiThread(this);
		}
	}
}
