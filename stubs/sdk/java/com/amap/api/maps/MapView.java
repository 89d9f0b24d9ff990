// Stand-in for the AMap maps SDK's MapView: a plain view with no map tiles. It draws its markers
// around the camera target (pixels per degree = 256 * 2^zoom / 360), a marker's title above it while
// its info window is shown, and a dot at my location. A tap on a shown info window calls the info
// window listener; a tap on a marker calls the marker listener, and when that returns false the
// camera centres on the marker.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;

public class MapView extends View {
	private static final int SIZE = 48;
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Only this constructor exists, so the view can be made only by inflating a layout. AMap's
	 * MapView can also be built in code, for example with new MapView(context).
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
		paint.setTextSize(28);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * onCreate, onResume, onPause and onSaveInstanceState do nothing here, so this view draws its
	 * markers even if the activity never calls them. AMap's MapView needs these calls passed on
	 * from the activity to create and run its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.markers.clear();
	}

	private float x(LatLng p) {
		return getWidth() / 2f + (float) ((p.longitude - map.getCameraPosition().target.longitude) * scale());
	}

	private float y(LatLng p) {
		return getHeight() / 2f - (float) ((p.latitude - map.getCameraPosition().target.latitude) * scale());
	}

	private double scale() {
		return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
	}

	private RectF iconBounds(Marker m) {
		Bitmap icon = m.getIcon();
		int w = icon == null ? SIZE : icon.getWidth();
		int h = icon == null ? SIZE : icon.getHeight();
		float left = x(m.getPosition()) - m.getAnchorU() * w;
		float top = y(m.getPosition()) - m.getAnchorV() * h;
		return new RectF(left, top, left + w, top + h);
	}

	private RectF windowBounds(Marker m) {
		RectF icon = iconBounds(m);
		float w = Math.max(SIZE, paint.measureText(String.valueOf(m.getTitle())) + 16);
		return new RectF(icon.centerX() - w / 2, icon.top - SIZE, icon.centerX() + w / 2, icon.top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker m : map.markers) {
			RectF r = iconBounds(m);
			if (m.getIcon() != null) {
				canvas.drawBitmap(m.getIcon(), r.left, r.top, null);
			} else {
				paint.setColor(Color.RED);
				canvas.drawOval(r, paint);
			}
			if (m.isInfoWindowShown()) {
				RectF w = windowBounds(m);
				paint.setColor(Color.WHITE);
				canvas.drawRect(w, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(String.valueOf(m.getTitle()), w.left + 8, w.bottom - 14, paint);
			}
		}
		if (map.myLocation != null) {
			LatLng me = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
			paint.setColor(Color.BLUE);
			canvas.drawCircle(x(me), y(me), 10, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		ArrayList<Marker> markers = new ArrayList<Marker>(map.markers);
		for (Marker m : markers) {
			if (m.isInfoWindowShown() && windowBounds(m).contains(event.getX(), event.getY())) {
				if (map.infoWindowClickListener != null) {
					map.infoWindowClickListener.onInfoWindowClick(m);
				}
				return true;
			}
		}
		for (Marker m : markers) {
			if (iconBounds(m).contains(event.getX(), event.getY())) {
				if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(m)) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(),
							map.getCameraPosition().zoom));
				}
				return true;
			}
		}
		return true;
	}
}
