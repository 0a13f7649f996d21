/*
 * Robolectric tests of the news screens: the tabbed NewsActivity, the per-category
 * NewsListActivity filled from the site's feed, its keyword search, the detail page, and the
 * shrimp price table with its species and date spinners. Lists are built from the very intents
 * that NewsActivity's tab specs carry, so each test passes the same category extra a tab would.
 * Background loading is awaited with Site.waitFor, which idles the main looper until the adapter
 * or the table shows the expected contents.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Before
	public void setUp() throws Exception {
		Site.server();
	}

	/** The intent that NewsActivity's tab spec builds for a tab. */
	private static Intent tabIntent(String tag) {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		return shadowOf(shadowOf(news.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Runs the activity up to resumed with the tab's intent and returns the controller, so a test
	 * can also recreate it.
	 */
	private static ActivityController<NewsListActivity> newsList(String category) {
		return Robolectric.buildActivity(NewsListActivity.class, tabIntent(category)).setup();
	}

	private static ListAdapter adapter(NewsListActivity activity) {
		return activity.getListView().getAdapter();
	}

	/**
	 * Types the keyword and presses the button, as a user would; the results then load in the
	 * background.
	 */
	private static void search(NewsListActivity activity, String keyword) {
		((EditText) activity.findViewById(R.id.searchField)).setText(keyword);
		activity.findViewById(R.id.searchButton).performClick();
	}

	@Test
	public void newsScreenHasFiveTabsAndAd() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		String[] tags = { "general", "shrimp", "fish", "price", "search" };
		String[] names = { "General", "Shrimp", "Fish", "Price", "Search" };
		// Tags and labels pair by index. The price tab at index 3 is the only one backed by
		// ShrimpPriceActivity, and it carries no category extra.
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = shadowOf(news.getTabHost()).getSpecByTag(tags[i]);
			assertEquals(names[i], ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabTextView)).getText());
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(i == 3 ? ShrimpPriceActivity.class.getName() : NewsListActivity.class.getName(), content.getComponent().getClassName());
			assertEquals(i == 3 ? null : tags[i], content.getStringExtra("category"));
		}
		assertEquals("general", news.getTabHost().getCurrentTabTag());
		assertTrue(((android.view.ViewGroup) news.findViewById(R.id.layout_main)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void categoryListShowsItemsAndImagesSurvivesRecreationAndOpensDetail() throws Exception {
		ActivityController<NewsListActivity> controller = newsList("general");
		final NewsListActivity activity = controller.get();
		// The feed for this category holds three items, so waiting on the count covers both the
		// background fetch and the parse.
		Site.waitFor(() -> adapter(activity).getCount() == 3);
		// The search bar is shown only on the search tab, so it stays hidden here.
		assertEquals(View.GONE, activity.findViewById(R.id.searchLayout).getVisibility());
		RssItem newest = (RssItem) adapter(activity).getItem(0);
		assertEquals("Year-end office hours", newest.getTitle());
		assertEquals("Both offices close from December 30 to January 2.", newest.getDescription());

		// Images arrive after the text, each one set on its item, so the row is built only once
		// the bitmap exists; built earlier, the row would have no image to check.
		Site.waitFor(() -> newest.getBitmap() != null);
		View row = adapter(activity).getView(0, null, activity.getListView());
		assertEquals("Year-end office hours", ((TextView) row.findViewById(R.id.titleView)).getText());
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		// An item without an image hides its ImageView instead of leaving an empty slot.
		assertEquals(View.GONE, adapter(activity).getView(1, null, activity.getListView()).findViewById(R.id.imageView).getVisibility());

		NewsListActivity recreated = controller.recreate().get();
		// The count is checked without waiting, so the items must carry over the recreation rather
		// than come from a fresh fetch.
		assertEquals(3, adapter(recreated).getCount());

		// A click with no view is enough for the list's listener. Position 1 must open the detail
		// screen with that item's title and link as extras.
		recreated.getListView().performItemClick(null, 1, 1);
		Intent detail = shadowOf(recreated).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Farmers' seminar on pond water quality", detail.getStringExtra("title"));
		assertEquals("http://www.news-feed.example/appnews/archives/102", detail.getStringExtra("link"));
	}

	@Test
	public void searchListsMatchesAndIgnoresBlankKeyword() throws Exception {
		NewsListActivity activity = newsList("search").get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
		// Padding and upper case still find the one matching item, so the keyword is trimmed and
		// matched regardless of case.
		search(activity, "  TIGER ");
		Site.waitFor(() -> adapter(activity).getCount() == 1);
		assertEquals("Tiger prawn harvests rise", ((RssItem) adapter(activity).getItem(0)).getTitle());

		// A keyword of spaces only must not start a search: after one idle, the previous single
		// result is still listed.
		search(activity, "   ");
		Site.waitFor(() -> true);
		assertEquals(1, adapter(activity).getCount());

		search(activity, "no such words");
		Site.waitFor(() -> adapter(activity).getCount() == 0);
		// Sleeping and idling again lets any late background result arrive, so the final count
		// proves that no stale list replaces the empty one.
		Thread.sleep(300);
		Site.waitFor(() -> true);
		assertEquals(0, adapter(activity).getCount());
	}

	@Test
	public void globalSearchIntentShowsSearchBarAndLoadsNothing() throws Exception {
		// A global search intent carries no category. The search bar still shows, and no loading
		// dialog opens because nothing is fetched.
		NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "shrimp")).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailShowsPostPageWithTitle() {
		// The title extra becomes the activity title, and the link is loaded directly into the
		// WebView.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent()
				.putExtra("link", "http://www.news-feed.example/appnews/archives/202")
				.putExtra("title", "Tiger prawn harvests rise")).setup().get();
		assertEquals("Tiger prawn harvests rise", detail.getTitle());
		assertEquals("http://www.news-feed.example/appnews/archives/202",
				shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@SuppressWarnings("unchecked")
	private static List<List<String>> table(ShrimpPriceActivity activity) throws Exception {
		Field rows = ShrimpPriceView.class.getDeclaredField("tableRows");
		rows.setAccessible(true);
		return (List<List<String>>) rows.get(activity.findViewById(R.id.shrimpPriceView));
	}

	/**
	 * Returns true once the first data row, printed as a list, equals the expected text. A table
	 * with no data row yet gives false, so waitFor keeps polling. Reflection failures are rethrown
	 * as assertion errors because a BooleanSupplier cannot throw checked exceptions.
	 */
	private static boolean showsRow(ShrimpPriceActivity activity, String row) {
		try {
			List<List<String>> table = table(activity);
			return table.size() > 1 && table.get(1).toString().equals(row);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void speciesAndDateGiveTheirPriceTable() throws Exception {
		ShrimpPriceActivity activity = Robolectric.buildActivity(ShrimpPriceActivity.class, tabIntent("price")).setup().get();
		Spinner species = (Spinner) activity.findViewById(R.id.speciesSelect);
		Spinner dates = (Spinner) activity.findViewById(R.id.dateSelect);
		// The first species and date load by default. Six rows are the header plus five data rows,
		// and two dates are offered.
		Site.waitFor(() -> showsRow(activity, "[30, 215.00, 212.00, 214.00]"));
		assertEquals("[Count/kg, North, Central, South]", table(activity).get(0).toString());
		assertEquals(6, table(activity).size());
		assertEquals(2, dates.getCount());

		// Changing either spinner reloads the table for the new species and date pair, and each
		// wait looks for a row unique to that pair.
		dates.setSelection(1);
		Site.waitFor(() -> showsRow(activity, "[30, 210.00, 205.00, 208.50]"));

		species.setSelection(1);
		Site.waitFor(() -> showsRow(activity, "[20, 390.00, 385.00, 392.00]"));
		// Switching species keeps the date at the second entry, so the next step moves back to the
		// first date.
		assertEquals("November 22, 2026", ((TextView) dates.getSelectedView()).getText());
		dates.setSelection(0);
		Site.waitFor(() -> showsRow(activity, "[20, 400.00, 396.00, 401.00]"));

		View view = activity.findViewById(R.id.shrimpPriceView);
		// The view gets a size so that the touches land inside it. It must consume the first move
		// away from the down point and reject an identical second move.
		view.layout(0, 0, 100, 100);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 90, 0));
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0)));
		assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0)));
		// Drawing the loaded table must complete without throwing.
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		// A short header, a row with merged cells and an empty row are drawn as far as they go.
		((ShrimpPriceView) view).setTableRows(Arrays.asList(Arrays.asList("Count/kg", "North"),
				Arrays.asList("30", "215.00", "212.00"), Arrays.asList("40", "180.00"), Arrays.<String>asList()));
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}
}
