/*
 * Click handler for the score form that acts only while no request is running. With a new record,
 * it submits the typed name with the current score. Without one, it reloads the high-score list.
 * requestBusy is set to 1 before either request so that repeated clicks are ignored, and this
 * handler never clears it.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class GameOverSubmitListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverSubmitListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.requestBusy == 0) {
			if (activity.isNewRecord == 1) {
				if (!activity.nameInput.getText().toString().equals("")) {
					activity.requestBusy = 1;

					// Names longer than 20 characters keep only their first 20, so a 25-character
					// name loses its last 5.
					if (activity.nameInput.getText().toString().length() > 20) {
						NineAndNineView.setUserNine(activity.nameInput.getText().toString().substring(0, 20));
					} else {
						NineAndNineView.setUserNine(activity.nameInput.getText().toString());
					}

					// The entry takes its key from the current stamp, the current time in
					// milliseconds, and a tag of difficulty plus 1, so difficulty 1 is sent with
					// tag 2.
					activity.pendingRecord = new ScoreEntry();
					activity.pendingRecord.setKey(NineAndNineView.getStampCurrent(activity.difficulty));
					activity.pendingRecord.setName(NineAndNineView.getUserNine());
					activity.pendingRecord.setDate(System.currentTimeMillis());
					activity.pendingRecord.setCountry(activity.countryCode);
					activity.pendingRecord.setTag((long) (activity.difficulty + 1));
					activity.pendingRecord.setScore((long) NineAndNineView.getCountCurrent(activity.difficulty));
					activity.submitScore(activity.pendingRecord);

				} else {
					// An empty name only shows an error toast and leaves requestBusy at 0, so the
					// user can correct it and click again.
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.nine_error), Toast.LENGTH_LONG).show();
				}
			} else {
				activity.requestBusy = 1;
				activity.loadHighscores();
			}
		}
	}

}
