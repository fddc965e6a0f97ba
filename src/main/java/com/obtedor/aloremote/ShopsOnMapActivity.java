/*
 * Shows shops as image markers on a Google map, centers the camera first on a server-supplied
 * default point and then on the device's first handled location fix, and lets the user open a
 * shop's details panel or ask the server for a shop near them. Control starts in onCreate, which
 * may request location permission and then requests the map. onMapReady stores the map, connects a
 * location client, fetches the default point, registers the map listeners and calls loadShops,
 * whose response showShopMarkers turns into markers tagged with shop ids. The info-window adapter
 * finds the ShopItem by a marker's tag and fills the details frame through showShopDetails. The
 * fused location client feeds onLocationChanged, which acts on one fix only, placing a user marker
 * and saving the coordinates that submitLocation needs before loadNearbyShops posts them.
 */
package com.obtedor.aloremote;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.aloremote.Util.DialogResultListener;
import com.obtedor.aloremote.Util.HttpGetTask;
import com.obtedor.aloremote.Util.HttpPostTask;
import com.obtedor.aloremote.Util.MessageDialog;
import com.obtedor.aloremote.Util.ResponseCallback;
import com.obtedor.aloremote.Util.ShopItem;
import com.obtedor.aloremote.Util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-ready, client connection and location listener callbacks itself, so the map
 * fragment, the GoogleApiClient and the fused location updates all call back into this one
 * instance and share its fields.
 */
public class ShopsOnMapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Raw JSON text from the last successful loadShops response. It stays null until then, and
     * onLocationChanged passes it to showShopMarkers again.
     */
    String shopsJson;
    /**
     * Shops parsed from shopsJson. The info-window adapter and the info-window click listener
     * search it by id, so they rely on showShopMarkers having run.
     */
    List<ShopItem> shopItems;
    /**
     * Shop markers currently on the map, kept so that showShopMarkers can remove them before it
     * draws again.
     */
    List<Marker> shopMarkers = new ArrayList<>();
    /**
     * Font for the details panel texts and the dialog texts. It is loaded in onCreate before any
     * dialog can be shown.
     */
    Typeface appFont;
    MapFragment mapFragment;
    GoogleMap googleMap;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    /**
     * Holds more than one kind of position. showShopMarkers writes each shop's position here, and
     * onConnected and onLocationChanged write the device position here.
     */
    LatLng userLatLng;
    /**
     * Magenta marker for the device position, replaced when onLocationChanged handles a fix.
     */
    Marker userMarker;
    MarkerOptions userMarkerOptions;
    private FrameLayout detailsFrame;
    /**
     * Compared with each incoming fix in onLocationChanged. No method here assigns them, so the
     * comparison is always against 0.0.
     */
    Double lastLatitude = 0.0;
    Double lastLongitude = 0.0;
    /**
     * Device coordinates stored on the handled fix. A value of 0.0 means none yet, which
     * submitLocation checks before loadNearbyShops sends them.
     */
    private Double userLatitude = 0.0;
    private Double userLongitude = 0.0;
    /**
     * Zoom for camera moves. It starts at 15, and the camera-idle listener overwrites it with the
     * map's current zoom.
     */
    float zoomLevel = 15;
    LatLng cameraTarget;
    /**
     * Fallback camera center for when the default-location request yields nothing usable.
     * onMapReady overwrites these with server values when it can.
     */
    Double defaultLatitude = 30.562;
    Double defaultLongitude = 49.1727;
    /**
     * Gate that lets onLocationChanged act on a single fix. It is set to false once that fix is
     * handled.
     */
    Boolean firstLocationUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because Android throws once
        // the window already has content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.map_activity);

        // Loaded before checkGpsEnabled, because that dialog applies this font to its message.
        appFont = AppUtils.getTypeface(this);

        // initViews needs the inflated layout to find the details frame and the map fragment, so
        // it runs after setContentView.
        initViews();

        checkGpsEnabled();

        setupToolbar();

    }

    /**
     * Fills the details frame from one ShopItem and wires its click targets. The info-window
     * adapter calls it each time the map asks for contents, and because setOnClickListener keeps
     * only the last listener, repeated calls replace the handlers rather than stacking them.
     */
    private void showShopDetails(final ShopItem shopItem) {

        detailsFrame.setVisibility(View.VISIBLE);

        findViewById(R.id.ln_item_shops).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShopsOnMapActivity.this,
                                ShopInfo.class);
                        // ShopInfo receives the id as a String extra under shopId, the same key
                        // loadNearbyShops uses.
                        intent.putExtra("shopId", shopItem.getId());
                        startActivity(intent);
                    }
                });


        LinearLayout commentLayout, likeLayout, dislikeLayout;

        commentLayout = findViewById(R.id.ln_comment);
        likeLayout = findViewById(R.id.ln_like);
        dislikeLayout = findViewById(R.id.ln_dis_like);

        ImageView tatilImage = findViewById(R.id.img_tatil);

        TextView likesText = findViewById(R.id.tv_likes);
        likesText.setTypeface(appFont);
        TextView dislikesText = findViewById(R.id.tv_dis_likes);
        dislikesText.setTypeface(appFont);

        TextView freePeykText = findViewById(R.id.tv_free_peyk);
        freePeykText.setTypeface(appFont);

        TextView tatilsText = findViewById(R.id.tv_tatils);
        tatilsText.setTypeface(appFont);

        TextView tatilText = findViewById(R.id.tv_tatil);
        tatilText.setTypeface(appFont);

        TextView timeLeftText = findViewById(R.id.tv_time_left);
        timeLeftText.setTypeface(appFont);

        TextView commentText = findViewById(R.id.tv_comment);
        commentText.setTypeface(appFont);

        TextView titleText = findViewById(R.id.onvan);
        titleText.setTypeface(appFont);
        // Selecting the view lets a single-line title scroll as a marquee when the layout sets
        // that ellipsize mode.
        titleText.setSelected(true);

        TextView deliverTimeText = findViewById(R.id.time_deliver);
        deliverTimeText.setTypeface(appFont);

        TextView addressText = findViewById(R.id.address);
        addressText.setTypeface(appFont);

        TextView descriptionText = findViewById(R.id.tozih);
        descriptionText.setTypeface(appFont);

        ImageView shopImage = findViewById(R.id.img);

        ImageView openCloseImage = findViewById(R.id.tv_open_close);
        ImageView infoImage = findViewById(R.id.img_shopitem_info);

        titleText.setText(shopItem.getTitle());
        // The description is always cleared here rather than filled from the item.
        descriptionText.setText("");
        deliverTimeText.setText(shopItem.getDeliveryTime());
        addressText.setText(shopItem.getAddress());

        String imgUrl = shopItem.getImage();

        // Image names of five characters or fewer count as no image. For example "a.jpg" (length
        // 5) shows the launcher icon, while "ab.jpg" is loaded from the Opitures folder under the
        // base url string.
        if (imgUrl.length() > 5) {
            Glide.with(this)
                    .load(getString(R.string.url)
                            + "Opitures/" + imgUrl)
                    .into(shopImage);
        } else {
            shopImage.setImageDrawable(ContextCompat.getDrawable(
                    this, R.mipmap.ic_launcher));
        }

        // An open status of 0 takes the closed branch: the closed GIF, and the tatil image and
        // text showing getTimeLeft. Any other value shows the open GIF and hides all four
        // closed-state views.
        if (shopItem.getOpenStatus() == 0) {

            Glide.with(this).asGif()
                    .load(R.raw.close).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(openCloseImage);

            tatilImage.setVisibility(View.VISIBLE);
            tatilText.setVisibility(View.VISIBLE);
            tatilText
                    .setText(shopItem.getTimeLeft());


            // A holiday value of 1 shows only tatilsText. Any other value builds the countdown
            // line as HTML instead.
            if (shopItem.getHoliday() == 1) {
                tatilsText.setVisibility(View.VISIBLE);
                timeLeftText.setVisibility(View.GONE);
            } else {
                tatilsText.setVisibility(View.GONE);
                timeLeftText.setVisibility(View.VISIBLE);
                // A time left of exactly "0" gives a fixed message. Any other value, for example
                // "3", is placed inside a font tag colored #FA8E03, which Html.fromHtml turns into
                // a colored span.
                timeLeftText
                        .setText(Html
                                .fromHtml(shopItem.getTimeLeft()
                                        .equals("0") ? "از از دقایقی دیگر سفارش میپذیرد"
                                        : "از <font color='#FA8E03'>"
                                        + shopItem.getTimeLeft()
                                        + " ساعت </font> دیگر سفارش میپذیرد"));
            }
        } else {

            Glide.with(this).asGif()
                    .load(R.raw.open).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(openCloseImage);

            tatilImage.setVisibility(View.GONE);
            tatilText.setVisibility(View.GONE);
            tatilsText.setVisibility(View.GONE);
            timeLeftText.setVisibility(View.GONE);

        }

        // The info icon opens a MessageDialog holding the shop's info text, and only result 1
        // dismisses it in this listener.
        infoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final MessageDialog dialog = new MessageDialog(
                        ShopsOnMapActivity.this, "", shopItem.getInfo());

                dialog.setType(MessageDialog.TYPE_INFO);
                dialog.setResultListener(new DialogResultListener() {

                    @Override
                    public void onResult(int result) {
                        if (result == 1) {
                            dialog.dismiss();
                        }

                    }
                });

                dialog.show();
            }
        });

        // Each count is joined with an empty string so that setText receives text; setText with a
        // bare int would treat it as a resource id.
        commentText.setText(shopItem.getCommentCount() + "");

        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Comments gets three extras: a fixed admins value, the id as an int and the title
                // under onvan. An id that is not a decimal integer makes parseInt throw
                // NumberFormatException inside this click.
                Intent intentcom = new Intent(ShopsOnMapActivity.this,
                        Comments.class);
                intentcom.putExtra("admins", "admin");
                intentcom.putExtra("id",
                        Integer.parseInt(shopItem.getId()));
                intentcom.putExtra("onvan", shopItem.getTitle());
                startActivity(intentcom);

            }
        });

        likesText.setText(shopItem.getLikes() + "");
        dislikesText.setText(shopItem.getDislikes() + "");

        // Like and dislike pass the action words "like" and "disLike" to sendLikeDislike. The
        // counts shown on screen are not refreshed afterward.
        likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendLikeDislike(shopItem.getId(), "like");

            }
        });

        dislikeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendLikeDislike(shopItem.getId(), "disLike");

            }
        });

        freePeykText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppUtils.showFreeDeliveryInfo(ShopsOnMapActivity.this, shopItem.getId());

            }
        });
    }

    /**
     * Sends a like or dislike for a shop as a GET request. When the stored user id is "0", only a
     * toast is shown and nothing is sent.
     */
    private void sendLikeDislike(String shopId, String action) {

        if (AppUtils.getUserId(ShopsOnMapActivity.this).equals("0")) {

            ToastUtil
                    .show(this,
                            "تنها کاربران عضو میتوانند عملیات را انجام دهند");
        } else {

            // n is a random ten-digit number. Math.random() in [0,1) is multiplied by 9000000000,
            // floored and shifted by 1000000000, so 0.25 gives 2250000000 + 1000000000 =
            // 3250000000, and the range is 1000000000 to 9999999999.
            long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
            HttpGetTask async = new HttpGetTask(
                    new ResponseCallback() {

                        @Override
                        public void onResponse(String response) {

                            // A response of "errordade" gives a connection toast. A response
                            // containing "#err" has that marker removed and the rest shown, so
                            // "#errLimit" shows "Limit". Any other response is ignored.
                            if (response.equals("errordade")) {

                                ToastUtil.show(ShopsOnMapActivity.this,
                                        "اتصال اینترنت را بررسی کنید");

                            } else if (response.contains("#err")) {
                                response = response.replace("#err", "");
                                ToastUtil.show(ShopsOnMapActivity.this,
                                        response);
                            }

                        }
                    }, false, ShopsOnMapActivity.this, "");
            // The base url string, the random n, the user id, the action word and the shop id are
            // concatenated straight into the query string.
            String url = getString(R.string.url)
                    + "/getLikeDislike.php?n=" + n + "&uid="
                    + AppUtils.getUserId(ShopsOnMapActivity.this)
                    + "&what=" + action + "&id=" + shopId;

            async.execute(url);
        }

    }

    /**
     * Rebuilds every shop marker. A non-null argument is parsed into shopItems, a null one reuses
     * the earlier list, and if no list exists yet nothing is drawn.
     */
    private void showShopMarkers(String shopsJson) {

        if (shopsJson != null) {
            shopItems = AppUtils.parseShops(shopsJson);
        }

        if (shopItems != null) {

            // Markers from an earlier call are removed first, so a redraw does not stack copies.
            for (Marker marker : shopMarkers) {
                marker.remove();
            }
            shopMarkers.clear();

            for (int i = 0; i < shopItems.size(); i++) {

                final ShopItem shopItem = shopItems.get(i);

                // The position comes from the item's lat and lon strings. Double.parseDouble
                // throws on a non-numeric value, and since this is outside the try below, the
                // exception leaves the method with the markers already added in this pass still on
                // the map.
                userLatLng = new LatLng(Double.parseDouble(shopItem
                        .getLat()), Double.parseDouble(shopItem.getLon()));

                final MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(userLatLng);

                markerOptions.title(shopItem.getTitle());

                // The shop id is passed to the new marker. The info-window and click handlers in
                // the map callback compare a marker's getTag() string against getId(). The marker
                // is added before the image request, so an image that loads later still becomes
                // its icon.
                final Marker marker = googleMap.addMarker(markerOptions);
                marker.setTag(shopItem.getId());
                shopMarkers.add(marker);

                // The try only covers building and starting the image request. Any exception there
                // falls back to a green default marker.
                try {
                    RequestBuilder<Bitmap> requestBuilder = Glide
                            .with(this).asBitmap();

                    requestBuilder.load(getString(R.string.url)
                            + "Opitures/" + shopItem.getImage());
                    // into starts the request and returns at once. The result arrives later on the
                    // target, so a failed download never reaches the catch below and leaves the
                    // map's default icon on the marker.
                    requestBuilder
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource,
                                               Transition<? super Bitmap> transition) {

                                    // Each downloaded image is scaled to exactly 120 by 120
                                    // pixels, without filtering, so a 300 by 150 photo is squashed
                                    // rather than cropped.
                                    Bitmap photo = Bitmap.createScaledBitmap(resource, 120, 120, false);

                                    marker.setIcon(BitmapDescriptorFactory
                                            .fromBitmap(photo));

                                }

                                // Nothing happens when Glide clears the target, so the marker
                                // keeps the icon it already has.
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });

                } catch (Exception e) {
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                }

            }
        }
    }

    /**
     * Looks up the details frame and, on Android 6.0 and later, asks for location permission when
     * neither coarse nor fine access is granted. It then requests the map without waiting for the
     * answer.
     */
    private void initViews() {
        detailsFrame = findViewById(R.id.fm_item_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Only fine location is requested, with request code 1. onRequestPermissionsResult
                // matches that code and, on a grant, requests the map again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
        initMapFragment();
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.appbar));
        AppUtils appUtils = new AppUtils(this);
        appUtils.setTitle("فروشگاه های اطراف من");
        appUtils.showBackButton();
        appUtils.setupMenu();
    }

    /**
     * Uses the framework fragment manager, not the support one, so the layout's map fragment must
     * be the framework MapFragment or the cast throws. getMapAsync later calls onMapReady on this
     * activity.
     */
    private void initMapFragment() {

        mapFragment = ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map));

        mapFragment.getMapAsync(this);
    }

    /**
     * Posts the stored device coordinates as a form-encoded query to getShops.php and acts on a
     * single shop id in the JSON reply.
     */
    private void loadNearbyShops() {

        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        // Uri.Builder encodes the pair, so userLatitude 30.5 and userLongitude 49.2 give the body
        // lat=30.5&lon=49.2.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("lat", String.valueOf(userLatitude))
                .appendQueryParameter("lon", String.valueOf(userLongitude));
        String query = builder.build().getEncodedQuery();

        HttpPostTask async = new HttpPostTask(
                new ResponseCallback() {

                    @Override
                    public void onResponse(
                            String response) {

                        if (response.equals("errordade")) {

                            ToastUtil
                                    .show(getApplicationContext(),
                                            "اتصال اینترنت را بررسی کنید");

                        } else {

                            JSONObject json = null;
                            try {
                                json = new JSONObject(
                                        response);

                                String shopId = json
                                        .optString("id");
                                String err = json
                                        .optString("err");

                                // An err text longer than five characters wins over the id and is
                                // shown in an alert with its message right-aligned in appFont.
                                // Shorter err values, including the empty string that optString
                                // returns for a missing key, fall through to the id check.
                                if (err.length() > 5) {

                                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
                                            ShopsOnMapActivity.this);

                                    dlgAlert.setMessage(err);
                                    dlgAlert.setPositiveButton("تایید",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    dialog.dismiss();
                                                }
                                            });

                                    AlertDialog alert = dlgAlert
                                            .show();
                                    TextView messageText = alert
                                            .findViewById(android.R.id.message);
                                    messageText
                                            .setGravity(Gravity.RIGHT);
                                    messageText
                                            .setTypeface(appFont);

                                    Button btn1 = alert
                                            .findViewById(android.R.id.button1);
                                    btn1.setTypeface(appFont);

                                    Button btn2 = alert
                                            .findViewById(android.R.id.button2);
                                    btn2.setTypeface(appFont);
                                } else {

                                    // An empty id with no error means nothing was found nearby. A
                                    // non-empty id opens that shop's info.
                                    if (shopId.length() <= 0) {
                                        ToastUtil
                                                .show(ShopsOnMapActivity.this,
                                                        "فروشگاهی در نزدیکی شما پیدا نشد");
                                    } else {
                                        Intent intent = new Intent(ShopsOnMapActivity.this,
                                                ShopInfo.class);
                                        intent.putExtra("shopId", shopId);
                                        startActivity(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not a JSON object lands here and shows a generic
                                // error toast.
                                e.printStackTrace();
                                ToastUtil.show(ShopsOnMapActivity.this,
                                        "اشکالی پیش آمده است");
                            }

                        }

                    }
                }, true, ShopsOnMapActivity.this, "", query);
        String url = getString(R.string.url)
                + "/sellers/getShops.php?n=" + n;
        async.execute(url);

    }

    /**
     * Fetches the full shop list with mapAct=true. On success it keeps the raw text in shopsJson
     * and draws the markers. "errordade" only shows a toast and leaves any existing markers in
     * place.
     */
    private void loadShops() {

        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask async = new HttpGetTask(
                new ResponseCallback() {

                    @Override
                    public void onResponse(String response) {

                        if (response.equals("errordade")) {

                            ToastUtil
                                    .show(getApplicationContext(),
                                            "اشکالی پیش آمده است");
                        } else {
                            shopsJson = response;
                            showShopMarkers(shopsJson);

                        }

                    }
                }, true, ShopsOnMapActivity.this, "");

        String url = getString(R.string.url)
                + "/sellers/getShops.php?n=" + n + "&mapAct=true";

        async.execute(url);
    }

    /**
     * Asks the user to turn location on only when the GPS provider is off; other providers are not
     * checked. Any exception inside is printed and the activity carries on.
     */
    private void checkGpsEnabled() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(
                    LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder
                        .setMessage("لوکیشن خاموش است. آیا میخواهید روشن کنید؟");
                dialogBuilder.setPositiveButton("بله",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                 int id) {
                                dialog.cancel();

                                // The GPS state is read again on Yes, so the settings screen opens
                                // only if location is still off at that moment.
                                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                if (!gps_enabled) {
                                    startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }

                            }
                        });
                dialogBuilder.setNegativeButton("خیر",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                 int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = dialogBuilder.show();
                TextView messageText = alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.RIGHT);
                messageText.setTypeface(appFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Suspension and failure are ignored, so no location arrives until the client connects again,
     * for example from onStart.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap map) {

        // googleMap must be stored before the client connects, because the connection callback onConnected()
        // registers a listener on googleMap.
        googleMap = map;

        // A new client is built and connected every time the map becomes ready, and
        // initMapFragment can run twice (once from onCreate, once after a permission grant), so
        // an earlier client is disconnected first.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        buildApiClient();
        googleApiClient.connect();
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask async = new HttpGetTask(
                new ResponseCallback() {

                    @Override
                    public void onResponse(String response) {

                        // Only a response other than "errordade" goes on. Otherwise the camera
                        // stays where it is and none of the listeners below are registered.
                        if (!response.equals("errordade")) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Server values are used only when the lat text is longer than
                                // three characters, so "30.5" is used while "0" or an empty string
                                // keeps the defaults. Bad JSON and parse errors are swallowed; if
                                // lat parses and lon does not, only the latitude changes.
                                if (jsonObject.optString("lat").length() > 3) {
                                    defaultLatitude = Double.parseDouble(jsonObject.optString("lat"));
                                    defaultLongitude = Double.parseDouble(jsonObject.optString("lon"));
                                }

                            } catch (Exception ignored) {

                            }

                            if (googleMap != null) {
                                LatLng defaultLatLng = new LatLng(
                                        defaultLatitude,
                                        defaultLongitude);
                                // The camera jumps without animation to the default point at
                                // zoomLevel, which is 15 unless a camera-idle event has already
                                // updated it.
                                googleMap
                                        .moveCamera(CameraUpdateFactory
                                                .newLatLngZoom(defaultLatLng,
                                                        zoomLevel));

                                // Records the zoom after each camera movement, so the later
                                // moveCamera in onLocationChanged keeps whatever zoom the user
                                // chose.
                                googleMap
                                        .setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

                                            @Override
                                            public void onCameraIdle() {
                                                CameraPosition cameraPosition = googleMap
                                                        .getCameraPosition();

                                                zoomLevel = cameraPosition.zoom;
                                                cameraTarget = googleMap
                                                        .getCameraPosition().target;
                                            }
                                        });

                                // Requested only after the map has been stored, because
                                // showShopMarkers adds markers to googleMap.
                                loadShops();

                                googleMap
                                        .setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                                            @Override
                                            public void onMapClick(
                                                    LatLng point) {
                                                // Tapping an empty part of the map hides the details
                                                // panel.
                                                detailsFrame.setVisibility(View.GONE);

                                            }
                                        });

                                googleMap
                                        .setOnMarkerClickListener(
                                                new GoogleMap.OnMarkerClickListener() {

                                                    @Override
                                                    public boolean onMarkerClick(
                                                            Marker marker) {
                                                        try {
                                                            if (marker
                                                                    .getTag() != null) {
                                                                if (marker
                                                                        .getTag()
                                                                        .toString() != null) {
                                                                    marker.showInfoWindow();

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Returning false keeps the map's default handling
                                                        // as well, which centers on the marker and opens its
                                                        // info window.
                                                        return false;
                                                    }
                                                });

                                googleMap
                                        .setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                            @Override
                                            public View getInfoWindow(Marker marker) {
                                                // Returning null here makes the map draw its default
                                                // frame around whatever getInfoContents supplies.
                                                return null;
                                            }

                                            // Returning null makes the map use its default
                                            // contents. The method is used for its side effect of
                                            // filling the details panel through showShopDetails
                                            // when a tagged marker opens its window.
                                            @Override
                                            public View getInfoContents(Marker marker) {

                                                if (marker
                                                        .getTag() != null) {
                                                    if (marker
                                                            .getTag()
                                                            .toString() != null) {

                                                        String shopId = marker
                                                                .getTag()
                                                                .toString();

                                                        ShopItem shopItem = null;
                                                        // shopItems is filled by showShopMarkers. The loop
                                                        // stops at the first shop whose id equals the
                                                        // marker's getTag() string.
                                                        for (int i = 0; i < shopItems
                                                                .size(); i++) {
                                                            if (shopItems
                                                                    .get(i)
                                                                    .getId()
                                                                    .equals(shopId)) {

                                                                shopItem = shopItems
                                                                        .get(i);

                                                                showShopDetails(shopItem);
                                                                break;
                                                            }

                                                        }

                                                    }
                                                }

                                                return null;
                                            }
                                        });

                                googleMap
                                        .setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                            @Override
                                            public void onInfoWindowClick(Marker marker) {

                                                String shopId = marker
                                                        .getTag()
                                                        .toString();

                                                ShopItem shopItem = null;

                                                for (int i = 0; i < shopItems
                                                        .size(); i++) {
                                                    if (shopItems.get(i)
                                                            .getId()
                                                            .equals(shopId)) {

                                                        shopItem = shopItems
                                                                .get(i);

                                                        break;
                                                    }

                                                }
                                            }
                                        });

                            }

                            // The my-location layer is enabled only with fine or coarse
                            // permission, since setMyLocationEnabled throws SecurityException
                            // without it.
                            if (ContextCompat.checkSelfPermission(ShopsOnMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ShopsOnMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                googleMap.setMyLocationEnabled(true);
                            }

                        }

                    }
                }, false, ShopsOnMapActivity.this, "");

        String url = getString(R.string.url)
                + "/getDefLocation.php?n=" + n;
        async.execute(url);

    }

    /**
     * Runs when the location client connects. It reads the last known fix and subscribes this
     * activity to updates every second with balanced accuracy and a 0.1 m minimum move.
     */
    @Override
    public void onConnected(Bundle connectionHint) {


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission the method returns before subscribing, and also
            // before the my-location button listener below is set.
            return;
        } else {

            Location location = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            // When there is no cached fix, requestLocationUpdates subscribes with the same
            // settings.
            if (location != null) {
                double currentLatitude = location.getLatitude();
                double currentLongitude = location.getLongitude();

                userLatLng = new LatLng(currentLatitude,
                        currentLongitude);

                locationRequest = new LocationRequest();
                locationRequest.setInterval(1000L);
                locationRequest.setFastestInterval(1000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                locationRequest.setSmallestDisplacement(0.1F);

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                        locationRequest, this);

            } else {
                requestLocationUpdates();
            }

        }


        // The my-location button checks GPS again and returns false, so the map still moves the
        // camera to the device location.
        googleMap
                .setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                    @Override
                    public boolean onMyLocationButtonClick() {

                        checkGpsEnabled();

                        return false;
                    }
                });

    }



    /**
     * Handles only the first fix whose latitude and longitude both differ from lastLatitude and
     * lastLongitude. firstLocationUpdate turns false inside, so later fixes change nothing.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Both tests must pass, so a fix at latitude 0.0 or longitude 0.0 is skipped while those
        // fields hold 0.0.
        if (lastLatitude.doubleValue() != location.getLatitude()) {
            if (lastLongitude.doubleValue() != location
                    .getLongitude()) {
                if (firstLocationUpdate) {

                    // shopsJson may still be null if loadShops has not answered. In that case any
                    // earlier shopItems are redrawn, or nothing if there are none.
                    showShopMarkers(shopsJson);
                    if (userMarker != null) {
                        userMarker.remove();
                    }

                    userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(userLatLng);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

                    userMarker = googleMap.addMarker(markerOptions);


                    googleMap
                            .moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(userLatLng, zoomLevel));

                    firstLocationUpdate = false;

                    if (userMarkerOptions != null) {
                        googleMap.addMarker(
                                userMarkerOptions);
                    }

                    // These are the values that submitLocation tests and that loadNearbyShops
                    // sends.
                    userLatitude = location.getLatitude();
                    userLongitude = location.getLongitude();

                }
            }
        }

    }

    /**
     * Only request code 1 is handled. The first result belongs to the fine location permission
     * requested in initViews.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Requesting the map again reruns onMapReady, which disconnects the old client
                    // and builds a new one that can now read the location.
                    initMapFragment();
                } else {
                    ToastUtil.show(this, "دسترسی به جی پی اس غیرفعال است");
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects the client that onStop disconnected, so location updates resume.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnecting ends the fused location updates tied to this client while the activity is
     * stopped; onStart connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Creates a client for the fused location API with this activity as the connection and failure
     * listener. The caller must call connect.
     */
    @SuppressWarnings("deprecation")
    protected synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Uses the same one-second, balanced, 0.1 m settings as onConnected, built in one chain. Any
     * exception is printed and ignored.
     */
    protected void requestLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    new LocationRequest().setInterval(1000L).setFastestInterval(1000L)
                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setSmallestDisplacement(0.1F), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device position only after a fix has been stored. userLatitude is unboxed and
     * compared with 0, so before the first handled fix a toast is shown instead.
     */
    public void submitLocation(View v) {

        if (userLatitude == 0) {

            ToastUtil.show(this, "موقعیت خود را مشخص کنید");
        } else {
            loadNearbyShops();
        }

    }

}
