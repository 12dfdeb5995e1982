/*
 * Shows the rejected scan result in a long toast, prefixed "Not a check-in code: ", then hands
 * control back through the activity's onScanCancelled.
 */
package scan;

import android.widget.Toast;

import app.scanner.ScanResult;

import com.calvitia.andoind.scan_n_track.MainActivity;

/**
 * A scanned code that is not a check-in code: tell the visitor and go back to check-in.
 */
public final class ScanErrorHandler {
    public static void handle(MainActivity activity, ScanResult result) {
        Toast.makeText(activity, "Not a check-in code: " + result, Toast.LENGTH_LONG).show();
        activity.onScanCancelled();
    }
}
