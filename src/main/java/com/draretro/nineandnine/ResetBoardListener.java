/*
 * Resets the game through the static NineAndNineView.resetGameState on any button click, which is
 * the same action as ClearBoardListener.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ResetBoardListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    ResetBoardListener(NineAndNine game) {
        super();
        this.game = game;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        NineAndNineView.resetGameState();
    }
}
