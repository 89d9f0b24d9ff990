// Stand-in for the AMap location SDK's AMapLocation (a position fix with its city and street).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city;
	private String street;

	public AMapLocation(String provider, double lat, double lng, String city, String street) {
		super(provider);
		setLatitude(lat);
		setLongitude(lng);
		this.city = city;
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}
