// Stand-in for Google Play services' LocationListener (Play services are not on this host); see README.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
