/*
 * Fetches the server's high-score list for one board on a worker thread, then on the UI thread
 * replaces the static list for the current difficulty. Server entries whose key equals a stamp of
 * any local profile are left out. A wait dialog is requested before the request starts. A failed
 * or unparsable fetch reports onTaskResult(1), and the old list is kept. Success ends in
 * refreshRanking.
 */
package com.draretro.nineandnine;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

class HighScoresFetchTask extends AsyncTask<Integer, Void, JSONArray> {

	final GameOverActivity activity;

	HighScoresFetchTask(GameOverActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the worker thread. Only params[1] is read, and it is appended to the query path. A
	 * non-200 status, a timeout, a network error or a JSON error each leave the result null.
	 */
	protected JSONArray fetchHighScores(Integer... params) {
		JSONArray scores = null;
		HttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Both opening the connection and waiting for data give up after 30 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);

			HttpGet get = new HttpGet(GameOverActivity.serverUrl + "query_high_scores_nine" + params[1] + "?hs=2");
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				response.getStatusLine().getReasonPhrase();
			} else {
				String content = EntityUtils.toString(response.getEntity());
				scores = new JSONArray(content);
			}
		} catch (SocketTimeoutException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			// Releases the connection, also when a non-OK answer left its entity unread.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return scores;
	}

	/**
	 * Runs on the UI thread after the fetch. Difficulty 1 fills firstJsonArray, 2 fills
	 * secondJsonArray and any other value fills thirdJsonArray.
	 */
	protected void onScoresLoaded(JSONArray result) {

		if (result != null) {
			if (activity.difficulty == 1) {
				// The array is replaced only when a result arrived, so a failed fetch leaves the
				// previous list in place.
				NineAndNineView.firstJsonArray = new JSONArray();
			} else {
				if (activity.difficulty == 2) {
					NineAndNineView.secondJsonArray = new JSONArray();
				} else {
					NineAndNineView.thirdJsonArray = new JSONArray();
				}
			}
			int keep = 1;
			int resultSize = result.length();
			for (int i = 0; i < resultSize; i++) {
				try {
					// An entry that fails to parse or read is dropped by the catch below, and the
					// loop moves on to the next index.
					ScoreEntry entry = new ScoreEntry(result.getJSONObject(i));
					// Skip entries that belong to the local profiles
					keep = 1;
					// Every profile slot is checked, and one match is enough to drop the entry;
					// with profileCount 3 and a key equal to profile 1's stamp, keep becomes 0.
					for (int j = 0; j < NineAndNine.profileCount; j++) {
						if (entry.getKey().longValue() == NineAndNineView.getStamp(activity.difficulty, j)) {
							keep = 0;
						}
					}
					if (keep == 1) {
						if (activity.difficulty == 1) {
							// The raw JSON object from the response is stored, not the parsed
							// ScoreEntry.
							NineAndNineView.firstJsonArray.put(result.get(i));
						} else {
							if (activity.difficulty == 2) {
								NineAndNineView.secondJsonArray.put(result.get(i));
							} else {
								NineAndNineView.thirdJsonArray.put(result.get(i));
							}
						}
					}
				} catch (Exception e) {
				}
			}
			activity.refreshRanking();
		} else {
			activity.onTaskResult(1);
		}
	}

	@Override
	protected JSONArray doInBackground(Integer... params) {
		return fetchHighScores(params);
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		onScoresLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the wait dialog is up during the
		// request.
		activity.showWaitDialog();
	}
}
