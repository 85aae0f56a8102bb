/*
 * Dialog click handler that keeps the game activity it was built with and, on any button it is
 * attached to, moves the multiplayer setup on to the next dialog.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class MultiplayerSetContinueListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    MultiplayerSetContinueListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Leads to the speed choice.
		game.showMultiplayerSpeedDialog();
	}
}
