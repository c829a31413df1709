/*
 * Finishes the given activity when a dialog button is clicked.
 */
package com.priritor.esradio.activities;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Yes" of the tabs' exit dialog: closes them.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	ExitDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored, so any button wired to this listener closes the activity.
		activity.finish();
	}
}
