/*
 * Resets the game state through the static NineAndNineView.resetGameState when its dialog button
 * is clicked, whichever button index is reported.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ClearBoardListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    ClearBoardListener(NineAndNine game) {
        super();
        this.game = game;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        NineAndNineView.resetGameState();
    }
}
