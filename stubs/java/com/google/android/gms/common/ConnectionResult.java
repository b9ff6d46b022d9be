// Stand-in for Google Play services' ConnectionResult (Play services are not on this host): why a connect failed; see README.
package com.google.android.gms.common;

/**
 * This stub carries no error code or resolution, unlike Play services' ConnectionResult.
 */
public class ConnectionResult {
}
