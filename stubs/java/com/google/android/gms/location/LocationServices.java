// Stand-in for Google Play services' LocationServices (Play services are not on this host): the settings check and
// the fused location, done with the phone's own LocationManager; see README.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    /** The system service a client with this API connects to. */
    public static final String API = Context.LOCATION_SERVICE;
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class SettingsApi {
        /** SUCCESS when a location provider is on; else RESOLUTION_REQUIRED, resolved in the system's location settings. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            Status status = provider(client) != null ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    }

    public static final class FusedLocationProviderApi {
        /** The last known fix of the provider that is on; null when none is on or it has none. */
        public Location getLastLocation(GoogleApiClient client) {
            String provider = provider(client);
            // This stub gives only the first enabled provider's fix; the fused API weighs every
            // source.
            return provider == null ? null : manager(client).getLastKnownLocation(provider);
        }

        private final Map<LocationListener, android.location.LocationListener> listening = new HashMap<>();

        /** The fixes of the provider that is on, delivered to the listener on the main looper; a listener's earlier request is replaced. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            String provider = provider(client);
            Handler main = new Handler(Looper.getMainLooper());
            android.location.LocationListener platform = listener::onLocationChanged;
            // With no provider on, this stub requests nothing and reports nothing, and it never
            // switches providers later.
            if (provider != null) {
                manager(client).requestLocationUpdates(provider, request.platform.build(), main::post, platform);
                listening.put(listener, platform);
            }
        }

        /** Ends the fixes requested for the listener. */
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform = listening.remove(listener);
            if (platform != null) manager(client).removeUpdates(platform);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getService();
    }

    /** The first location provider that is on, other than the passive one; null when none is. */
    private static String provider(GoogleApiClient client) {
        for (String provider : manager(client).getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) return provider;
        }
        return null;
    }
}
