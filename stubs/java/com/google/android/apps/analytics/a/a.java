package com.google.android.apps.analytics.a;

import android.util.Log;

/**
 * Stand-in for the analytics tracker that the game reports pages and events to. The real
 * service can't be had here: this one records nothing beyond a log line.
 */
public class a {

	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	public void a(String page) {
		Log.d("Analytics", page);
	}

	public void a(String category, String action, String label, int value) {
		Log.d("Analytics", category + "/" + action + "/" + label + "/" + value);
	}
}
