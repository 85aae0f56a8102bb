/*
 * Passes the index of the clicked item unchanged to NineAndNineView.setSetType, with no range
 * check of its own.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;

class SetTypeListener implements DialogInterface.OnClickListener {
    final NineAndNine game;

    SetTypeListener(NineAndNine game) {
        super();
        this.game = game;        
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		NineAndNineView.setSetType(which);
	}
}
