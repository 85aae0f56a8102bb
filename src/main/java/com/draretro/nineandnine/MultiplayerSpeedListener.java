/*
 * Passes the clicked item's index unchanged to NineAndNineView.setMultiplayerSpeed, and does no
 * range check of its own.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class MultiplayerSpeedListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    MultiplayerSpeedListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		NineAndNineView.setMultiplayerSpeed(which);
	}
}
