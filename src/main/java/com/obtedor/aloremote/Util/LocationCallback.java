/*
 * This callback receives the coordinates of the point confirmed in MapPickerDialog.
 */
package com.obtedor.aloremote.Util;

public interface LocationCallback {
    void onLocationSelected(Double lat, Double lon);
}
