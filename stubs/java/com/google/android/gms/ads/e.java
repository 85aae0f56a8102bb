package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner view held by GameOverActivity. Ads are not served here:
 * resume, pause and destroy do nothing.
 */
public class e {

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}
}
