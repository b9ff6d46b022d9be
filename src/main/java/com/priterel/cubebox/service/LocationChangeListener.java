/*
 * Callback through which a listener receives each new Location.
 */
package com.priterel.cubebox.service;

import android.location.Location;

public interface LocationChangeListener {
	void onLocationChange(Location location);
}
