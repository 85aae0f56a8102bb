package com.google.android.apps.analytics.a;

/**
 * Stand-in for the analytics library's tracked list activity, base of MenuActivity: a plain
 * ListActivity.
 */
public class m extends android.app.ListActivity {
}
