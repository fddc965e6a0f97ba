/*
 * Shows a shop registration form, fills its shop-type spinner from the server, and posts the
 * completed form back. onCreate wires the views and then starts a GET for the categories, which
 * fills the spinner and the parallel categoryIds list. The map dialog's callback stores the chosen
 * coordinates in latitude and longitude. The submit button runs validateAndSubmit, which checks
 * the fields in a fixed order and calls submitRegistration only when every check passes.
 * submitRegistration builds a percent-encoded query from the fields and reacts to the server's
 * reply string.
 */
package com.obtedor.aloremote;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.obtedor.aloremote.Util.HttpGetTask;
import com.obtedor.aloremote.Util.HttpPostTask;
import com.obtedor.aloremote.Util.LocationCallback;
import com.obtedor.aloremote.Util.SpinnerAdapter;
import com.obtedor.aloremote.Util.ToastUtil;
import com.obtedor.aloremote.Util.ResponseCallback;
import com.obtedor.aloremote.Util.MapPickerDialog;
import com.obtedor.aloremote.Util.MessageDialog;
import com.obtedor.aloremote.Util.DialogResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SabtForushgah extends AppCompatActivity {
        Spinner typeSpinner;
        /**
         * Server ids for the spinner entries, kept index-aligned with the spinner. Index 0 holds
         * an empty string matching the placeholder entry, so spinner position p always maps to
         * categoryIds.get(p).
         */
        private ArrayList<String> categoryIds;
        Typeface typeface;
        /**
         * Stays 0.0 until the map dialog reports a location, so a form submitted without using the
         * map sends lat=0.0 and lon=0.0.
         */
        double latitude = 0.0;
        double longitude = 0.0;
        EditText namefamilInput;
        EditText nameInput;
        EditText shahrInput;
        EditText addressInput;
        EditText telInput;
        EditText tozihatInput;
        TextInputLayout nameLayout;
        TextInputLayout namefamilLayout;
        TextInputLayout shahrLayout;
        TextInputLayout addressLayout;
        TextInputLayout telLayout;
        TextInputLayout tozihatLayout;
        Button submitButton;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.act_sabt_forusghah);

                // The views must be bound before loadCategories, because its response callback
                // writes into typeSpinner.
                initViews();
                loadCategories();
        }

        /**
         * categoryIds is created here, before any category request is sent. It must exist before
         * the response callback appends to it.
         */
        private void initViews() {
                categoryIds = new ArrayList<>();
                typeface = AppUtils.getTypeface(this);

                // Map click
                findViewById(R.id.bt_sabtforushgah_choose_location_on_map).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The dialog hands the picked coordinates back through
                                // LocationCallback. Nothing changes unless a location is selected.
                                new MapPickerDialog(new LocationCallback() {
                                        @Override
                                        public void onLocationSelected(Double lat, Double lon) {
                                                // The Double arguments are auto-unboxed into the
                                                // primitive fields, so a null lat or lon would throw
                                                // here.
                                                latitude = lat;
                                                longitude = lon;
                                                ToastUtil.show(SabtForushgah.this, "موقعیت با موفقیت ثبت شد");
                                        }
                                }, SabtForushgah.this);
                        }
                });

                namefamilInput = findViewById(R.id.et_namefamil);
                nameInput = findViewById(R.id.et_name);
                shahrInput = findViewById(R.id.et_shahr);
                addressInput = findViewById(R.id.et_address);
                telInput = findViewById(R.id.et_tel);
                tozihatInput = findViewById(R.id.et_tozihat);

                namefamilLayout=findViewById(R.id.ln_namefamil);
                nameLayout=findViewById(R.id.ln_name);
                shahrLayout=findViewById(R.id.ln_shahr);
                addressLayout=findViewById(R.id.ln_address);
                telLayout=findViewById(R.id.ln_tel);
                tozihatLayout=findViewById(R.id.ln_tozihat);

                submitButton = findViewById(R.id.bt_submit);
                typeSpinner = findViewById(R.id.noe);

                // Typeface
                namefamilInput.setTypeface(typeface);
                nameInput.setTypeface(typeface);
                shahrInput.setTypeface(typeface);
                addressInput.setTypeface(typeface);
                telInput.setTypeface(typeface);
                tozihatInput.setTypeface(typeface);

                namefamilLayout.setTypeface(typeface);
                nameLayout.setTypeface(typeface);
                shahrLayout.setTypeface(typeface);
                addressLayout.setTypeface(typeface);
                telLayout.setTypeface(typeface);
                tozihatLayout.setTypeface(typeface);

                submitButton.setTypeface(typeface);

                // Submit button click
                submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                validateAndSubmit();
                        }
                });

        }

        /**
         * Requests the main categories and, on success, replaces the spinner's adapter with a
         * placeholder entry followed by one entry per category.
         */
        private void loadCategories() {
                // Produces a 10-digit number from 1000000000 to 9999999999. For example,
                // Math.random() = 0.5 gives floor(4500000000) + 1000000000 = 5500000000. It is
                // appended as n so each request URL differs.
                long rand = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
                HttpGetTask task = new HttpGetTask(new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                                // The task reports a failed request as the literal string
                                // "errordade". That case shows a connection toast and leaves the
                                // spinner untouched.
                                if (response.equals("errordade")) {
                                        ToastUtil.show(getApplicationContext(),"اتصال به اینترنت را بررسی کنید");
                                } else {
                                        try {
                                                JSONObject obj = new JSONObject(response);
                                                JSONArray data = obj.optJSONArray("contacts");
                                                // If the JSON has no "contacts" array, the spinner
                                                // keeps no adapter. Validation then rejects the
                                                // form, because getSelectedItemPosition returns -1.
                                                if (data != null) {
                                                        String[] cats = new String[data.length() + 1];
                                                        cats[0] = "نوع فروشگاه";
                                                        // This empty id pairs with cats[0]. For example, two
                                                        // categories give cats of length 3 and categoryIds
                                                        // ["", id0, id1], so picking position 2 sends id1.
                                                        categoryIds.add("");

                                                        // optString returns an empty string for a missing
                                                        // name or id, so a malformed entry still keeps both
                                                        // arrays the same length.
                                                        for (int i = 0; i < data.length(); i++) {
                                                                JSONObject cat = data.optJSONObject(i);
                                                                cats[i + 1] = cat.optString("name");
                                                                categoryIds.add(cat.optString("id"));
                                                        }

                                                        SpinnerAdapter adapter = new SpinnerAdapter(
                                                                SabtForushgah.this,
                                                                R.layout.simple_spinner,
                                                                cats
                                                        );
                                                        typeSpinner.setAdapter(adapter);
                                                }
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                                ToastUtil.show(getApplicationContext(), "اشکالی پیش آمده است");
                                        }
                                }
                        }
                }, false, this, "");

                // The category endpoint lives under the base URL held in the url string resource.
                task.execute(getString(R.string.url) + "/getMainCats.php?n=" + rand);
        }

        /**
         * Checks the fields top to bottom and stops at the first failure. That field gets an error
         * message and focus, and nothing is sent.
         */
        private void validateAndSubmit() {
                // Clears every previous error first, so only the current first failure is shown.
                namefamilLayout.setErrorEnabled(false);
                nameLayout.setErrorEnabled(false);
                shahrLayout.setErrorEnabled(false);
                addressLayout.setErrorEnabled(false);
                telLayout.setErrorEnabled(false);
                tozihatLayout.setErrorEnabled(false);

                if (TextUtils.isEmpty(namefamilInput.getText().toString())) {
                       namefamilLayout.setError(getString(R.string.enter_correclty));
                        namefamilInput.requestFocus();
                } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
                        nameLayout.setError(getString(R.string.enter_correclty));
                        nameInput.requestFocus();
                } else if (TextUtils.isEmpty(shahrInput.getText().toString())) {
                       shahrLayout.setError(getString(R.string.enter_correclty));
                        shahrInput.requestFocus();
                } else if (TextUtils.isEmpty(addressInput.getText().toString())) {
                       addressLayout.setError(getString(R.string.enter_correclty));
                        addressInput.requestFocus();
                } else if (telInput.getText().toString().length()!= 11) {
                       telLayout.setError("شماره موبایل 11 رقمی وارد کنید");
                        telInput.requestFocus();
                }
                else if (!telInput.getText().toString().substring(0,2).equals("09")) {
                       telLayout.setError("شماره موبایل صحیح وارد کنید");
                        telInput.requestFocus();
                }
                // No selection (or categories not loaded) counts as no shop type chosen
                else if (typeSpinner.getSelectedItemPosition() <= 0) {
                        ToastUtil.show(this, "نوع فروشگاه را مشخص کنید");
                } else if (TextUtils.isEmpty(tozihatInput.getText().toString())) {
                       tozihatLayout.setError(getString(R.string.enter_correclty));
                        tozihatInput.requestFocus();
                } else {
                        // Every field is non-empty at this point, the number is 11 characters
                        // starting with "09", and the spinner position is at least 1.
                        submitRegistration();
                
                                        }
        }

        /**
         * Sends the form as URL-encoded key/value pairs. Every earlier check must have passed,
         * because the category lookup reads the current spinner position.
         */
        private void submitRegistration() {
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("namefamil", namefamilInput.getText().toString())
                                .appendQueryParameter("name", nameInput.getText().toString())
                        .appendQueryParameter("catId", categoryIds.get(typeSpinner.getSelectedItemPosition()))
                        .appendQueryParameter("shahr", shahrInput.getText().toString())
                        .appendQueryParameter("address", addressInput.getText().toString())
                        .appendQueryParameter("tel", telInput.getText().toString())
                        .appendQueryParameter("noe", typeSpinner.getSelectedItem().toString())
                        .appendQueryParameter("lat", String.valueOf(latitude))
                        .appendQueryParameter("lon", String.valueOf(longitude))
                        .appendQueryParameter("tozihat", tozihatInput.getText().toString());

                // Because the builder holds only query parameters, the encoded query is a
                // percent-encoded "namefamil=...&name=..." string. It is passed to the POST task
                // rather than appended to the URL.
                String query = builder.build().getEncodedQuery();

                HttpPostTask task = new HttpPostTask(new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                                // The reply is matched in order. "errordade" and "err" show
                                // different toasts, "ok" shows the confirmation dialog, and a
                                // reply containing "@@" is shown with the markers removed. Any
                                // other reply produces no visible result.
                                if (response.equals("errordade")) {
                                        ToastUtil.show(getApplicationContext(), "اشکالی پیش آمده است");
                                } else if (response.equals("ok")) {
                                        MessageDialog dialog = new MessageDialog(
                                                SabtForushgah.this,
                                                "",
                                                "همکار گرامی درخواست شما ثبت گردید و پس از بررسی، حداکثر تا 48 ساعت آینده با شما تماس گرفته خواهد شد."
                                        );
                                        dialog.setType(MessageDialog.TYPE_MESSAGE);
                                        dialog.setResultListener(new DialogResultListener() {
                                                @Override
                                                public void onResult(int which) {
                                                        // Only result 1 dismisses the dialog and opens Home.
                                                        // Any other result leaves the dialog as it is.
                                                        if (which == 1) {
                                                                dialog.dismiss();
                                                                // Home is started without finishing this activity,
                                                                // so this form stays on the back stack behind it.
                                                                startActivity(new Intent(SabtForushgah.this, Home.class));
                                                        }
                                                }
                                        });
                                        dialog.show();
                                } else if (response.equals("err")) {
                                        ToastUtil.show(SabtForushgah.this,getString( R.string.problem));
                                } else if (response.contains("@@")) {
                                        ToastUtil.show(SabtForushgah.this, response.replace("@@", ""));
                                }
                        }
                }, true, this, "", query);

                // The POST goes to a fixed endpoint under the same base URL as the category
                // request.
                task.execute(getString(R.string.url) + "/getSabtForushgah.php");
        }
}
