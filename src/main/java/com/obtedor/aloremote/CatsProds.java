package com.obtedor.aloremote;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the app's lists; its content is not part of this code.
 */
public class CatsProds extends AppCompatActivity {
}
