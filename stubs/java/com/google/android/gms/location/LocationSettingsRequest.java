// Stand-in for Google Play services' LocationSettingsRequest (Play services are not on this host): the stand-in's
// check asks only that a location provider is on, whatever the requests; see README.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
