/*
 * Dialog button handler that always clears the paused flag. It sets state back to 1 only when
 * flagnine is 300 or 400 and gameMode is not 0. Before that, 300 is advanced to 301, while 400
 * stays as it is.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PauseResumeListener implements OnClickListener {

	final NineAndNine game;

	PauseResumeListener(NineAndNine game) {
		this.game = game;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			com.google.android.apps.analytics.a.a.a().a("Pause", "Resume", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}
		NineAndNine.paused = false;

		if ((NineAndNineView.flagnine == 300 || NineAndNineView.flagnine == 400) && NineAndNineView.gameMode != 0) {
			if (NineAndNineView.flagnine == 300) {
				NineAndNineView.flagnine = 301;
			}
			NineAndNineView.state = 1;
		}
	}
}
