// Stand-in for the AMap maps SDK's Marker: the options it was added with, an attached object and
// whether its info window is shown. remove() takes it off its map.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

import java.util.List;

public class Marker {
	private final MarkerOptions options;
	private final List<Marker> owner;
	private final Runnable redraw;
	private Object object;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
		this.options = options;
		this.owner = owner;
		this.redraw = redraw;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public Bitmap getIcon() {
		return options.icon == null ? null : options.icon.bitmap;
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		redraw.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		redraw.run();
	}

	public void remove() {
		owner.remove(this);
		redraw.run();
	}
}
