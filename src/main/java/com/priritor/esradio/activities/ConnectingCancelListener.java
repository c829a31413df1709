/*
 * Bridges the dialog's cancel event to PlayRadio.cancelLogTask.
 */
package com.priritor.esradio.activities;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog cancels the log task.
 */
class ConnectingCancelListener implements DialogInterface.OnCancelListener {
	private final PlayRadio radio;

	ConnectingCancelListener(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Called when the dialog is cancelled, for instance with Back, not when it is dismissed in
		// code.
		radio.cancelLogTask();
	}
}
