/*
 * Tests the launch screen under Robolectric: its buttons and ad, the agreement dialog shown on
 * first launch, registering the entered email with a test server, a push registration request once
 * per process, and the Play services error on resume. State passes between launches through the
 * app's private preferences, which tests read and edit directly to set up later launches.
 * Site.server().registrations() gives the emails the server received, and outcomes of registration
 * are awaited with Site.waitFor instead of being checked right away.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the launcher would, from the package's launch intent. */
	static Activity launch() throws Exception {
		// Builds whatever class the package's launch intent names, so launch() goes through the
		// real entry point rather than a fixed class.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The preferences file where the app keeps the agreement, email and registration flags.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("blueaqua", Activity.MODE_PRIVATE);
	}

	/**
	 * Finds the agreement dialog by title among all shown dialogs; null means it is not showing,
	 * which is how tests tell it was skipped.
	 */
	private AlertDialog agreementDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && "Acme Farms Agreement".equals(shadowOf((AlertDialog) d).getTitle())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void launchShowsButtonsAndAdAndOpensScreens() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof BlueaquaMainActivity);
		LinearLayout adLayout = (LinearLayout) main.findViewById(R.id.layout_main);
		// The ad view is inserted as the first child of the main layout.
		assertTrue(adLayout.getChildAt(0) instanceof AdView);

		main.findViewById(R.id.companyButton).performClick();
		Intent company = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, company.getAction());
		assertEquals("http://www.company.example/", company.getDataString());

		// Parallel arrays: each button must start the screen at the same index.
		int[] buttons = { R.id.newsButton, R.id.calculatorButton, R.id.contactButton, R.id.serviceButton };
		Class<?>[] screens = { NewsActivity.class, CalculatorSpeciesSelectActivity.class, ContactUsActivity.class, SendPhoto.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void acceptingWithEmailStoresItAndSendsRegistration() throws Exception {
		List<String> registered = Site.server().registrations();
		launch();
		AlertDialog dialog = agreementDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.agreementTextView)).getText().toString().startsWith("Although"));
		((EditText) dialog.findViewById(R.id.emailField)).setText("a+b@x");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper so the click's effects are done before preferences
		// are read.
		ShadowLooper.idleMainLooper();

		assertTrue(prefs().getBoolean("agreementaccepted", false));
		assertEquals("a+b@x", prefs().getString("email", null));
		Site.waitFor(() -> registered.contains("a+b@x"));
		// No log line may contain the email, raw or percent-encoded.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("a%2Bb%40x") || l.msg.contains("a+b@x")));
	}

	@Test
	public void siteRecordsRegistrationAndOnlyOkMarksItRegistered() throws Exception {
		Site.server();
		launch();
		((EditText) agreementDialog().findViewById(R.id.emailField)).setText("farmer@pond.example");
		agreementDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the registered flag, which the server's acceptance leads to.
		Site.waitFor(() -> prefs().getBoolean("registered", false));
		assertTrue(Site.server().registrations().contains("farmer@pond.example"));

		// Clearing preferences makes the next launch a first launch again, so the dialog returns.
		prefs().edit().clear().commit();
		launch();
		((EditText) agreementDialog().findViewById(R.id.emailField)).setText("not-an-email");
		agreementDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server rejects this address; the app logs the ERROR reply and leaves registered
		// unset.
		Site.waitFor(() -> ShadowLog.getLogsForTag("AcmeFarms").stream().anyMatch(l -> l.msg.startsWith("registration response: ERROR")));
		assertFalse(prefs().getBoolean("registered", false));
	}

	@Test
	public void acceptingWithEmptyEmailStoresOnlyAcceptance() throws Exception {
		launch();
		agreementDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no email typed, only acceptance is stored; the sleep gives any background send time
		// to reach the log before checking that none happened.
		ShadowLooper.idleMainLooper();
		assertTrue(prefs().getBoolean("agreementaccepted", false));
		assertFalse(prefs().contains("email"));
		Thread.sleep(200);
		assertFalse(ShadowLog.getLogsForTag("AcmeFarms").stream().anyMatch(l -> "sending registration".equals(l.msg)));
	}

	@Test
	public void decliningClosesAppAndStoresNothing() throws Exception {
		Activity main = launch();
		// The negative button finishes the activity without writing acceptance.
		agreementDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertFalse(prefs().contains("agreementaccepted"));
	}

	@Test
	public void laterLaunchRetriesOnlyUnregisteredEmail() throws Exception {
		List<String> registered = Site.server().registrations();
		// Stored acceptance with an email but no registered flag skips the dialog and sends the
		// email again.
		prefs().edit().putBoolean("agreementaccepted", true).putString("email", "me@x.example").commit();
		launch();
		assertNull(agreementDialog());
		Site.waitFor(() -> registered.contains("me@x.example"));

		registered.clear();
		// Once registered is true, a later launch sends nothing; the sleep gives any send time to
		// reach the server before the check.
		prefs().edit().putBoolean("registered", true).commit();
		launch();
		Thread.sleep(200);
		assertFalse(registered.contains("me@x.example"));
	}

	@Test
	public void firstLaunchOfProcessRequestsPushRegistration() throws Exception {
		// setBoolean with a null target works only on a static field, so the flag lasts across
		// activities in one process; clearing it makes this launch the first.
		Field registered = BlueaquaMainActivity.class.getDeclaredField("pushRegistered");
		registered.setAccessible(true);
		registered.setBoolean(null, false);

		ActivityController<BlueaquaMainActivity> controller = Robolectric.buildActivity(BlueaquaMainActivity.class).setup();
		// The request is a started service intent aimed at the Google services framework package,
		// with a sender extra and a PendingIntent extra.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("push@sender.example", request.getStringExtra("sender"));
		assertNotNull((PendingIntent) request.getParcelableExtra("app"));

		// Once the flag is set, neither a recreated activity nor a new one sends another request.
		controller.recreate();
		Robolectric.buildActivity(BlueaquaMainActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void resumeShowsPlayServicesErrorOnlyWhenMissingOrDisabled() throws Exception {
		// Acceptance is set in advance so no agreement dialog shows, and the latest dialog is the
		// Play services error.
		prefs().edit().putBoolean("agreementaccepted", true).commit();
		launch();
		assertEquals("Google Play services is not installed on this device.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		// Installing the package and clearing the recorded dialogs makes the next launch show
		// none.
		shadowOf(app.getPackageManager()).installPackage(gms);
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());

		// Reinstalling the package marked disabled brings a dialog back, so disabled is handled
		// like missing.
		gms.applicationInfo.enabled = false;
		shadowOf(app.getPackageManager()).installPackage(gms);
		launch();
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
