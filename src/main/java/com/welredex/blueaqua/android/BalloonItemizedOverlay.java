/*
 * Shows a balloon view over a MapView when an overlay item is tapped, filled with the item's title
 * and snippet and anchored at the item's point. The balloon is inflated on the first tap and
 * reused after that. Each later tap detaches it from the map and adds it again with new layout
 * parameters, so it moves to the newly tapped item. Its close button calls hideBalloon, which only
 * hides the view and leaves it attached until the next tap.
 */
package com.welredex.blueaqua.android;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that shows a balloon with the tapped item's title and snippet at the item; the
 * balloon's close button hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private MapView mapView;
	/**
	 * Null until the first tap; after that it holds the one inflated balloon, and title and
	 * snippet point at views inside it.
	 */
	private View balloonView;
	private TextView title;
	private TextView snippet;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	@Override
	protected boolean onTap(int index) {
		Item item = getItem(index);
		if (balloonView == null) {
			// The map is passed as parent only so layout attributes resolve, with false keeping
			// the view unattached; addView below attaches it with map coordinates.
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_map_overlay, mapView, false);
			title = (TextView) balloonView.findViewById(R.id.balloon_item_title);
			snippet = (TextView) balloonView.findViewById(R.id.balloon_item_snippet);
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		} else {
			// The reused balloon is still attached from the previous tap, even if hidden, and
			// addView fails on a view that already has a parent.
			mapView.removeView(balloonView);
		}
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
		// Needed because hideBalloon may have left it GONE.
		balloonView.setVisibility(View.VISIBLE);
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint()));
		// True marks the tap as handled by this overlay.
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
}
