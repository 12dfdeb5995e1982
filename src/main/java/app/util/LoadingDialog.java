/*
 * Wraps a ProgressDialog the user cannot cancel; hide keeps it for showing again, while dismiss
 * removes it for good.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while a request runs.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait..");
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
