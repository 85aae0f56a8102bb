/*
 * On any button, resets the view's wait count to 0 and then dismisses the dialog, in that order.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class WaitCountResetListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    WaitCountResetListener(NineAndNine game) {
        super();
        this.game = game;        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	NineAndNineView.setWaitCount(0);
		dialog.dismiss();				
    }
}
