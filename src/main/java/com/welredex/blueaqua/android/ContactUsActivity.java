/*
 * Contact screen whose icons start a mail draft, open the dialer, or show an office on a map. The
 * two mail icons share sendMail and the two phone icons dial the same number. Each map icon hands
 * coordinates as strings, plus a title and detail text, to MapLocation through map. Both the home
 * and back buttons call onBackPressed.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ContactUsActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		// Both this and the back button below call onBackPressed, so each simply returns to the
		// previous screen.
		final Button homeButton = (Button)findViewById(R.id.contacthomebutton);
		homeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}
		});
		
		final Button backButton = (Button)findViewById(R.id.backcontactbutton);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}
		});
		
		final ImageView mailButton1 = (ImageView)findViewById(R.id.mail1);
		mailButton1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				sendMail();
			}
		});
		
		final ImageView mailButton2 = (ImageView)findViewById(R.id.mail2);
		mailButton2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				sendMail();
			}
		});
		
		final ImageView telButton1 = (ImageView)findViewById(R.id.teloffice1);
		telButton1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+1 555 010 0100"));
				startActivity(intent);
			}
		});
		
		final ImageView telButton2 = (ImageView)findViewById(R.id.teloffice2);
		telButton2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+1 555 010 0100"));
				startActivity(intent);
			}
		});
		
		final ImageView mapButton1 = (ImageView)findViewById(R.id.map1);
		mapButton1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				map("13.829006", "100.546783","Acme Farms Regional Office Co., Ltd.", "1 Example Road," +
						"Example District, Example City 10000");
			}
		});
		
		final ImageView mapButton2 = (ImageView)findViewById(R.id.map2);
		mapButton2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				map("1.295", "103.85965","Acme Farms Head Office Pte Ltd.", "2 Sample Street, Sample" +
						" Tower, Top Floor, Sample City 000000");
			}
		});
	}

	/**
	 * Coordinates are passed as strings because MapLocation reads "lat" and "lon" with getString
	 * and parses them with Double.parseDouble, so each must be a valid decimal number.
	 */
	protected void map(String lat,String lon,String title,String detail) {
		Intent intent = new Intent(ContactUsActivity.this, MapLocation.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("title", title);
		intent.putExtra("detail", detail);
		startActivity(intent);
	}
	
	/**
	 * Opens any app that accepts a plain-text ACTION_SEND, with the recipient prefilled and no
	 * subject or body.
	 */
	private void sendMail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] recipients = {"info@company.example"};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
	}
}
