/*
 * Requests a single runtime permission and checks the answer that comes back. request starts the
 * system prompt. The activity's onRequestPermissionsResult then passes its arrays to isGranted,
 * and on a denial it can show PermissionDialog, whose closing may end the activity.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Runtime permission requests; the answer reaches the activity's onRequestPermissionsResult.
 */
public final class Permissions {

    /**
     * Asks for one permission; a denial is told with PermissionDialog by the caller.
     */
    public static void request(AppCompatActivity activity, int requestCode, String permission, boolean finishActivity) {
        // Returns at once; the answer arrives later under requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Walks both arrays up to the shorter length, and the first matching entry decides. A
     * permission absent from the list, or the empty arrays of a cancelled prompt, give false.
     */
    public static boolean isGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Says that scanning needs the camera. OK or cancelling closes it and, when it was created
     * with finishActivity, finishes the activity that shows it.
     */
    public static class PermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {

        /**
         * Argument key; the flag is kept in the arguments so it survives the dialog being
         * recreated.
         */
        private static final String FINISH_ACTIVITY = "finishActivity";

        public static PermissionDialog create(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(FINISH_ACTIVITY, finishActivity);
            PermissionDialog dialog = new PermissionDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage("The camera permission is needed to scan QR codes.")
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        }

        /**
         * Only the OK button is set, so any click here comes from that button.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            closed();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Back or a touch outside cancels the dialog without a click, so this path needs its
            // own call to closed.
            super.onCancel(dialog);
            closed();
        }

        private void closed() {
            // getArguments is set only by create, so the dialog must be built through it.
            if (getArguments().getBoolean(FINISH_ACTIVITY)) {
                getActivity().finish();
            }
        }
    }
}
