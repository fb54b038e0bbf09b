/*
 * Shows a dialog with a title, a message and an OK button whose null listener means a tap only
 * dismisses it.
 */
package com.torlera.scanapp;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class Utility {

    public static void showAlertWithOKOnly(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
