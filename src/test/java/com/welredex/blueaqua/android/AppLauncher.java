/*
 * Runs the app's launch path under Robolectric and prints what the first screen shows, for reading
 * rather than asserting. It starts the activity through MainActivityTest.launch, then walks the
 * window's view tree and prints the titles of alert dialogs still showing.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as a launcher would and prints what its first screen shows.
 * Run it with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		Activity activity = MainActivityTest.launch();
		System.out.println("Started " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		// ShadowDialog keeps every dialog shown during the test; only those still showing are
		// printed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle());
			}
		}
	}

	private static void print(View view) {
		// Button is tested first because it extends TextView; buttons print even when hidden,
		// while other text views print only when shown.
		if (view instanceof Button) {
			System.out.println("Button: " + ((Button) view).getText());
		} else if (view instanceof TextView && view.isShown()) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		// Depth-first walk: a parent prints before its children, and children print in index
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
