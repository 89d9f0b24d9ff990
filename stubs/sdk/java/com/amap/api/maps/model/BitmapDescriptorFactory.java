// Stand-in for the AMap maps SDK's BitmapDescriptorFactory. The bitmap is copied, as callers reuse
// the view whose drawing cache they hand in.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false));
	}
}
