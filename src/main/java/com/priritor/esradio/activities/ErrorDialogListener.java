/*
 * Reuses ExitDialogListener's finish-on-click for PlayRadio's error dialog, adding nothing.
 */
package com.priritor.esradio.activities;

/**
 * OK of the player's error dialog: closes the player.
 */
class ErrorDialogListener extends ExitDialogListener {

	ErrorDialogListener(PlayRadio radio) {
		super(radio);
	}
}
