/*
 * Dialog click handler that ends the multiplayer speed choice by starting play through the view's
 * static startNewGame, holding the game activity passed at construction.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class MultiplayerSpeedPlayListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    MultiplayerSpeedPlayListener(NineAndNine game) {
        super();
        this.game = game;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	// Starts a new game whichever button was pressed.
    	NineAndNineView.startNewGame();
    }
}
