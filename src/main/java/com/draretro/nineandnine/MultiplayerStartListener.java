/*
 * On click, asks the game activity for the multiplayer set dialog, the same dialog that code 1007
 * in GameMessageHandler opens once the info has been seen.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class MultiplayerStartListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    MultiplayerStartListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.showMultiplayerSetDialog();				
	}
}
