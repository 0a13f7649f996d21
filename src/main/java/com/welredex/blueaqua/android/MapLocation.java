package com.welredex.blueaqua.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one pin with a balloon at a latitude and longitude passed in as strings.
 */
public class MapLocation extends MapActivity {
	private List<Overlay> MyOverlay;
	private MarkOverlay itemizedOverlay;
	/**
	 * Every branch of onCreate overwrites these four defaults before the map uses them.
	 */
	String Detail = "this is me";
	String Title = "My Title";
	double Latitude = 13.717741;
	double Longitude = 100.514461;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		// On a fresh start the values come from the launch extras; on restore they come from saved
		// state under the same keys, as Strings.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
			if(extras == null)
			{
				// With no extras the pin sits at 0,0 with no title or detail.
				Latitude = 0;
				Longitude = 0;
				Title = null;
				Detail = null;
			}
			else
			{
				// Or retrieve from a Bundle passed to the activity
				Latitude = Double.parseDouble(extras.getString("lat"));
				Longitude = Double.parseDouble(extras.getString("lon"));
				Title = extras.getString("title");
				Detail = extras.getString("detail");
			}
		}else{
			Latitude = Double.parseDouble((String)savedInstanceState.getSerializable("lat"));
			Longitude = Double.parseDouble((String)savedInstanceState.getSerializable("lon"));
			Title = (String) savedInstanceState.getSerializable("title");
			Detail = (String) savedInstanceState.getSerializable("detail");
			
		}
		
		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MapController mc = mapView.getController();
		mc.setZoom(14);
		MyOverlay = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin);

		
		itemizedOverlay = new MarkOverlay(drawable, mapView);
		// GeoPoint takes integer microdegrees, e.g. 13.829006 becomes 13829006; the cast truncates
		// toward zero.
		GeoPoint point = new GeoPoint((int)(Latitude*1E6),(int)(Longitude*1E6));
		OverlayItem overlayitem = new OverlayItem(point, Title ,Detail);
		itemizedOverlay.addOverlay(overlayitem);
		((List) MyOverlay).add(itemizedOverlay);
		
		mc.setCenter(point);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lat", String.valueOf(Latitude));
		outState.putString("lon", String.valueOf(Longitude));
		outState.putString("title", Title);
		outState.putString("detail", Detail);
	}
	
	/**
	 * Balloon overlay backed by a list; its size() and createItem() must read that same list.
	 */
	public class MarkOverlay extends BalloonItemizedOverlay<OverlayItem>{
		private ArrayList<OverlayItem> me_overlays = new ArrayList<OverlayItem>();
		private Drawable marker = null;
		
		public MarkOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
			marker = defaultMarker;
		}

		public void addOverlay(OverlayItem overlay) {
			me_overlays.add(overlay);
		    // populate() has to follow each add so the overlay picks up the new item through
		    // size() and createItem().
		    populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return me_overlays.get(i);
		}
		
		public int size(){
			return me_overlays.size();
		}
		
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow){
	        super.draw(canvas, mapView, shadow);
	        // Sets the marker's bounds so its bottom centre sits on the point.
	        boundCenterBottom(marker);
	    }
	}
}
