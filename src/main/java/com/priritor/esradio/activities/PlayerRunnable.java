/*
 * Handles a lost stream on the UI thread.
 */
package com.priritor.esradio.activities;

import com.priritor.esradio.R;

/**
 * PlayRadio.UI, posted by PingTask when the stream no longer answers.
 */
class PlayerRunnable implements Runnable {
	private final PlayRadio radio;

	PlayerRunnable(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Playback is stopped before the dialog appears, so no audio continues behind the error
		// message.
		radio.stopPlayback();
		radio.showErrorDialog(radio.getString(R.string.connection_lost));
	}
}
