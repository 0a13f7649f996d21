/*
 * Lets the user take a photo with the camera or pick one from the gallery, then opens an email
 * chooser with that image attached. For the camera path, a fixed file on external storage is
 * cleared, its Uri is stored in the static tempUri and handed to the camera app as the output
 * target. When the camera returns, onActivityResult reads tempUri back. When the gallery returns,
 * it reads the Uri from the returned Intent instead. Only successful camera or gallery results
 * lead to the email step.
 */
package com.welredex.blueaqua.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class SendPhoto extends Activity{
	private String tags = SendPhoto.class.getName();
	
	/**
	 * Request codes tell onActivityResult which started activity is returning; the result for
	 * SENDMAIL_REQUEST fails its check and is ignored.
	 */
	protected static final int CAMERA_REQUEST = 2000;
	protected static final int GALLERY_REQUEST = 2100;
	protected static final int SENDMAIL_REQUEST = 2200;
	
	/**
	 * Holds the camera file's Uri between the button click and onActivityResult; being static, it
	 * is shared by every instance and outlives a recreated activity in the same process.
	 */
	private static Uri tempUri;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		setContentView(R.layout.sendphoto);
		LinearLayout root = (LinearLayout) findViewById(R.id.bg_service);
		// Alpha 180 of 255 on black gives a mostly opaque dark background.
		root.setBackgroundColor(Color.argb(180, 0, 0, 0));
        
		Button takePhotoButton = (Button) findViewById(R.id.take_photo);
		takePhotoButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Constructs a file object for the photo to be taken
		        File image = new File(Environment.getExternalStorageDirectory(), "blueaqua_photo.jpg");
		        
		        // If a previous photo exists, deletes it
		        if (image.exists()) {
			        image.delete();
		        }
		        
		        // Generates a file Uri for the photo
		        tempUri = Uri.fromFile(image);
		        
		        // Calls the camera app to take a photo.
			    final Intent aCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // With EXTRA_OUTPUT the camera writes the image into this file, so the result does
		        // not need to carry the Uri; that is why tempUri is kept.
		        aCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
			    startActivityForResult(aCameraIntent,CAMERA_REQUEST);
		    }	
		 });
		
		Button galleryButton = (Button) findViewById(R.id.gallery);
		galleryButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
			    // Calls the Android image gallery
			    final Intent aPhotoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			    startActivityForResult(aPhotoPickerIntent, GALLERY_REQUEST);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancelCamera);
		cancelButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Cancel behaves like the back key, which by default finishes the activity.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Get the Uri of the photo.
		if (resultCode == RESULT_OK && (requestCode == CAMERA_REQUEST || requestCode == GALLERY_REQUEST)) {
			Uri imageUri = null;
			
			if (requestCode == CAMERA_REQUEST) {
				imageUri = tempUri;
			} else {
				// The gallery returns the picked image's content Uri as the Intent data.
				imageUri = data.getData();
			}
			
			if (imageUri != null) {
				//launch email app to send email with attached picture.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// Apps offered in the chooser are matched on the text/plain type; the image itself
				// travels as EXTRA_STREAM.
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Blue Aqua");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "From Blue Aqua Android Application");
				emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				// Wrapping in a chooser asks the user to pick the sending app each time.
				startActivityForResult( Intent.createChooser(emailIntent, "Send Email"), SENDMAIL_REQUEST);
				
			}else{
				Log.d("SendPhoto", "imageUri is null");
			}
		} 
	}
}
