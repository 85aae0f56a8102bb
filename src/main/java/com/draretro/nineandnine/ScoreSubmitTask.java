/*
 * Sends one new score to the server on a worker thread and applies the reply on the UI thread. The
 * entry is serialized with the activity's signRecord value and URL-encoded into a GET query. A
 * parsed reply may set the local stamp, marks this difficulty, saves status and reports
 * onTaskResult(-1). A null reply reports onTaskResult(1).
 */
package com.draretro.nineandnine;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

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
import org.json.JSONObject;

class ScoreSubmitTask extends AsyncTask<ScoreEntry, Void, ScoreEntry> {

	final GameOverActivity activity;

	ScoreSubmitTask(GameOverActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the first entry is sent. A non-200 status or any exception while sending or parsing
	 * yields null, with both timeouts at 30 seconds.
	 */
	protected ScoreEntry submitScore(ScoreEntry... params) {
		ScoreEntry submitted = null;
		HttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);
			ScoreEntry entry = params[0];
			String dataStr = URLEncoder.encode(entry.toJson(activity.signRecord(entry)).toString());
			HttpGet get = new HttpGet(GameOverActivity.serverUrl + "add_high_score_nine?highscore=" + dataStr);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				response.getStatusLine().getReasonPhrase();
			} else {
				String content = EntityUtils.toString(response.getEntity());
				submitted = new ScoreEntry(new JSONObject(content));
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
		return submitted;
	}

	protected void onScoreSubmitted(ScoreEntry result) {

		if (result == null) {
			activity.onTaskResult(1);
		} else {
			// A negative local stamp is replaced by the server's key only if that key is positive:
			// local -1 with key 57 stores 57, while key 0 leaves -1.
			if (NineAndNineView.getStampCurrent(activity.difficulty) < 0L) {
				if (result.getKey() > 0L) {
					NineAndNineView.setStamp(activity.difficulty, result.getKey().longValue());
				}
			}
			// Sets the value for this difficulty to 1 and saves it. It also stores the difficulty
			// in NineAndNine.highScore before reporting success with -1.
			NineAndNineView.setValue(activity.difficulty, 1);
			activity.saveStatus();
			NineAndNine.highScore = activity.difficulty;

			activity.onTaskResult(-1);
		}
	}

	@Override
	protected ScoreEntry doInBackground(ScoreEntry... params) {
		return submitScore(params);
	}

	@Override
	protected void onPostExecute(ScoreEntry result) {
		onScoreSubmitted(result);
	}

	@Override
	protected void onPreExecute() {
		// Requested on the UI thread before the request begins.
		activity.showWaitDialog();
	}
}
