package com.priritor.esradio.activities;

import android.content.DialogInterface;

/**
 * "Yes" of the tabs' exit dialog: closes them.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
	private final TabView tabs;

	ExitDialogListener(TabView tabs) {
		this.tabs = tabs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tabs.finish();
	}
}
