// Stands in for Google Play services (absent on these machines): same names as the real API, only
// the members this app calls, doing what the device would; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Nothing to load: the stand-in needs no native map renderer. */
    public static int initialize(Context context) {
        // Always returns 0, ConnectionResult.SUCCESS, whatever the context.
        return 0;
    }
}
