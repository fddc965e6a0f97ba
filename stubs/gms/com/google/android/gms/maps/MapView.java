// Stands in for Google Play services (absent on these machines): same names as the real API, only
// the members this app calls, doing what the device would; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view holding one map, handed to getMapAsync's callback on the main looper. */
public class MapView extends FrameLayout {
    public final GoogleMap map = new GoogleMap();
    /** The lifecycle call it had last: "created", "resumed", "paused" or "destroyed". */
    public String state = "";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        state = "created";
    }

    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onDestroy() {
        state = "destroyed";
    }

    /** It holds no caches to free. */
    public void onLowMemory() {
    }

    /**
     * Posts the map even if onCreate was never called; the real MapView delivers no map before
     * onCreate.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
