// Stand-in for the AMap maps SDK's UiSettings. The plain map shows no zoom controls.
package com.amap.api.maps;

/**
 * Enabling has no effect in this stub, unlike AMap, which then shows its zoom buttons.
 */
public class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
