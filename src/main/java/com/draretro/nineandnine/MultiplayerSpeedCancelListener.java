/*
 * Dismisses the dialog on click and leaves whatever speed MultiplayerSpeedListener already set as
 * it stands.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class MultiplayerSpeedCancelListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    MultiplayerSpeedCancelListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();				
	}
}
