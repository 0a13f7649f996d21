/*
 * Shows shrimp prices by species and publication date. Choosing a species runs
 * LoadShrimpPriceTask, which downloads that species' RSS feed off the UI thread and parses it with
 * RssItemParser. Its onPostExecute replaces items, refreshes the date spinner and calls
 * refreshPrice. Choosing a date, or finishing a load, makes refreshPrice parse that item's encoded
 * HTML with ShrimpPriceParser into table rows for ShrimpPriceView. The date spinner's position
 * indexes straight into items, so both adapters and refreshPrice read that shared list.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class ShrimpPriceActivity extends Activity {
	
	/**
	 * These labels must match the strings checked in doInBackground exactly, or the task returns
	 * null and nothing loads.
	 */
	private List<String> speciesList = Arrays.asList("P. vannamei", "P. monodon");
	/**
	 * Replaced as a whole by onPostExecute, never edited in place; index N here is row N of the
	 * date spinner.
	 */
	private List<RssItem> items = new ArrayList<RssItem>();
	/**
	 * Full month name, unpadded day and four-digit year; Locale.US keeps English month names
	 * whatever the device locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
	/**
	 * Created on the first load and reused by later loads.
	 */
	private ProgressDialog progressDialog;
	private SpeciesListAdapter speciesListAdapter;
	private DateListAdapter dateListAdapter;
	private Spinner speciesSelect;
	private Spinner dateSelect;
	private ShrimpPriceView shrimpPriceView;
	private List<List<String>> tableRows;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.shrimpprice);
		
		speciesSelect = (Spinner) findViewById(R.id.speciesSelect);
		dateSelect = (Spinner) findViewById(R.id.dateSelect);
		shrimpPriceView = (ShrimpPriceView) findViewById(R.id.shrimpPriceView);
		
		speciesListAdapter = new SpeciesListAdapter();
		dateListAdapter = new DateListAdapter();
		
		speciesSelect.setAdapter(speciesListAdapter);
		dateSelect.setAdapter(dateListAdapter);
		
		speciesSelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				refreshPriceList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		dateSelect.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				refreshPrice();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// Loads the feed for whichever species the spinner holds selected at this point.
		refreshPriceList();
	}

	private void refreshPriceList() {
		// Each call starts a new task and earlier ones are not cancelled, so whichever finishes
		// last decides the contents of items.
		String loadingSpecies = (String) speciesSelect.getSelectedItem();
		new LoadShrimpPriceTask().execute(loadingSpecies);
	}

	private void refreshPrice() {
		try {
			// Clearing first means a missing item or a parse failure leaves an empty table rather
			// than the previous date's rows.
			shrimpPriceView.setTableRows(new ArrayList<List<String>>());
			int position = dateSelect.getSelectedItemPosition();
			// Guards against an empty list and against -1, the position reported when nothing is
			// selected.
			if (position >= 0 && items.size() > position) {
				RssItem item = items.get(position);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				ShrimpPriceParser priceParser = new ShrimpPriceParser();
				// "&nbsp;" is an HTML entity that XML does not define, so the SAX parser would
				// reject it; wrapping in body gives the fragment a single root element.
				String encodedContent = item.getEncodedContent().replaceAll("&nbsp;", "");
				encodedContent = "<body>"+ encodedContent + "</body>";
				saxParser.parse(new InputSource(new ByteArrayInputStream(encodedContent.getBytes("UTF-8"))), priceParser);
				
				tableRows = priceParser.getTableRows();
				Log.d("BlueAqua", "tableRows = " + tableRows);
				shrimpPriceView.setTableRows(tableRows);
			}
		} catch (Exception e) {
			// Any failure is only logged; the table stays empty from the clear above.
			Log.e("BlueAqua", "error occurs", e);
		}
	}

	/**
	 * Reads items each time it is asked, so notifyDataSetChanged after items is replaced is enough
	 * to show the new dates.
	 */
	private class DateListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position).getPubDate();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			Date date = items.get(position).getPubDate();
			
			TextView textView;
			// Reuses the recycled TextView when the spinner supplies one.
			if (convertView == null) {
				textView = new TextView(ShrimpPriceActivity.this);
			} else {
				textView = (TextView) convertView;
			}
			
			textView.setText(dateFormat.format(date));
			textView.setTextColor(Color.BLACK);
			
			return textView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			Date date = items.get(position).getPubDate();
			
			TextView textView;
			if (convertView == null) {
				textView = new TextView(ShrimpPriceActivity.this);
			} else {
				textView = (TextView) convertView;
			}
			
			textView.setText(dateFormat.format(date));
			// Only the drop-down rows get the extra 20-pixel vertical padding; the closed spinner
			// shows the plain text.
			textView.setPadding(5, 20, 5, 20);
			textView.setTextColor(Color.BLACK);
			
			return textView;
		}
	}
	

	private class SpeciesListAdapter extends BaseAdapter {

		public SpeciesListAdapter() {
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return speciesList.get(position);
		}

		@Override
		public int getCount() {
			return speciesList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String species = speciesList.get(position);
			
			TextView textView;
			if (convertView == null) {
				textView = new TextView(ShrimpPriceActivity.this);
			} else {
				textView = (TextView) convertView;
			}
			
			textView.setText(species);
			textView.setTextColor(Color.BLACK);
			// Species names are drawn in italics both in the closed spinner and in its drop-down.
			textView.setTypeface(null, Typeface.ITALIC);
			return textView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			String species = speciesList.get(position);
			
			TextView textView;
			if (convertView == null) {
				textView = new TextView(ShrimpPriceActivity.this);
			} else {
				textView = (TextView) convertView;
			}
			
			textView.setText(species);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(20f);			
			textView.setPadding(5, 20, 5, 20);
			textView.setTypeface(null, Typeface.ITALIC);
			return textView;
		}
		
	}
	
	/**
	 * Takes one species label and yields the parsed feed items, or null when the label is unknown
	 * or loading fails.
	 */
	private class LoadShrimpPriceTask extends AsyncTask<String, String, List<RssItem>> {

		@Override
		protected List<RssItem> doInBackground(String... params) {
			List<RssItem> rssItems = null;
			HttpClient httpClient = null;
			try {
				String loadingSpecies = params[0];
				String url = null;
				// Maps each species label to its feed; an unknown label returns null without any
				// network call, so onPostExecute keeps the old items.
				if ("P. vannamei".equals(loadingSpecies)) {
					url = "http://www.news.example/appnews/archives/category/shrimpprice/feed";
				} else if ("P. monodon".equals(loadingSpecies)) {
					url = "http://www.news.example/appnews/archives/category/shrimpprice-p-monodon/feed";
				} else {
					return null;
				}
				
				httpClient = new DefaultHttpClient();
				Log.d("BlueAqua", "load shrimp price list from url: " + url);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity entity = httpResponse.getEntity();
				// With no response body rssItems stays null and the previous data is kept.
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser saxParser = factory.newSAXParser();
					RssItemParser rssParser = new RssItemParser();
					
					// Parses straight from the HTTP stream without buffering the whole feed first.
					saxParser.parse(new InputSource(inputStream), rssParser);
					inputStream.close();
					
					rssItems = rssParser.getRssItems();	
				} else {
					Log.d("BlueAqua", "entity is null");
				}
			} catch (Exception e) {
				// rssItems is assigned only after a full parse, so any exception yields null.
				Log.e("BlueAqua", "error occurs while loading shrimp price", e);
			} finally {
				// Closes the connection and its stream, also when parsing fails.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return rssItems;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is built once and shown again for later loads.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(ShrimpPriceActivity.this, "", "Loading. Please wait...", true);
			} else {
				progressDialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(List<RssItem> result) {
			super.onPostExecute(result);
			
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// A null result leaves items and the table unchanged; only the dialog is
				// dismissed.
				if (result != null) {
					items = result;
					dateListAdapter.notifyDataSetChanged();
					
					// The date spinner keeps its position, so after a species change the same
					// index now selects an item from the new list.
					refreshPrice();
				}
			} catch (Exception e) {
				// A failure while dismissing or refreshing is logged as a warning rather than
				// thrown.
				Log.w("BlueAqua", "error occurs while dimissing dialog", e);
			}
		}
	}
}
