/*
 * Handles the two C2DM broadcasts: a REGISTRATION result and a pushed message (RECEIVE). A
 * non-empty registration id is posted to a notify server on a daemon thread, and a pushed payload
 * becomes a status-bar notification that opens PushActivity with that payload. Any other action is
 * only logged.
 */
package com.welredex.blueaqua.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class C2DMPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String registration_id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");

			Log.d("AcmeFarms", "registration result : registration_id=" + registration_id + ", error=" + error);

			// A failed registration carries an "error" extra and no id, so it is only logged above
			// and nothing is sent.
			if(registration_id != null && registration_id.length() > 0) {
				// onReceive runs on the main thread, so the network post is done on a separate
				// daemon thread.
				Thread t = new Thread(new NotifyThread(registration_id));
				t.setDaemon(true);
				t.start();
			}
		}else if("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			final String payload = intent.getStringExtra("payload");
			Log.d("AcmeFarms", "push received : payload=" + payload);
			createNotification(context, payload);
		}else {
			Log.d("AcmeFarms", "unknown action : " + action);
		}
	}
	
		/**
		 * Builds one auto-cancelling notification whose ticker and text are the payload; tapping
		 * it opens PushActivity with the payload as an extra.
		 */
		public void createNotification(Context context, String msg) {
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


	    int icon = R.drawable.ic_launcher;
	    // The notification shows this timestamp as its time.
	    long when = System.currentTimeMillis();

	    Notification notification = new Notification(icon, msg, when);
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;

	    // Play the default sound and flash the default lights
	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.defaults |= Notification.DEFAULT_LIGHTS;

	    
	    // Time-based id for intent request and notification id
	    int notificationId = (int) System.currentTimeMillis();

	    Intent notificationIntent = new Intent(context, PushActivity.class);
	    notificationIntent.putExtra("payload", msg);
	    // A distinct request code per notification keeps each PendingIntent separate, so an older
	    // notification still opens its own payload. FLAG_ONE_SHOT lets it fire only once.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

	    notification.setLatestEventInfo(context,"Acme Farms", msg, contentIntent);

	    // Because each id is new, a later push adds a notification instead of replacing the
	    // earlier one.
	    notificationManager.notify(notificationId, notification);

	}
	
	/**
	 * Posts one registration id to the notify server and logs the reply.
	 */
	private class NotifyThread implements Runnable {
		private String registrationId;
		
		public NotifyThread(String registrationId) {
			this.registrationId = registrationId;
		}
		
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();

				String url = "http://www.company.example/appnews/wp-content/plugins/android-push/notify.php";

				Log.d("AcmeFarms", "notify url: " + url);

				HttpPost httpPost = new HttpPost(url);
				// The body is the raw registration id sent as a plain StringEntity with no
				// parameter name.
				httpPost.setEntity(new StringEntity(registrationId));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				Log.d("AcmeFarms", httpResponse.getStatusLine().toString());

				HttpEntity entity = httpResponse.getEntity();
				if(entity != null) {
					InputStream is = entity.getContent();

					BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

					StringBuilder sb = new StringBuilder();

					String line = null;
					while((line = rd.readLine()) != null) {
						sb.append(line);
					}
					rd.close();

					String response = sb.toString();
					Log.d("AcmeFarms", "notify response: " + response);

					// An "OK" is only logged; nothing is stored, so every REGISTRATION broadcast
					// with an id posts it again.
					if("OK".equals(response)) {
						Log.d("AcmeFarms", "notify success");
					}
				}else {
					Log.d("AcmeFarms", "entity is null");
				}

			}catch(Exception er) {
				Log.e("AcmeFarms", "error occurs while notify server", er);
			}
		}
	}
}
