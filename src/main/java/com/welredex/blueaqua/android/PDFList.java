/*
 * Lists a fixed set of product manuals and, on a tap, opens the matching PDF from a folder on
 * external storage or, if it is not there yet, downloads it in the background while a horizontal
 * progress dialog shows the percentage. The click handler builds the same folder and file name
 * that DownloadFilesTask writes to, so a finished download is opened directly on the next tap.
 * GetJson and CheckJson fetch a book list over HTTP and cache its raw text as pdf.js in that
 * folder, which readJSONFromSD reads back. The one progress dialog made in onCreate is shown and
 * updated by each download task.
 */
package com.welredex.blueaqua.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFList extends Activity {
	private static String tag = PDFList.class.getName(); 

	LinearLayout[]lists,allpdf;
	TextView[]T1;
	ImageView[]arrow_white;

	/**
	 * Set by CheckJson to the parsed book list; stays null until a fetch parses.
	 */
	private JSONObject bookList;

	private ProgressDialog mProgressDialog;

	/**
	 * External storage root; the manuals and pdf.js live in storageFolder beneath it.
	 */
	File sdcard = Environment.getExternalStorageDirectory();
	private String bookIdKey = "id";
	private String bookNameKey = "name";

	/**
	 * A list position indexes this array directly, and each name plus ".pdf" is both the local
	 * file name and the last segment of the download URL.
	 */
	String []manualNames={"AlphaBac","AlphaGro Plus","AlphaGro","AlphaGuard","AlphaMin","AlphaOx","AmmoTrap","AutoFeeder"
			,"BactoGro","BroodGro","Ezmeter","FytoGro","FytoShade","HaloGro","HatchGro","LarvaGro",
			"MinGro","NitroGro","o2Tap","SoilGro","VibriGro"}; 

	public static String storageFolder = "com.welredex.blueaqua.android";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.showpdf);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading...");
		mProgressDialog.setIndeterminate(false);
		// Percent scale 0 to 100; onPostExecute treats progress equal to this max as a finished
		// download.
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		LinearLayout root = (LinearLayout)findViewById(R.id.bg_light);
		root.setBackgroundColor(Color.argb(180, 0, 0, 0));

		ListView listView = (ListView)findViewById(R.id.pdflist);

		// The adapter gets the same array the click handler indexes, so a row's position maps to
		// the name shown in it.
		ItemListBaseAdapter adapter = new ItemListBaseAdapter(this, manualNames);	
		listView.setAdapter(adapter);

		listView.setSelector(R.drawable.selectlistview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// open the manual if it is already on the SD card, otherwise download it
				File file = new File(sdcard + "/" + storageFolder + "/" + manualNames[position] + ".pdf");
				// A file left from an earlier finished download is opened instead of fetched
				// again.
				if (file.exists()) {
					Log.i(tag, "search file ok");
					Log.i("",position+"");
					Uri path = Uri.fromFile(file);
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(path, "application/pdf");
					pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(pdfIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(PDFList.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
					}
				} else {
					try{
						// Parameters in the order doInBackground reads them: URL, file name,
						// target folder.
						new DownloadFilesTask().execute("http://files.example/ttt/tat_testphone/book/"+URIComponent.encodeURIComponent(manualNames[position])+".pdf",manualNames[position]+".pdf",sdcard + "/" + storageFolder); 

					}catch (Exception e){
						// Only errors while starting the task land here; failures in the
						// background are reported by the task itself.
						Toast.makeText(PDFList.this, "Download Fail!!", Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		Button homeButton = (Button) findViewById(R.id.companyhomebutton);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both header buttons only go back.
				onBackPressed();

			}
		});
		Button backButton = (Button) findViewById(R.id.companybackbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

	}

	public class ItemListBaseAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		String[] names;

		public ItemListBaseAdapter(Context context, String[] results) {
			names  = results;
			inflater = LayoutInflater.from(context); 
		}

		public int getCount() {
			return names.length;
		}

		public Object getItem(int position) {
			return names[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views: the TextView is found once per inflated row and kept in its tag as a
		 * ViewHolder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mlistview, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.t1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads manualNames, which is the array this adapter was given, so it matches names.
			holder.nameView.setText(manualNames[position]);

			return convertView;
		}

		class ViewHolder {

			TextView nameView;

		}
	}


	/**
	 * Downloads a URL body as a String, reading byte by byte into a growing buffer; returns null
	 * on any protocol or I/O error.
	 */
	public String GetJson(String web){
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(web);
		try{
			HttpResponse response = httpclient.execute(httpGet);
			InputStream is = response.getEntity().getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(20);
			int current = 0;
			while((current = bis.read()) != -1){
				baf.append((byte)current);
			}
			// Decodes with the platform default charset.
			result = new String(baf.toByteArray());
			return result;
		}catch(ClientProtocolException e){
			Log.e("log_tag", "Error in http Protocol"+e.toString());
		}catch(IOException e){
			Log.e("log_tag", "Error in i/o"+e.toString());

		}finally{
			// Closes the connection and its stream, also when reading fails.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}


	/**
	 * Returns the cached pdf.js text with each line ending in '\n', or an empty string if the file
	 * is missing or unreadable.
	 */
	public String readJSONFromSD(String t){
	    File file = new File(sdcard + "/" + storageFolder, "pdf.js");
	    StringBuilder text = new StringBuilder();
	    try {

	        BufferedReader br = new BufferedReader(new FileReader(file));
	        String line;

	        while ((line = br.readLine()) != null) {
	            text.append(line);
	            text.append('\n');
	        }
	        br.close();
	    }
	    catch (IOException e) {}
	    return text.toString();
	}

	// fetches the book list and caches it as pdf.js on the SD card if not yet present
	public void CheckJson(){
		String bookListJson = GetJson("http://files.example/ttt/tat_testphone/book/bookjs.php");
		// GetJson gives null when the list can't be fetched; there is then nothing to read or cache.
		if (bookListJson == null) {
			return;
		}

				try {
					// If the list does not parse or an entry lacks a "name" or "id" string, the
					// JSONException is only printed and the raw text is still cached below.
					bookList = new JSONObject(bookListJson);
					JSONArray jArray = bookList.getJSONArray("books");

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						json_data.getString(bookNameKey);
						json_data.getString(bookIdKey);                
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		File file = new File(sdcard+ "/"+storageFolder, "pdf.js");
		// An existing cache is kept, so a newer list from the server is not written over it.
		if (file.exists()){
			Log.i(PDFList.class.getName(), "Yes");       
		}else{
			Log.i(PDFList.class.getName(), "No");
			// Creates only the last folder level, under the storage root.
			new File(sdcard+ "/"+storageFolder).mkdir();
			file = new File(sdcard.getAbsoluteFile()+ "/"+storageFolder, "pdf.js");
			byte[] data = bookListJson.getBytes();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(data);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				// A partial cache would be read later as the whole list.
				try {
					fos.close();
				} catch (IOException closeError) {
				}
				file.delete();
			}


		}
	}

	/**
	 * Takes URL, file name and folder; publishes whole percents and always returns null, so
	 * onPostExecute judges success from the dialog's progress.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Integer>{
		private long totalSize=0, downloadedSize=0;
		private int percent = 0;

		protected void onPreExecute() {

			super.onPreExecute();

			mProgressDialog.show();
			// Reset here, on the UI thread and once the dialog is showing, so the reset cannot land
			// after this download's progress updates.
			mProgressDialog.setProgress(0);
		}
		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}

		// toasts must be shown from the UI thread
		private void showDownloadFail() {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(PDFList.this, "Download Fail!!", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@SuppressLint("ShowToast")
		@Override
		protected Integer doInBackground(String... params) {

			Log.d(tag,"web:"+params[0]+"name:"+params[1]+"path:"+params[2]);
			InputStream inputStream = null;
			FileOutputStream fileOutput = null;
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = httpclient.execute(httpGet);
				inputStream = response.getEntity().getContent();
				// Negative when the server sends no length, zero for an empty body.
				totalSize = response.getEntity().getContentLength();

				Log.d(tag,"sizefile:"+totalSize);

				// Without a known positive length no percent can be computed, so no file is
				// created and a failure toast is shown.
				if (totalSize > 0) {
					File dir = new File(params[2]);
					dir.mkdirs();
					File file = new File(dir, params[1]);
					fileOutput = new FileOutputStream(file);
					downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					while((bufferLength = inputStream.read(buffer)) > 0){
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						// Example: totalSize 2048 gives 50 after the first 1024-byte read and 100
						// after the second.
						percent = (int)(downloadedSize * 100 / totalSize);
						Log.d(tag,"update ="+downloadedSize+" max = "+totalSize+"percent = "+percent);
						if(isCancelled()){
							// Stops the loop before this chunk's percent is published, so the
							// dialog stays below 100 and onPostExecute shows no success toast.
							file.deleteOnExit();
							break;
						}
						Thread.sleep(3);
						publishProgress(percent);
					}
					fileOutput.close();
					// Clears counters so nothing carries over if this task object's fields are
					// read again.
					totalSize=0; downloadedSize=0; percent = 0;
					return null;
				} else {
					showDownloadFail();
				}  
			}catch (MalformedURLException e) {
				e.printStackTrace();
				showDownloadFail();
			}catch (IOException e) {
				e.printStackTrace();
				// A partial manual would be opened as the whole one on the next tap.
				new File(params[2], params[1]).delete();
				showDownloadFail();
			}catch (InterruptedException e) {
				e.printStackTrace();
			}finally {
				try {
					if (fileOutput != null) fileOutput.close();
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
				}
			}


			return null;
		}
		/**
		 * Progress reaches 100 only when every byte of a known-length body was read; otherwise the
		 * dialog is closed without a toast.
		 */
		protected void onPostExecute(Integer success) {
			if(mProgressDialog.getMax()== mProgressDialog.getProgress()){
				try {
					Thread.sleep(4);
					mProgressDialog.dismiss();   
					Toast.makeText(PDFList.this, "File Downloaded.", Toast.LENGTH_SHORT).show();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				mProgressDialog.dismiss();
			}

		}

	}
}
