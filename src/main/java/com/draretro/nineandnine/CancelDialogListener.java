package com.draretro.nineandnine;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final MenuActivity activity;
	CancelDialogListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The result code is set before finish, so the caller receives 15.
		activity.setResult(15);
		activity.finish();
	}
}
