/*
 * Wraps a Dialog whose only content is a ProgressBar. showDialog and hideDialog just show and
 * dismiss that one dialog.
 */
package com.rallanix.gamatkafff.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A plain progress dialog shown while a request is running. It cannot be cancelled by the user;
 * the caller hides it when the response or error arrives.
 */
public class ViewDialog {

    private final Dialog dialog;

    public ViewDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // Because it is not cancelable, neither back nor a tap outside closes it, so hideDialog is
        // the only way to close it.
        dialog.setCancelable(false);
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
