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
 * Shows one pin on a map at a location passed in as intent extras ("lat" and "lon" as decimal
 * strings, plus "title" and "detail"), centered at zoom level 14. After a configuration change,
 * the same four values come back from the saved state, which onSaveInstanceState writes under the
 * same keys and in the same string form. MarkOverlay holds the pin and hands it to the balloon
 * overlay base class.
 */
public class MapLocation extends MapActivity {
	private List<Overlay> mapOverlays;
	private MarkOverlay itemizedOverlay;
	/**
	 * Initial values for these four fields are overwritten in every branch of onCreate.
	 */
	String detail = "this is me";
	String title = "My Title";
	double latitude = 13.717741;
	double longitude = 100.514461;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		// A null bundle means a fresh launch, so values come from the intent; otherwise they come
		// from the restored state.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
			if(extras == null)
			{
				// Without extras the pin goes to latitude 0, longitude 0 with no title or detail.
				latitude = 0;
				longitude = 0;
				title = null;
				detail = null;
			}
			else
			{
				// Or retrieve from a Bundle passed to the activity
				latitude = Double.parseDouble(extras.getString("lat"));
				longitude = Double.parseDouble(extras.getString("lon"));
				title = extras.getString("title");
				detail = extras.getString("detail");
			}
		}else{
			latitude = Double.parseDouble(savedInstanceState.getString("lat"));
			longitude = Double.parseDouble(savedInstanceState.getString("lon"));
			title = savedInstanceState.getString("title");
			detail = savedInstanceState.getString("detail");
			
		}
		
		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MapController mapController = mapView.getController();
		mapController.setZoom(14);
		mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin);

		
		itemizedOverlay = new MarkOverlay(drawable, mapView);
		// GeoPoint takes integer microdegrees, for example 13.829006 becomes 13829006; the int
		// cast truncates anything past six decimal places.
		GeoPoint point = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		OverlayItem overlayitem = new OverlayItem(point, title ,detail);
		itemizedOverlay.addOverlay(overlayitem);
		// The overlay is drawn only once it is added to the map view's overlay list.
		mapOverlays.add(itemizedOverlay);
		
		mapController.setCenter(point);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored as strings so that the restore path in onCreate can parse them exactly as it
		// parses intent extras.
		super.onSaveInstanceState(outState);
		outState.putString("lat", String.valueOf(latitude));
		outState.putString("lon", String.valueOf(longitude));
		outState.putString("title", title);
		outState.putString("detail", detail);
	}
	
	/**
	 * Keeps its items in a list and gives them to the itemized overlay base through size() and
	 * createItem(i).
	 */
	public class MarkOverlay extends BalloonItemizedOverlay<OverlayItem>{
		private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		private Drawable marker = null;
		
		public MarkOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
			marker = defaultMarker;
		}

		public void addOverlay(OverlayItem overlay) {
			overlayItems.add(overlay);
		    // populate makes the base overlay read size() and createItem again; without it, a
		    // newly added item would not be shown.
		    populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return overlayItems.get(i);
		}
		
		public int size(){
			return overlayItems.size();
		}
		
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow){
	        super.draw(canvas, mapView, shadow);
	        // Sets the marker's bounds so that its bottom-center point sits on the item's
	        // location.
	        boundCenterBottom(marker);
	    }
	}
}
