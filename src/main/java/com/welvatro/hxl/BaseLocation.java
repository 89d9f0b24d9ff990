/*
 * Keeps one shared listener for AMap location fixes. It must be started with a context before any
 * fix arrives, because onLocationChanged uses that context. Each usable fix is kept in memory, and
 * its coordinates are written as strings under "lat" and "lng". A broadcast then tells other
 * components that new coordinates are stored.
 */
package com.welvatro.hxl;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Locates the device while the app runs and holds the last fix. Each fix is saved as "lat" and
 * "lng" for the lists that measure distances, and is announced with the broadcast
 * "<package>.location".
 */
public class BaseLocation implements AMapLocationListener {
	private static BaseLocation baseLocation;
	private Context mContext;
	private AMapLocation aMapLocation;

	public static BaseLocation getInstance() {
		// Created on the first call and returned on every later one, so the stored context and the
		// last fix are shared by every caller.
		if (baseLocation == null)
			baseLocation = new BaseLocation();
		return baseLocation;
	}

	/** Starts locating for the application (every minute or 100 m). */
	public void start(Context context) {
		// Kept for onLocationChanged, which needs a context to save the coordinates and to send
		// the broadcast.
		mContext = context;
		LocationManagerProxy.getInstance(context).requestLocationData("lbs", 60000, 100, this);
	}

	/** The last fix, or null before the first. */
	public AMapLocation getaMapLocation() {
		return aMapLocation;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is dropped, so the last good fix and the saved "lat" and "lng" stay as they
		// were.
		if (location == null)
			return;
		aMapLocation = location;
		XtomSharedPreferencesUtil.save(mContext, "lat", String.valueOf(location.getLatitude()));
		XtomSharedPreferencesUtil.save(mContext, "lng", String.valueOf(location.getLongitude()));
		// The action is the runtime package name plus ".location", e.g. "a.b.location" for package
		// "a.b".
		mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".location"));
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
