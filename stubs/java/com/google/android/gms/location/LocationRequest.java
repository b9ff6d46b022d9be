// Stand-in for Google Play services' LocationRequest (Play services are not on this host): the priority and
// intervals, kept as the platform's own location request; see README.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY;

    final android.location.LocationRequest.Builder platform = new android.location.LocationRequest.Builder(3_600_000);

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        platform.setQuality(priority);
        return this;
    }

    public LocationRequest setInterval(long millis) {
        platform.setIntervalMillis(millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        platform.setMinUpdateIntervalMillis(millis);
        return this;
    }
}
