/*
 * Closes the menu activity with result code 15, which is set before finish so the caller receives
 * it in onActivityResult.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener {
	final MenuActivity activity;
	ConfirmExitListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(15);
		activity.finish();
	}
}
