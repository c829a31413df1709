package com.priritor.esradio.activities;

import android.content.DialogInterface;

/**
 * OK of the player's error dialog: closes the player.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
	private final PlayRadio radio;

	ErrorDialogListener(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.finish();
	}
}
