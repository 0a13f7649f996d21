/*
 * Runs the app's home screen: each button opens another screen or a web page, and when the main
 * layout is found it also adds a banner ad, handles the usage agreement and starts push
 * registration. On first run, a dialog that can't be dismissed stores the acceptance and an
 * optional email in the "blueaqua" preferences. The email is then sent to a registration server on
 * a background thread, which sets "registered" only on an "OK" reply, so later launches retry
 * until then. Pause, resume and destroy are passed on to the ad view, and resume also checks
 * Google Play services.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BlueaquaMainActivity extends Activity {
	/**
	 * Sender id sent with the C2DM registration request.
	 */
	private static final String PUSH_EMAIL = "push@sender.example";
	/**
	 * Static, so it outlives this activity instance within the same process. It is set only after
	 * startService returns without an exception, so a failed attempt leaves it false and the next
	 * onCreate tries again.
	 */
	private static boolean pushRegistered;
	private AdView adView;

	/**
	 * The registration result is not returned here: it arrives later as a REGISTRATION broadcast,
	 * which C2DMPushReceiver handles by reporting the id to the server.
	 */
	private void registerPushNotification() {
		try {
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// Services must be started with an explicit intent; the registration service lives in
			// this package.
			registrationIntent.setPackage("com.google.android.gsf");

			// The "app" extra is a broadcast PendingIntent that identifies this application to the
			// registration service.
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", PUSH_EMAIL);

			// Any exception from building or starting the request skips the flag below and is only
			// logged.
			startService(registrationIntent);	

			pushRegistered = true;

		}catch(Exception e) {
			Log.e("AcmeFarms", "Can't register push notification", e);
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; requesting a window feature after the content is set
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);


		final Button companyButton = (Button) findViewById(R.id.companyButton);
		companyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.company.example/")));
			}
		});

		final Button newsButton = (Button) findViewById(R.id.newsButton);
		newsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BlueaquaMainActivity.this, NewsActivity.class));
			}
		});

		final Button calculatorButton = (Button) findViewById(R.id.calculatorButton);
		calculatorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BlueaquaMainActivity.this, CalculatorSpeciesSelectActivity.class));
			}
		});

		final Button contactButton = (Button) findViewById(R.id.contactButton);
		contactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BlueaquaMainActivity.this, ContactUsActivity.class));
			}
		});

		final Button serviceButton = (Button) findViewById(R.id.serviceButton);
		serviceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BlueaquaMainActivity.this, SendPhoto.class));
			}
		});


		// The ad, the agreement dialog, email registration and push registration all sit in the
		// else branch, so none of them run when layout_main is not found.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_main);
		if(layout == null) {
			Log.e("BlueaquaMainActivity", "Layout is null!");
		}else {
			adView = new AdView(this);

			adView.setAdUnitId(BlueAquaUtils.getAdUnitId());
			// Unit id and size must both be set before loadAd is called.
			adView.setAdSize(AdSize.BANNER);

			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);

			// This file holds three keys: "agreementaccepted", "email" and "registered".
			// RegistrationThread writes "registered" to the same file.
			final SharedPreferences preferences = getSharedPreferences("blueaqua", MODE_PRIVATE);

			boolean agreementAccepted = preferences.getBoolean("agreementaccepted", false);
			// Shown only until the user accepts once; declining stores nothing, so the dialog
			// appears again on the next launch.
			if(!agreementAccepted) {
				final String agreement = "Although the information and recommendations set " +
						"forth herein (hereinafter \"Information\") are presented in good faith and " +
						"believed to be correct, Acme Farms makes no representations or warranties as to " +
						"the completeness or accuracy of the information. Information is supplied upon the " +
						"condition that the persons receiving same will make their own determination as to " +
						"its suitability for their purposes prior to use. In no event will Acme Farms " +
						"be responsible for damages of any nature whatsoever resulting from the use " +
						"of or reliance upon information from this application or the products to which " +
						"the information refers. Acme Farms does not warrant the accuracy or timeliness " +
						"of this material and has no liability for any errors or omissions in the materials.";

				final LayoutInflater inflater = LayoutInflater.from(this);

				final View alertDialogView = inflater.inflate(R.layout.agreement, null);

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				final EditText emailField = (EditText) alertDialogView.findViewById(R.id.emailField);

				final TextView agreementTextView = (TextView) alertDialogView.findViewById(R.id.agreementTextView);

				builder.setView(alertDialogView);

				builder.setTitle("Acme Farms Agreement");

				// Not cancelable, so the back key can't dismiss the dialog; the user must pick one
				// of the two buttons.
				builder.setCancelable(false);

				agreementTextView.setText(agreement);

				builder.setPositiveButton(R.string.i_accept_the_agreement, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Acceptance is committed even when the email field is empty, in which
						// case no email is stored and no registration is sent.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("agreementaccepted", true);

						String email = emailField.getText().toString();
						if(email != null && email.length() > 0) {
							editor.putString("email", email);
						}

						// commit writes synchronously, so the acceptance and email are saved
						// before the registration thread starts and are kept even if registration
						// fails.
						editor.commit();

						if(email != null && email.length() > 0) {
							sendRegistration(email);
						}
					}
				});

				builder.setNegativeButton(R.string.i_dont_accept_the_agreement, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes the home screen without saving acceptance.
						finish();
					}
				});

				final AlertDialog dialog = builder.create();
				dialog.show();
			}else {
				// On later launches, an email that was stored but never confirmed with "OK" is
				// sent again.
				String email = preferences.getString("email", null);

				if(email != null && email.length() > 0) {
					boolean registered = preferences.getBoolean("registered", false);
					if(!registered) {
						sendRegistration(email);
					}
				}
			}

			// Runs at most once per process while registration succeeds, because the flag is
			// static.
			if(!pushRegistered) {
				registerPushNotification();
			}
		}
			
	}
	
	/**
	 * The request runs off the UI thread, since network calls on the main thread are refused on
	 * newer Android versions. As a daemon thread, it does not keep the JVM alive at exit.
	 */
	private void sendRegistration(String email) {
		Thread t = new Thread(new RegistrationThread(email));
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Sends one email to the registration server and marks it registered when the reply body is
	 * exactly "OK".
	 */
	private class RegistrationThread implements Runnable {
		private String email;
		
		public RegistrationThread(String email) {
			this.email = email;
		}
		
		public void run() {
			HttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				// The email is URL-encoded as UTF-8, so for example "a+b" becomes "a%2Bb" and
				// reserved characters can't break the query string.
				String url = "http://www.company.example/appnews/wp-content/plugins/app-registration/register.php?platform=android&email=" + URLEncoder.encode(email, "UTF-8");
				// The url holds the user's email, so it is kept out of the log.
				Log.d("AcmeFarms", "sending registration");
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				Log.d("AcmeFarms", httpResponse.getStatusLine().toString());

				HttpEntity entity = httpResponse.getEntity();
				if(entity != null) {
					InputStream is = entity.getContent();

					BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					StringBuilder sb = new StringBuilder();

					String line = null;
					// readLine drops line breaks, so a body of "OK" followed by a newline still
					// becomes "OK"; a multi-line body is joined with no separator.
					while((line = rd.readLine()) != null) {
						sb.append(line);
					}
					rd.close();

					String registrationResponse = sb.toString();
					Log.d("AcmeFarms", "registration response: " + registrationResponse);
					// Any other body, a missing entity or an exception leaves "registered" false,
					// so onCreate sends the email again on the next launch.
					if("OK".equals(registrationResponse)) {
						Log.d("AcmeFarms", "registration success");

						// Calls getSharedPreferences on the enclosing activity, so this is the
						// same "blueaqua" file that onCreate reads.
						SharedPreferences preferences = getSharedPreferences("blueaqua", MODE_PRIVATE);
						preferences.edit().putBoolean("registered", true).commit();
					}
				}else {
					Log.d("AcmeFarms", "entity is null");
				}

			}catch(Exception er) {
				Log.e("AcmeFarms", "error occurs while registration", er);
			}finally {
				// Closes the connection and its stream, also when reading fails.
				if(httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Forwards the pause to the ad view before the activity itself pauses.
		adView.pause();
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();

		// Checked every time the screen comes to the foreground. Only the three results listed
		// below show the library's error dialog; success and any other result show nothing.
		int availabilityResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(availabilityResult == ConnectionResult.SERVICE_MISSING ||
				availabilityResult == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
				availabilityResult == ConnectionResult.SERVICE_DISABLED) {

			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(availabilityResult, this, 0);

			dialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the ad view before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
}
