package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of the screens: an about box naming the app and the screen.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog create(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getTitle())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
