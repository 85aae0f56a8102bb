package com.google.android.apps.analytics.a;

/**
 * Stand-in for the analytics library's tracked activity, base of NineAndNine and
 * GameOverActivity: a plain Activity.
 */
public class l extends android.app.Activity {
}
