/* Stand-in for Play services ads (can't be had here): the banner size constant the app names. */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
