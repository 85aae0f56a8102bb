/*
 * Clears NineAndNine.paused whenever the dialog is dismissed, whether by a button, the back key or
 * code.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class PauseDismissListener implements DialogInterface.OnDismissListener {
	final NineAndNine game;

	PauseDismissListener(NineAndNine game) {
		super();
		this.game = game;        
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		NineAndNine.paused = false;
	}
}
