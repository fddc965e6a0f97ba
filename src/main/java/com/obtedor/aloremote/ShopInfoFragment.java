/*
 * Shows one shop's name, address, phone and map location, fetched from the server by the shop id
 * in the fragment arguments. onCreateView inflates the layout, then onActivityCreated stores the
 * activity, reads shopId and calls initMapAndFetch, which needs both rootView and shopId set. The
 * response fills three text views and, if it has a usable latitude, puts a marker on the MapView;
 * otherwise the map is hidden. The fragment's resume, pause, destroy and low-memory callbacks each
 * forward to mapView.
 */
package com.obtedor.aloremote;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.aloremote.Util.HttpGetTask;
import com.obtedor.aloremote.Util.ResponseCallback;
import com.obtedor.aloremote.Util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoFragment extends Fragment {
    private View rootView;
    private GoogleMap googleMap;
    MapView mapView;
    /**
     * They start empty, so if the response fails to parse, the length check in the callback fails
     * and the map is hidden.
     */
    String lat="";
    String lon="";
    private Activity activity;
    private String shopId;


    /**
     * rootView must already be inflated. MapView gets its lifecycle calls forwarded by hand, here
     * and in the fragment's own lifecycle methods, because it does not follow the fragment on its
     * own.
     */
    private void initMapAndFetch(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // Failures here are only logged; the request below is still sent.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Math.random() * 9E9 floored lies between 0 and 8,999,999,999. Adding 1,000,000,000 gives
        // a ten-digit value from 1,000,000,000 to 9,999,999,999, sent as the n query parameter
        // next to id.
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        new HttpGetTask(new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // The literal errordade marks a failed request: a toast is shown and the map
                // hidden, while the text views keep their inflated content.
                if (result.equals("errordade")) {
                    ToastUtil.show(activity, "اتصال اینترنت را بررسی کنید");
                    mapView.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // optString returns an empty string for a missing key, so lat and lon are
                        // not null after this.
                        lat=jobj.optString("lat");
                        lon=jobj.optString("lon");

                        ((TextView)rootView.findViewById(R.id.tv_shopinfo_name)).setText("  " + jobj.optString("forushgah_name"));
                        ((TextView)rootView.findViewById(R.id.tv_shopinfo_address)).setText("  " +jobj.optString("address"));
                        ((TextView)rootView.findViewById(R.id.tv_shopinfo_phone)).setText("  " +jobj.optString("tel"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // More than three characters counts as a real coordinate; 35.71 passes, while
                    // an empty value hides the map. lon gets no check of its own.
                    if(lat!=null && lat.length()>3){
                        mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap mMap) {
                                googleMap = mMap;

                                LatLng shopLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                googleMap.addMarker(new MarkerOptions().position(shopLatLng).title(""));
                                // For zooming automatically to the location of the marker
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLatLng, 17));
                                // The camera first jumps to zoom 17 on the marker and then
                                // animates out to zoom 12, so the view settles at 12.
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(shopLatLng).zoom(12).build();
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            }
                        });
                    }else{
                        mapView.setVisibility(View.GONE);
                    }

                }
            }
        }, false, activity, "").execute(getString(R.string.url) + "/getAdminInfo.php?n=" + n + "&id=" + shopId);

        // These let the map take touch and focus itself rather than copying its parent's pressed
        // state.
        mapView.setClickable(true);
        mapView.setFocusable(true);
        mapView.setDuplicateParentStateEnabled(false);


    }
    private void readShopId() {
        // Throws if the fragment has no arguments bundle; shopId is null when the key is absent.
        shopId = getArguments().getString("shopId");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_shopinfo, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Must run before initMapAndFetch, whose request URL embeds shopId.
        readShopId();
        initMapAndFetch(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is assigned in onActivityCreated, which runs before onResume, so it is set by
        // this point.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
