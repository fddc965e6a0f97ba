// Stands in for Google Play services (absent on these machines): same names as the real API, only
// the members this app calls, doing what the device would; it draws nothing.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
