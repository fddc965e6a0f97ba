/*
 * ShopInfo copies its shopId extra into the arguments of a new ShopInfoFragment and places the
 * fragment over the whole content area.
 */
package com.obtedor.aloremote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts ShopInfoFragment for the "shopId" it is started with.
 */
public class ShopInfo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("shopId", getIntent().getStringExtra("shopId"));
            ShopInfoFragment fragment = new ShopInfoFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
