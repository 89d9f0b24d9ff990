// Stand-in for the AMap location SDK's LocationManagerProxy (the device's position source). It reports
// the position the settings give: system properties hxl.location.lat, hxl.location.lng,
// hxl.location.city and hxl.location.street, with the defaults below. Each request gets one fix,
// delivered on the main thread unless it was removed first.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * The minTime and minDistance arguments are ignored, so only one fix is ever posted. AMap's
	 * proxy instead keeps reporting at that interval until removeUpdates, and sends a single fix
	 * only when minTime is -1.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					double lat = Double.parseDouble(System.getProperty("hxl.location.lat", "36.67"));
					double lng = Double.parseDouble(System.getProperty("hxl.location.lng", "117.02"));
					listener.onLocationChanged(new AMapLocation(provider, lat, lng,
							System.getProperty("hxl.location.city", "济南市"),
							System.getProperty("hxl.location.street", "泉城路")));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}
}
