/* Stand-in for Play services availability (can't be had here): answers from the package manager
 * whether the Play services package is installed and enabled, and builds a dialog that says so. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	/**
	 * Unlike the Play services library, this stub checks only that the package is installed and
	 * enabled, not its version, so it never reports SERVICE_VERSION_UPDATE_REQUIRED.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message;
		if (errorCode == ConnectionResult.SERVICE_MISSING) {
			message = "Google Play services is not installed on this device.";
		} else if (errorCode == ConnectionResult.SERVICE_DISABLED) {
			message = "Google Play services is disabled on this device.";
		} else if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			message = "Google Play services needs to be updated.";
		} else {
			return null;
		}
		return new AlertDialog.Builder(activity).setTitle("Google Play services").setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
