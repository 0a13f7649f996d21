/*
 * Builds a five-tab news screen in which each tab hosts its own activity, then appends a banner ad
 * below the tabs. Four tabs start NewsListActivity with a "category" extra of general, shrimp,
 * fish or search, and one starts ShrimpPriceActivity. Each tab's indicator view comes from
 * prepareTabView. The later lifecycle callbacks pass pause, resume and destroy on to the banner.
 */
package com.welredex.blueaqua.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class NewsActivity extends TabActivity {
	private AdView adView;
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.news);

		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec; // Reusable TabSpec for each tab

		// NewsListActivity reads this "category" extra to build its feed URL; the "search" value
		// instead shows a search bar and loads nothing until a keyword is entered.
		spec = tabHost.newTabSpec("general").setIndicator(prepareTabView("General", R.drawable.ic_tab_general))
				.setContent(new Intent().setClass(this, NewsListActivity.class).putExtra("category", "general"));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("shrimp").setIndicator(prepareTabView("Shrimp", R.drawable.ic_tab_shrimp))
				.setContent(new Intent().setClass(this, NewsListActivity.class).putExtra("category", "shrimp"));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("fish").setIndicator(prepareTabView("Fish", R.drawable.ic_tab_fish))
				.setContent(new Intent().setClass(this, NewsListActivity.class).putExtra("category", "fish"));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("price").setIndicator(prepareTabView("Price", R.drawable.ic_tab_price)).setContent(new Intent().setClass(this, ShrimpPriceActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("search").setIndicator(prepareTabView("Search", R.drawable.ic_tab_search))
				.setContent(new Intent().setClass(this, NewsListActivity.class).putExtra("category", "search"));
		tabHost.addTab(spec);

		// Tabs are indexed in the order they were added, so index 0 opens the general tab.
		tabHost.setCurrentTab(0);

		// Without layout_main the tabs still work and only the banner is skipped.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout_main);
		if (layout == null) {
			Log.e("NewsActivity", "Layout is null!");
		} else {
			adView = new AdView(this);
			adView.setAdUnitId(BlueAquaUtils.getAdUnitId());
			adView.setAdSize(AdSize.BANNER);
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Inflates a fresh copy of the tabs layout for each tab and fills in its icon and label; it is
	 * inflated with no parent because the TabHost attaches it.
	 */
	private View prepareTabView(String text, int imageId) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabs, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabImageView);
		TextView tv = (TextView) view.findViewById(R.id.tabTextView);
		iv.setImageResource(imageId);
		tv.setText(text);
		return view;
	}

	/**
	 * Forwards the activity lifecycle to the banner so it can stop and restart its work while the
	 * screen is hidden.
	 */
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		adView.resume();
	}

	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
