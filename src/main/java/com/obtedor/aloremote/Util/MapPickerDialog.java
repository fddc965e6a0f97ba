/*
 * MapPickerDialog keeps at most one marker: each tap on the map replaces it, and the OK button
 * reports the marker's position and then dismisses the dialog. The tap listener is attached only
 * after the map loads asynchronously, so taps made before then place nothing.
 */
package com.obtedor.aloremote.Util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.aloremote.R;

/**
 * Shows a map as soon as it is made: the user taps a point, then confirms it, and the callback
 * gets its latitude and longitude.
 */
public class MapPickerDialog extends Dialog {
    /**
     * This holds the single current pick, or null until the first tap on the map.
     */
    private Marker picked;

    public MapPickerDialog(final LocationCallback callback, Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_map_picker);
        MapView mapView = findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded before it draws. Here onCreate and onResume
        // are each sent only once, at construction.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        // Removing the old marker first keeps a single pick. For example, tapping
                        // latitude 30.1 and then 30.2 reports 30.2.
                        if (picked != null) {
                            picked.remove();
                        }
                        picked = map.addMarker(new MarkerOptions().position(point));
                    }
                });
            }
        });
        findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pick, the button does nothing and the dialog stays open.
                if (picked != null) {
                    callback.onLocationSelected(picked.getPosition().latitude, picked.getPosition().longitude);
                    dismiss();
                }
            }
        });
        // Constructing the dialog is enough to show it; callers need not call show.
        show();
    }
}
