// Stands in for Google Play services (absent on these machines): same names as the real API, only
// the members this app calls, doing what the device would; it draws nothing.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
