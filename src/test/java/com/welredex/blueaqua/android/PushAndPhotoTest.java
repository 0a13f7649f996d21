/*
 * Robolectric tests of C2DM push handling and of the photo e-mail screen. Registration and receive
 * broadcasts reach the app's receiver through the package category. A registration id is posted to
 * the site server, and a message becomes a notification that opens PushActivity, which shows a
 * link button only when the text contains a link. In SendPhoto, a camera or gallery result starts
 * an e-mail chooser with the photo attached, once the media provider that starting the camera
 * needs is registered.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushAndPhotoTest {
	/**
	 * C2DM broadcasts carry this category so that the app's receiver takes them.
	 */
	private static final String PACKAGE = "com.welredex.blueaqua.android";

	@Test
	public void registrationBroadcastPostsIdToSite() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The server's record of posted ids, which is polled below while the upload runs in the
		// background.
		List<String> ids = Site.server().pushIds();
		// An error reply carries no id and must post nothing, so only the later id reaches the
		// server and the count is one.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(PACKAGE)
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(PACKAGE)
				.putExtra("registration_id", "reg-42"));
		Site.waitFor(() -> ids.contains("reg-42"));
		assertEquals(1, ids.size());
	}

	@Test
	public void receivedPushPostsNotificationThatOpensMessage() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PACKAGE)
				.putExtra("payload", "New prices are out"));
		// Broadcast delivery runs on the main looper, so idling it lets the receiver post its
		// notification before it is read.
		ShadowLooper.idleMainLooper();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("New prices are out", posted.get(0).tickerText);
		// Auto-cancel removes the notification once it is tapped, and its pending intent carries
		// the payload on to PushActivity.
		assertTrue((posted.get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("New prices are out", open.getStringExtra("payload"));
	}

	@Test
	public void messageWithLinkOffersViewAndCancel() {
		Activity push = Robolectric.buildActivity(PushActivity.class,
				new Intent().putExtra("payload", "See http://www.company.example/promo today")).setup().get();
		assertEquals("See http://www.company.example/promo today", ((TextView) push.findViewById(R.id.textView)).getText());
		assertEquals("Cancel", ((Button) push.findViewById(R.id.cancelButton)).getText());
		// The View button must open only the link found inside the text, without the words around
		// it.
		push.findViewById(R.id.viewButton).performClick();
		Intent view = shadowOf(push).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.company.example/promo", view.getDataString());
	}

	@Test
	public void messageWithoutLinkOffersOnlyOk() {
		Activity push = Robolectric.buildActivity(PushActivity.class, new Intent().putExtra("payload", "Hello farmers")).setup().get();
		// Without a link, the View button is hidden and the other button reads OK, and it closes
		// the screen.
		assertEquals(View.GONE, push.findViewById(R.id.viewButton).getVisibility());
		Button ok = (Button) push.findViewById(R.id.cancelButton);
		assertEquals("OK", ok.getText());
		ok.performClick();
		assertTrue(push.isFinishing());
	}

	/**
	 * Unwraps the chooser to the send intent inside and checks its single recipient, so the camera
	 * and gallery paths share the same checks.
	 */
	private static Intent emailOf(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "info@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return email;
	}

	/**
	 * The device's media provider, which Robolectric lacks: Android asks it for a content Uri for
	 * the camera's file Uri when the camera is started.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		/**
		 * The other operations do nothing and return true, null or zero.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraAndGalleryPhotosAreAttachedToEmail() {
		// Registered under the media authority before the activity starts, because starting the
		// camera consults this provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Activity send = Robolectric.buildActivity(SendPhoto.class).setup().get();
		send.findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(send).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The OK result carries no data: the photo is the file the app chose, so the e-mail
		// attaches that file Uri rather than the provider's content Uri.
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		Uri photo = emailOf(shadowOf(send).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", photo.getScheme());
		assertTrue(photo.getPath().endsWith("/blueaqua_photo.jpg"));

		send.findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A cancelled pick starts nothing, while an OK pick attaches the returned Uri unchanged.
		shadowOf(send).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(send).getNextStartedActivity());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, emailOf(shadowOf(send).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));

		// The cancel button finishes the screen.
		send.findViewById(R.id.cancelCamera).performClick();
		assertTrue(send.isFinishing());
	}
}
