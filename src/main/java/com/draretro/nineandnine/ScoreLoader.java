package com.draretro.nineandnine;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the merged highscore table for one difficulty. doInBackground merges local profiles into
 * the listed scores and hands rows to the UI thread in batches of ten. onPostExecute adds
 * estimated-rank rows and sets up the buttons.
 */
class ScoreLoader extends AsyncTask<Void, ScoreEntry, Integer> {
	final GameOverActivity activity;
	
	ScoreLoader(GameOverActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Difficulty 1 reads firstJsonArray, 2 reads secondJsonArray and any other value reads thirdJsonArray. The
	 * merge loop below picks its source by the same rule.
	 */
	protected Integer doInBackground(Void ... params) {
        int waitCount = 0, i, j, uid, z;
        ScoreEntry[] recordArray = new ScoreEntry[10];

        if (activity.difficulty == 1) {
        	activity.highscoreJson = new JSONArray();
            i = NineAndNineView.firstJsonArray.length();
        } else if (activity.difficulty == 2) {
        	activity.highscoreJson = new JSONArray();
            i = NineAndNineView.secondJsonArray.length();
        } else {
        	activity.highscoreJson = new JSONArray();
            i = NineAndNineView.thirdJsonArray.length();
        }

        // added[uid] stays true until that profile has been inserted, so each profile appears at
        // most once in highscoreJson.
        boolean[] added = new boolean[NineAndNine.profileCount];
        activity.highscoreEntries = new Vector<Integer>();
        for (uid = 0; uid < NineAndNine.profileCount; uid++)
        	added[uid] = true;

        try {
            // Sorts profile ids by descending count: start with profile 0 and insert each next id
            // before the first entry it strictly beats.
            activity.highscoreEntries.add(0);

            for (uid = 1; uid < NineAndNine.profileCount; uid++) {
                z = activity.highscoreEntries.size();

                for (j = 0; j < z; j++) {
                    // The strict comparison keeps equal counts in id order, e.g. counts {0:50,
                    // 1:50} stay [0, 1].
                    if (NineAndNineView.getCount(activity.difficulty, uid) > NineAndNineView.getCount(activity.difficulty, activity.highscoreEntries.elementAt(j))) {
                    	activity.highscoreEntries.add(j, uid);
                        break;
                    }
                }

                // No insertion happened, so this profile has the lowest count so far and goes
                // last.
                if (z == activity.highscoreEntries.size())
                	activity.highscoreEntries.add(uid);
            }

        } catch (Exception e) {
        }

        // Merge pass: before copying listed entry j, insert every eligible profile whose count
        // beats that entry's score.
        for (j = 0; j < i; j++) {
            try {
                if (activity.difficulty == 1) {
                	activity.scoreRecord = new ScoreEntry(NineAndNineView.firstJsonArray.getJSONObject(j));
                } else if (activity.difficulty == 2) {
                	activity.scoreRecord = new ScoreEntry(NineAndNineView.secondJsonArray.getJSONObject(j));
                } else {
                	activity.scoreRecord = new ScoreEntry(NineAndNineView.thirdJsonArray.getJSONObject(j));
                }

                for (z = 0; z < NineAndNine.profileCount; z++) {
                    uid = activity.highscoreEntries.elementAt(z);
                    // Only profiles with a stamp other than -1 and a nonzero value take part.
                    if ((NineAndNineView.getStamp(activity.difficulty, uid) != -1) && (NineAndNineView.getValue(activity.difficulty, uid) != 0)) {
                        // A profile lands just above the first listed entry it strictly beats.
                        // Profiles beating the same entry go in count order (highscoreEntries). A
                        // profile that beats no entry is never added here.
                        if (NineAndNineView.getCount(activity.difficulty, uid) > activity.scoreRecord.getScore()) {
                            if (added[uid]) {
                                added[uid] = false;
                                JSONObject entry = new JSONObject();
                                entry.put("u", NineAndNineView.getUserName(uid));
                                entry.put("s", String.valueOf(NineAndNineView.getCount(activity.difficulty, uid)));
                                entry.put("l", activity.countryCode);
                                entry.put("k", String.valueOf(NineAndNineView.getStamp(activity.difficulty, uid)));
                                activity.highscoreJson.put(entry);
                            }
                        }
                    }

                }

                // Inserted profile rows skip this filter. A listed entry is kept when matchType is
                // 0 or its country code equals countryCode, with "en" compared as "US". An entry
                // without "l" throws here and is dropped by the catch.
                if ((activity.countryCode.equals(activity.scoreRecord.getCountryCode())) || (activity.matchType == 0)) {
                    if (activity.difficulty == 1) {
                    	activity.highscoreJson.put(NineAndNineView.firstJsonArray.get(j));
                    } else if (activity.difficulty == 2) {
                    	activity.highscoreJson.put(NineAndNineView.secondJsonArray.get(j));
                    } else {
                    	activity.highscoreJson.put(NineAndNineView.thirdJsonArray.get(j));
                    }
                }
            } catch (Exception e) {
            }
        }

        // These counters are shared with addScoreRows on the UI thread and must be reset before
        // the first batch is published.
        activity.ownRowFlag = 0;
        activity.takenCount = 0;
        activity.rowRank = 0;
        activity.ownRowCount = 0;
        activity.lastRowScore = 0;
        // Past the 100th entry, addScoreRows draws only rows of local profiles.
        activity.maxRows = 100;

        // takenCount counts entries taken from highscoreJson, and rowRank counts rows handled
        // by addScoreRows. After each batch the worker waits for the second to catch up.
        for (j = 0; j < activity.highscoreJson.length(); j++) {
            waitCount++;

            try {
            	activity.takenCount++;
                recordArray[j % 10] = new ScoreEntry(activity.highscoreJson.getJSONObject(j));

                // Full batches are published here, the last partial batch after the loop.
                if (j % 10 == 9) {
                	publishProgress(new ScoreEntry[] {recordArray[0],recordArray[1],recordArray[2],recordArray[3],recordArray[4],
                			                          recordArray[5],recordArray[6],recordArray[7],recordArray[8],recordArray[9]});

                    // Wait until the UI thread has shown this batch
                    for (;;) {
                        if (activity.takenCount <= activity.rowRank)
                            break;

                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                        }

                        // waitCount is never reset and also counts entries, so all waits share one
                        // budget of 10000 counts, roughly 50 s of 5 ms sleeps. Once it is spent,
                        // later batches are published without waiting.
                        waitCount++;
                        if (waitCount >= 10000)
                            break;
                    }
                }
            } catch (JSONException e) {
            }
        }
        if (j % 10 != 0) {
        	publishProgress(java.util.Arrays.copyOf(recordArray, j % 10));
        }

        return 1;
	}
	
	protected void onProgressUpdate(ScoreEntry ... entries) {
		addScoreRows(entries);
	}
	
	/**
	 * Adds a separator and an estimated-rank row for each local profile in count order, then
	 * switches the screen to the highscore layout.
	 */
	protected void onPostExecute(Integer result) {
    	LayoutInflater inflater = activity.getLayoutInflater();
    	int i, j, rowCount = 0, rankGap = 2, convergeGap = 0, profileScore, projectedScore, rank;
    	long bottomScore = 0, topScore = 0;
    	ScoreEntry recordEntry = null;
        TableRow dotRow = null, recRow = null;
        TextView rankView = null, nameView = null, scoreView = null, recRankView = null;
        ImageView countryView = null;
        // Any failure while building rows is swallowed, so the buttons and visibility below are
        // still set.
        try {
            if (activity.highscoreEntries.size() > 0) {
                for (j = 0; j < activity.highscoreEntries.size(); j++) {
                    // Ranks are estimated only once every entry was taken (takenCount reached
                    // the list length) and at least five entries exist.
                    if ((activity.takenCount >= activity.highscoreJson.length()) && (activity.highscoreJson.length() >= 5)) {
                        // lastRowScore holds the score of the last row drawn by addScoreRows.
                        if (NineAndNineView.beatsStoredScore(activity.difficulty, activity.highscoreEntries.elementAt(j), activity.lastRowScore) == 1) {
                            if ((activity.highscoreMode != 0) || ((activity.highscoreMode == 0) && (activity.highscoreEntries.elementAt(j) == NineAndNine.defaultProfile))) {
                            	activity.ownRowCount++;
                            }
                            dotRow = (TableRow) inflater.inflate(R.layout.go_dotrow,
                                    activity.statsTable, false);
                            rankView = (TextView) dotRow.findViewById(R.id.hsRank);
                            nameView = (TextView) dotRow.findViewById(R.id.hsName);
                            scoreView = (TextView) dotRow.findViewById(R.id.hsScore);
                            activity.statsTable.addView(dotRow);
                            recRow = (TableRow) inflater.inflate(R.layout.go_recrow,
                                    activity.statsTable, false);
                            rowCount = 0;
                            bottomScore = 0;
                            topScore = 0;

                            // Reads the last five entries from the bottom up: bottomScore is the
                            // last entry's score, topScore the fifth from last.
                            for (i = (activity.highscoreJson.length() - 1); i >= (activity.highscoreJson.length() - 5); i--) {
                                try {
                                    recordEntry = new ScoreEntry(activity.highscoreJson.getJSONObject(i));
                                    rowCount++;

                                    if (rowCount == 1) {
                                        bottomScore = recordEntry.getScore();
                                    }

                                    topScore = recordEntry.getScore();
                                } catch (JSONException ex) {
                                }
                            }

                            // Average step between those five scores, converted to a percent of
                            // bottomScore and kept at least 1. Example: top 1500 and bottom 1000
                            // give 100, then 10 %.
                            convergeGap = (int) ((topScore - bottomScore) / 5.0);

                            if (convergeGap < 1)
                                convergeGap = 1;

                            // rankGap starts at 2 and grows by 10 per estimated row, so the first
                            // row starts 12 past takenCount and the next 22 past it.
                            rankGap += 10;
                            convergeGap = (int) ((double) convergeGap / bottomScore * 100.0);

                            if (convergeGap < 1)
                                convergeGap = 1;

                            profileScore = NineAndNineView.getCount(activity.difficulty, activity.highscoreEntries.elementAt(j));
                            rank = activity.takenCount + rankGap;
                            projectedScore = (int) bottomScore;

                            // Estimate the rank by lowering the lowest listed score until it reaches this profile's score
                            while ((projectedScore - profileScore) > 0) {
                                // Each step lowers the projection by convergeGap percent for
                                // matchType 1, otherwise by 0.2 %, and adds one to the rank.
                                // Example: takenCount 200, bottom 1000, profile 900, gap 10 %
                                // take one step, giving rank 213. Truncation drops at least 1 per
                                // step while projectedScore is positive.
                                if (activity.matchType == 1) {
                                    projectedScore = (int) (projectedScore - projectedScore * convergeGap / 100.0);
                                } else {
                                    projectedScore = (int) (projectedScore - projectedScore * 0.2 / 100.0);
                                }

                                rank++;
                            }

                            recRankView = (TextView) recRow.findViewById(R.id.hsRank);
                            recRankView.setText(rank + "");

                            // ownRowCount is 1 only for the first row matched to the player. That row
                            // takes focus once, and the increment keeps later rows from taking it.
                            if (activity.ownRowCount == 1) {
                                recRankView.setFocusable(true);
                                recRankView.setFocusableInTouchMode(true);
                                recRankView.requestFocus();
                                activity.ownRowCount++;
                            }

                            countryView = (ImageView) recRow.findViewById(R.id.
                                    hsCountry);
                            // The flag uses the activity's countryCode, not an entry's country.
                            countryView.setImageBitmap(NineAndNineView.ledBitmaps[GameOverActivity.countryIndex(activity.countryCode)]);
                            nameView = (TextView) recRow.findViewById(R.id.hsName);
                            nameView.setText(NineAndNineView.getUserName(activity.highscoreEntries.elementAt(j)));
                            scoreView = (TextView) recRow.findViewById(R.id.hsScore);
                            scoreView.setText(activity.numberFormat.format(NineAndNineView.getCount(activity.difficulty, activity.highscoreEntries.elementAt(j)))+ "");
                            activity.statsTable.addView(recRow);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        activity.titleView.setText(R.string.nine_highscores);
        
        // Share and continue are offered only in highscoreMode 0.
        if (activity.highscoreMode == 0) {
        	activity.shareButton.setVisibility(View.VISIBLE);
            activity.shareButton.setText(R.string.nine_share);
            activity.shareButton.setOnClickListener(new ShareClickListener(this));
            activity.continueButton.setVisibility(View.VISIBLE);
            activity.continueButton.setText(R.string.nine_continue);
            activity.continueButton.setOnClickListener(new HighscoreContinueListener(this));
        }

        activity.countryButton.setVisibility(View.VISIBLE);
        // The label reflects the current matchType, which CountryToggleListener flips.
        if (activity.matchType == 1) { 
        	activity.countryButton.setText(R.string.nine_highscores1);
        } else { 
        	activity.countryButton.setText(activity.getString(R.string.nine_highscores2, activity.countryName));
        }
        activity.countryButton.setOnClickListener(new CountryToggleListener(this));

        activity.rec1aView.setVisibility(View.GONE);
        activity.rec1bView.setVisibility(View.GONE);
        activity.rec2View.setVisibility(View.GONE);
        activity.rec3View.setVisibility(View.GONE);
        activity.nameInput.setVisibility(View.GONE);
        activity.confirmButton.setVisibility(View.GONE);
        activity.cancelButton.setVisibility(View.GONE);
        activity.rateButton.setVisibility(View.GONE);

        // - Hide/Show New Records
        // - Hide/Show Records And Score Matrix (table)

        activity.rec1aContainer.setVisibility(View.GONE);
        activity.rec1bContainer.setVisibility(View.GONE);
        activity.rec2Container.setVisibility(View.GONE);
        activity.rec3Container.setVisibility(View.GONE);
        activity.statsTable.setVisibility(View.VISIBLE);
        activity.highscoreTable.setVisibility(View.VISIBLE);

        activity.adLayout.invalidate();

        activity.onTaskResult(0);
	}
	
    /**
     * Draws one batch of up to ten entries. rowRank gives each row its rank starting at 1 and
     * lets the waiting worker continue.
     */
    protected void addScoreRows(ScoreEntry ... recordArray) {
    	LayoutInflater inflater = activity.getLayoutInflater();
    	int j, k;
        TableRow row;
        TextView rankView, nameView, scoreView;
        ImageView countryView;
        
        for (j = 0; j < recordArray.length; j++) {
        	activity.rowRank++;
        	activity.ownRowFlag = 0;
        	activity.scoreRecord = recordArray[j];
            // Keeps the score of the last handled row for beatsStoredScore in onPostExecute.
            activity.lastRowScore = activity.scoreRecord.getScore().intValue();

            try {
                if (activity.highscoreEntries.size() > 0) {
                    for (k = 0; k < activity.highscoreEntries.size(); k++) {
                        // ownRowFlag becomes 1 when the entry's key equals the stamp of some local
                        // profile. Checking ownRowFlag first stops a second match from counting
                        // again. ownRowCount grows for any profile, except that in highscoreMode 0 it
                        // grows only for defaultProfile.
                        if ((activity.ownRowFlag == 0) && (activity.scoreRecord.getKey().longValue() == NineAndNineView.getStamp(activity.difficulty, activity.highscoreEntries.elementAt(k)))) {
                        	activity.ownRowFlag = 1;
                            if ((activity.highscoreMode != 0) || ((activity.highscoreMode == 0) && (activity.highscoreEntries.elementAt(k) == NineAndNine.defaultProfile))) {
                            	activity.ownRowCount++;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }

            // Every row is drawn while takenCount is at most maxRows. Beyond that only the
            // player's own rows are drawn, each after a separator row.
            if ((activity.takenCount <= activity.maxRows) || (activity.ownRowFlag == 1)) {
                if ((activity.takenCount > activity.maxRows)
                    && (activity.ownRowFlag == 1)) {
                    row = (TableRow) inflater.inflate(R.layout.go_dotrow,
                            activity.statsTable, false);
                    rankView = (TextView) row.findViewById(R.id.hsRank);
                    nameView = (TextView) row.findViewById(R.id.hsName);
                    scoreView = (TextView) row.findViewById(R.id.hsScore);
                    activity.statsTable.addView(row);
                }

                // Own rows use go_recrow, all others go_row.
                if (activity.ownRowFlag == 1) {
                    row = (TableRow) inflater.inflate(R.layout.go_recrow,
                            activity.statsTable, false);
                } else {
                    row = (TableRow) inflater.inflate(R.layout.go_row,
                            activity.statsTable, false);
                }

                rankView = (TextView) row.findViewById(R.id.hsRank);
                rankView.setText(activity.rowRank + "");
                if (activity.ownRowCount == 1) {
                    rankView.setFocusable(true);
                    rankView.setFocusableInTouchMode(true);
                    rankView.requestFocus();
                    activity.ownRowCount++;
                }
                countryView = (ImageView) row.findViewById(R.id.hsCountry);
                countryView.setImageBitmap(NineAndNineView.ledBitmaps[GameOverActivity.countryIndex(activity.scoreRecord.getCountry())]);
                nameView = (TextView) row.findViewById(R.id.hsName);
                nameView.setText(activity.scoreRecord.getName());
                scoreView = (TextView) row.findViewById(R.id.hsScore);
                scoreView.setText(activity.numberFormat.format(activity.scoreRecord.getScore()) + "");
                activity.statsTable.addView(row);
            }
        }
    }
}
