/* Stand-in for Play services ads (can't be had here): an ad request, built and passed to AdView. */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
