/*
 * This listener receives a dialog's button result; MessageDialog always passes 1.
 */
package com.obtedor.aloremote.Util;

/**
 * Told which button of a dialog was pressed; 1 is its confirm button.
 */
public interface DialogResultListener {
    void onResult(int which);
}
