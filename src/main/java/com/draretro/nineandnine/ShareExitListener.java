/*
 * Calls game.shareApp and then finishes the game; exceptions from the earlier call into
 * com.google.android.apps.analytics are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ShareExitListener implements DialogInterface.OnClickListener {
    final NineAndNine game;
    
    ShareExitListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	try {
    		com.google.android.apps.analytics.a.a.a().a("Exit-Share", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
    	// shareApp runs first, while the activity is still alive.
    	game.shareApp();
		game.finish();
	}
}
