/*
 * Checks the contact screen and the map screen it opens, under Robolectric. The first test clicks
 * each icon and inspects the started intent: mail icons give a plain-text send intent, phone icons
 * a dial intent, and a map icon starts MapLocation with latitude, longitude and title extras. The
 * map tests treat the first item of the first overlay as the pin and tap the map with synthetic
 * touch events to check the balloon. They also check how string extras in decimal degrees become
 * microdegree integers, across recreation and with no extras at all.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	/**
	 * Clicks the view and returns the intent it started, or null if none; each call takes that
	 * intent off the queue, so later calls see only their own.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void contactIconsOpenMailDialerAndMapAndButtonsGoBack() {
		Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		// Both mail icons are expected to build the same intent.
		for (int id : new int[] { R.id.mail1, R.id.mail2 }) {
			Intent mail = click(contact, id);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("text/plain", mail.getType());
			assertArrayEquals(new String[] { "info@company.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
		for (int id : new int[] { R.id.teloffice1, R.id.teloffice2 }) {
			Intent dial = click(contact, id);
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:+1 555 010 0100", dial.getDataString());
		}
		Intent map = click(contact, R.id.map2);
		assertEquals(MapLocation.class.getName(), map.getComponent().getClassName());
		assertEquals("1.295", map.getStringExtra("lat"));
		assertEquals("103.85965", map.getStringExtra("lon"));
		assertEquals("Acme Farms Head Office Pte Ltd.", map.getStringExtra("title"));

		// Each exit button finishes its activity; the second is clicked on a fresh activity
		// because the first is already finishing.
		contact.findViewById(R.id.contacthomebutton).performClick();
		assertTrue(contact.isFinishing());
		Activity other = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		other.findViewById(R.id.backcontactbutton).performClick();
		assertTrue(other.isFinishing());
	}

	/**
	 * Sends a down then an up at the same point and time, so the map receives a tap with no
	 * movement.
	 */
	private static void tap(MapView mapView, int x, int y) {
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Assumes the map's first overlay is the itemized one holding the pin as its first item.
	 */
	private static OverlayItem pin(MapView mapView) {
		return ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).getItem(0);
	}

	@Test
	public void mapCentresPinAndTapShowsBalloonThatCloseHides() {
		Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		MapLocation map = Robolectric.buildActivity(MapLocation.class, click(contact, R.id.map1)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		GeoPoint point = pin(mapView).getPoint();
		assertEquals(13829006, point.getLatitudeE6());
		assertEquals(100546783, point.getLongitudeE6());
		// The map is centered on the pin, so the pin's pixel is the middle of the view.
		assertEquals(point, mapView.getMapCenter());
		Point pixel = mapView.getProjection().toPixels(point, null);
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), pixel);

		// A tap 100 pixels right of and below the pin hits no item, so no balloon is added.
		tap(mapView, pixel.x + 100, pixel.y + 100);
		assertNull(mapView.findViewById(R.id.balloon_main_layout));

		// A tap 10 pixels above the pin point still counts as a hit on the item and opens the
		// balloon.
		tap(mapView, pixel.x, pixel.y - 10);
		View balloon = mapView.findViewById(R.id.balloon_main_layout);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("Acme Farms Regional Office Co., Ltd.", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText());
		assertEquals("1 Example Road,Example District, Example City 10000",
				((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText());

		// Close only hides the balloon, which is why the same view is still found and checked for
		// GONE.
		balloon.findViewById(R.id.close_img_button).performClick();
		assertEquals(View.GONE, balloon.getVisibility());
	}

	@Test
	public void placeConvertsToMicrodegreesAndSurvivesRecreation() {
		ActivityController<MapLocation> controller = Robolectric.buildActivity(MapLocation.class, new Intent()
				.putExtra("lat", "-33.8688197").putExtra("lon", "151.2092955").putExtra("title", "T").putExtra("detail", "D")).setup();
		GeoPoint point = pin((MapView) controller.get().findViewById(R.id.mapview)).getPoint();
		// Degrees are multiplied by a million and truncated toward zero: -33.8688197 gives
		// -33868819 and 151.2092955 gives 151209295, not rounded.
		assertEquals(-33868819, point.getLatitudeE6());
		assertEquals(151209295, point.getLongitudeE6());

		// After recreation the pin keeps its point, title and snippet, the snippet coming from the
		// detail extra.
		OverlayItem restored = pin((MapView) controller.recreate().get().findViewById(R.id.mapview));
		assertEquals(-33868819, restored.getPoint().getLatitudeE6());
		assertEquals(151209295, restored.getPoint().getLongitudeE6());
		assertEquals("T", restored.getTitle());
		assertEquals("D", restored.getSnippet());
	}

	@Test
	public void noExtrasPutsUntitledPinAtZero() {
		// With no extras the pin sits at 0,0 with a null title, and the activity still starts.
		OverlayItem item = pin((MapView) Robolectric.buildActivity(MapLocation.class).setup().get().findViewById(R.id.mapview));
		assertEquals(0, item.getPoint().getLatitudeE6());
		assertEquals(0, item.getPoint().getLongitudeE6());
		assertNull(item.getTitle());
	}
}
