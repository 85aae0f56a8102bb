/*
 * Shares NineAndNine.highScore through game.shareScore and then finishes the game; exceptions from
 * the call into com.google.android.apps.analytics before them are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ScoreExitListener implements DialogInterface.OnClickListener {
    final NineAndNine game;
    
    ScoreExitListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Exit-Score", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
    	// highScore is read at click time, so the value shared is whatever it holds then.
    	game.shareScore(NineAndNine.highScore);
		game.finish();
	}
}
