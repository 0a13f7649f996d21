/*
 * Supplies the ad unit id given to the home screen's banner ad.
 */
package com.welredex.blueaqua.android;

public class BlueAquaUtils {
	public static String getAdUnitId() {
		return "YOUR_AD_UNIT_ID";
	}
}
