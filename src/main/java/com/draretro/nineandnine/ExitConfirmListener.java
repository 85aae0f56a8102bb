/*
 * Finishes the game activity after a call into com.google.android.apps.analytics that is tagged
 * with NineAndNine.marketName; exceptions from that call are ignored.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final NineAndNine game;
			
	ExitConfirmListener(NineAndNine game) {
        super();
        this.game = game;        
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
    	try {
    		// The "" + concatenation turns a null marketName into "null" instead of throwing.
    		com.google.android.apps.analytics.a.a.a().a("Exit", "OK", "" + NineAndNine.marketName, 0);
    	} catch (Exception ex) {
    	}
		game.finish();
	}
}
