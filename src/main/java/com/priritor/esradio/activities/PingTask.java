/*
 * Runs on the Timer's own thread, so the blocking network check stays off the UI thread.
 */
package com.priritor.esradio.activities;

import java.util.TimerTask;

/**
 * The 30 s stream check: when it fails, stops checking and posts PlayRadio.UI.
 */
class PingTask extends TimerTask {
	private final PlayRadio radio;

	PingTask(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (!radio.connectionChecker.check()) {
			// Cancelling the timer ends all further checks, and the error handling goes through
			// hand to reach the UI thread.
			radio.pingTimer.cancel();
			radio.hand.post(radio.UI);
		}
	}
}
