/* Stand-in for the Maps add-on (can't be had here): turns map points into view pixels and back. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
