// Stands in for Google Play services (absent on these machines): same names as the real API, only
// the members this app calls, doing what the device would; it draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private Object tag;
    public BitmapDescriptor icon;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.markers.remove(this);
    }

    /** Asks the map's InfoWindowAdapter for the window, else for its contents. */
    public void showInfoWindow() {
        // Draws nothing; with no adapter, or null from both calls, the real map shows its default
        // title window.
        if (map.infoWindowAdapter != null && map.infoWindowAdapter.getInfoWindow(this) == null) {
            map.infoWindowAdapter.getInfoContents(this);
        }
    }
}
