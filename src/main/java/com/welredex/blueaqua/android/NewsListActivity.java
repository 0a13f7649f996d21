/*
 * Shows one news category as a list of RSS items fetched over HTTP, or, for the search category,
 * the results of a keyword search. onCreate either restores saved items or calls refreshNews,
 * which starts LoadNewsListTask to download and SAX-parse the feed off the UI thread. When the
 * task finishes it replaces the shared items list. NewsListAdapter reads that same field directly,
 * so every replacement is followed by notifyDataSetChanged. Rows with an enclosure image start one
 * LoadNewsImageTask per item, which stores the bitmap on the item and triggers another redraw.
 */
package com.welredex.blueaqua.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class NewsListActivity extends ListActivity {
	/**
	 * Read by the adapter, the click handler and both tasks' callbacks; it is replaced as a whole
	 * rather than changed in place, and it starts empty, so the list shows zero rows before the
	 * first load.
	 */
	private List<RssItem> items = new ArrayList<RssItem>();
	private NewsListAdapter adapter;
	private String category;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);

		// Set only when a non-empty list is restored; an empty saved list counts as not loaded, so
		// the feed is fetched again.
		boolean itemsLoaded = false;
		if (savedInstanceState != null) {
			@SuppressWarnings("unchecked")
			List<RssItem> newItems = (List<RssItem>) savedInstanceState.getSerializable("items");
			if (newItems.size() > 0) {
				items = newItems;
				itemsLoaded = true;
			}
		}

		// The hosting tab supplies the category; the search intents checked below override it to
		// "search".
		category = this.getIntent().getExtras().getString("category");

		// handle global search
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction()) || Intent.ACTION_SEARCH_LONG_PRESS.equals(getIntent().getAction()))
			category = "search";

		final EditText searchField = (EditText) findViewById(R.id.searchField);
		final ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Hides the soft keyboard before searching so the results are not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				String keyword = searchField.getText().toString();
				keyword = keyword.trim();
				// A blank or whitespace-only keyword does nothing; otherwise the old results are
				// cleared at once, so they disappear while the new search loads.
				if (keyword.length() > 0) {
					items = new ArrayList<RssItem>();
					adapter.notifyDataSetChanged();
					refreshNews(category, keyword);
				}
				
				// Returning true consumes the action, including when the keyword was blank.
				return true;
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the button through the editor-action handler above so both paths run the
				// same search logic.
				searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			}
		});
		
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		if (!"search".equals(category)) {
			searchLayout.setVisibility(LinearLayout.GONE);
		}

		adapter = new NewsListAdapter(getApplicationContext());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes items directly, in the same way as the adapter's getItem.
				RssItem item = items.get(position);
				startActivity(new Intent(NewsListActivity.this, NewsDetailActivity.class).putExtra("link", item.getLink()).putExtra("title", item.getTitle()));
			}
		});

		// The search tab starts empty; every other category loads its feed with an empty key
		// unless a restored list is already shown.
		if (!"search".equals(category) && !itemsLoaded)
			refreshNews(category, "");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the loaded list across recreation so onCreate can show it without a refetch.
		if (items != null)
			outState.putSerializable("items", (ArrayList) items);
	}

	/**
	 * For search, the keyword is URL-encoded as UTF-8 into a query parameter, so "blue shrimp"
	 * becomes "blue+shrimp"; any other category is placed in the URL path.
	 */
	private void refreshNews(String category, String searchKey) {
		try {
			String url;
			if ("search".equals(category)) {
				url = "http://www.news-feed.example/appnews/feed?cat=3,4,5&s=" + URLEncoder.encode(searchKey, "UTF-8");
			} else {
				url = "http://www.news-feed.example/appnews/archives/category/" + category + "/feed";
			}
			new LoadNewsListTask().execute(url);

		} catch (UnsupportedEncodingException e) {
			// Java platforms are required to support UTF-8, so this branch is not expected to run.
			Log.e("BlueAqua", "unsupported encoding", e);
		}
	}

	private class LoadNewsListTask extends AsyncTask<String, Integer, List<RssItem>> {
		@Override
		protected List<RssItem> doInBackground(String... params) {
			// Stays null when the response has no entity or when any step throws; onPostExecute
			// then keeps the current list.
			List<RssItem> items = null;
			HttpClient httpClient = null;

			try {
				String url = params[0];
				httpClient = new DefaultHttpClient();
				Log.d("BlueAqua", "load news list from url: " + url);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// do not resolve external entities in the remote feed
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser saxParser = factory.newSAXParser();
					RssItemParser rssParser = new RssItemParser();
					// The parser acts as the SAX handler and collects the items while the stream
					// is read.
					saxParser.parse(new InputSource(inputStream), rssParser);
					inputStream.close();

					items = rssParser.getRssItems();

				} else {
					Log.d("BlueAqua", "entity is null");
				}
			} catch (Exception e) {
				Log.e("BlueAqua", "error occurs while loading news", e);
			} finally {
				// Closes the connection and its stream, also when parsing fails.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return items;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog is created on the first load and reused afterwards; a failure to show
				// it is only logged, so the fetch still runs.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(NewsListActivity.this, "", "Loading. Please wait...", true);
				} else {
					progressDialog.show();
				}
			} catch (Exception ex) {
				Log.w("BlueAqua", "warning while showing dialog", ex);
			}
		}

		protected void onPostExecute(List<RssItem> newItems) {
			super.onPostExecute(newItems);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A null result leaves the list unchanged, so a failed search after clearing the
				// list shows nothing.
				if (newItems != null) {
					items = newItems;
					adapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {
				Log.w("BlueAqua", "warning while dismiss dialog", ex);
			}
		}
	}

	private class LoadNewsImageTask extends AsyncTask<String, Integer, Bitmap> {
		private RssItem item;

		public LoadNewsImageTask(RssItem item) {
			// The result is attached to the data item rather than to a row view, so recycled rows
			// cannot show another item's image; the view picks the image up on the next getView.
			this.item = item;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			String url = params[0];
			try {
				HttpClient httpClient = new DefaultHttpClient();
				Log.d("BlueAqua", "load news image from url: " + url);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();
					// If the bytes cannot be decoded this yields null, and the placeholder stays.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();

				} else {
					Log.d("BlueAqua", "entity is null");
				}
			} catch (Exception e) {
				Log.e("BlueAqua", "error occurs", e);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					item.setBitmap(result);
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					Log.w("BlueAqua", "error occurs while set bitmap", ex);
				}
			}
		}
	}

	private class NewsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NewsListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Reads the current items field on every call, so the count matches the latest list
			// once the change is notified.
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @param position
		 *            position of the item within the adapter's data set
		 * @param convertView
		 *            the old view to reuse
		 * @param parent
		 *            the parent that this view will eventually be attached to
		 * @return a View corresponding to the data at the specified position
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.newsitem, null);

				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RssItem item = items.get(position);
			holder.titleView.setText(item.getTitle());
			holder.descriptionView.setText(item.getDescription());

			// The image slot appears only when the item has a non-empty enclosure URL; otherwise
			// it is removed from the layout.
			if (item.getEnclosureImage() != null && item.getEnclosureImage().length() > 0) {
				holder.imageView.setVisibility(View.VISIBLE);
				if (item.getBitmap() == null) {
					holder.imageView.setImageResource(R.drawable.placeholder);

					// The flag records that a download has been started, so scrolling back to the
					// row does not start duplicates; a failed download is not retried for that
					// item.
					if (!item.isBitmapLoaded()) {
						new LoadNewsImageTask(item).execute(item.getEnclosureImage());
						item.setBitmapLoaded(true);
					}
				} else {
					holder.imageView.setImageBitmap(item.getBitmap());
				}
			} else {
				holder.imageView.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView descriptionView;
			ImageView imageView;
		}
	}
}
