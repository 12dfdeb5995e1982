/*
 * Drives MainActivity's check-in flow: a code typed or scanned once a location is known, the
 * completion or retry screen, form and choice codes, codes that return straight to check-in,
 * refusals and the offline path. enterCode and scan are the two ways in. scan builds a camera
 * preview frame holding a real QR code, so the scanner decodes it as it would a camera image. Each
 * test asserts on both the UI and what the backend or local repositories recorded.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.qrcode.CustomFormFragment;
import app.qrcode.ScannerFragment;
import app.scanner.ScannerView;
import app.util.Permissions;

import com.calvitia.andoind.scan_n_track.util.InternetBroadcastReceiver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backend.BackendServer;

import data.QRDataRepository;

import java.net.URLEncoder;

import app.qrcode.CheckInFragment;
import app.qrcode.CompletionFragment;

import data.IdRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CheckInTest extends AppTestBase {

    private void enterCode(String code) {
        click(R.id.btn_type_code);
        type(R.id.scan_id, code);
        click(R.id.go);
    }

    @Test
    public void scanAfterCodeModeShowsItsControlsAndTheLocationWaitCanBeLeft() throws Exception {
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        click(R.id.btn_type_code);
        click(R.id.btn_type_scan);
        assertEquals(View.VISIBLE, view(R.id.scan_container).getVisibility());
        // The latest dialog here is the one that waits for a location; pressing back must close
        // it.
        Dialog wait = ShadowDialog.getLatestDialog();
        wait.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(wait.isShowing());

        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        controller.pause();
        // While paused the activity must hold no location listener; after resume one is registered
        // again, so the simulated location reaches it.
        assertTrue(location.getLocationUpdateListeners().isEmpty());
        controller.resume();
        locate();
        assertTrue(current() instanceof CheckInFragment);
        assertEquals("52.52", activity.latitude);
    }

    @Test
    public void typedCodeWaitsForLocationThenChecksIn() throws Exception {
        launch();
        // An empty code is refused on the field itself, before any request.
        enterCode("");
        assertEquals("Enter a valid code to proceed", ((android.widget.EditText) view(R.id.scan_id)).getError().toString());

        enterCode("CAFE-PLAIN");
        // Without a location the code is held behind a waiting dialog and nothing is sent yet; the
        // location from locate releases it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.checkIns.isEmpty());
        locate();
        waitFor(() -> current() instanceof CompletionFragment && view(R.id.completion_text) != null);
        assertEquals("Thanks for visiting", text(R.id.completion_text));
        assertEquals(View.GONE, view(R.id.retry).getVisibility());
        JSONObject checkIn = backend.checkIns.get(0);
        assertEquals("CAFE-PLAIN", checkIn.getString("QR_CODE"));
        assertEquals("52.52", checkIn.getString("LATITUDE"));
        // A typed code is remembered by its code text, while the scanned one below is remembered
        // by its id.
        assertEquals("[CAFE-PLAIN]", new IdRepository(app).getIds().toString());
    }

    @Test
    public void unknownCodeOffersRetryInCodeMode() throws Exception {
        launch();
        locate();
        enterCode("NO-SUCH");
        waitFor(() -> current() instanceof CompletionFragment && view(R.id.retry) != null);
        assertEquals("This code is not known", text(R.id.completion_text));
        // An unknown code is neither remembered as a suggestion nor recorded as a check-in, and
        // retry reopens check-in in typed-code mode.
        assertTrue(new IdRepository(app).getIds().isEmpty());
        click(R.id.retry);
        assertTrue(current() instanceof CheckInFragment);
        assertEquals(View.VISIBLE, view(R.id.code_container).getVisibility());
        assertTrue(backend.checkIns.isEmpty());
    }

    private void openScanner() throws Exception {
        launch();
        locate();
        click(R.id.btn_type_scan);
        // scan reads the camera from the scanner view, so the fragment must be on screen and
        // resumed first.
        waitFor(() -> current() instanceof ScannerFragment && current().isResumed());
    }

    /** Feeds the camera one preview frame holding a QR code of text. */
    private void scan(String text) throws Exception {
        // The ScannerView is the second child of the camera layout; its private camera field gives
        // the preview size and the callback to feed.
        ScannerView scannerView = (ScannerView) ((ViewGroup) view(R.id.ll_qrcamera)).getChildAt(1);
        Camera camera = ReflectionHelpers.getField(scannerView, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // The buffer has the YUV 4:2:0 size of width times height times 3/2: a luminance plane
        // followed by half as many chroma bytes, so a 640 by 480 preview takes 460800 bytes. Only
        // the luminance plane is filled, with dark modules as 0 and light ones as 255; the chroma
        // bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // matrix.get takes x then y, the reverse order of the frame's row-major index y *
                // width + x.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedUrlIsLookedUpByIdAndSubmitted() throws Exception {
        openScanner();
        // The scan text is URL-encoded into the a parameter of a link. The test expects the app to
        // pull it out, look the code up by its id 103 and submit with that id.
        scan("https://checkin.example/s?a=" + URLEncoder.encode(BackendServer.scanText(backend.qrByCode("CAFE-PLAIN")), "UTF-8"));
        waitFor(() -> current() instanceof CompletionFragment && view(R.id.completion_text) != null);
        assertEquals("Thanks for visiting", text(R.id.completion_text));
        assertEquals("103", backend.checkIns.get(0).getString("QRCodeID"));
        assertEquals("[103]", new IdRepository(app).getIds().toString());
    }

    @Test
    public void closeAndForeignCodesReturnToCheckIn() throws Exception {
        openScanner();
        click(R.id.btn_close);
        assertTrue(current() instanceof CheckInFragment);
        click(R.id.btn_type_scan);
        waitFor(() -> current() instanceof ScannerFragment && current().isResumed());
        scan("just some text");
        // Plain text that is no check-in code ends in ScanErrorHandler's toast and back on
        // check-in, with nothing sent.
        waitFor(() -> current() instanceof CheckInFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not a check-in code"));
        assertTrue(backend.checkIns.isEmpty());
    }

    @Test
    public void deniedCameraShowsTheDialog() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        openScanner();
        // The denial is delivered by hand with request code 1, the code the test expects the
        // camera request to use.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof Permissions.PermissionDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textFieldsAreSentWithTheCheckIn() throws Exception {
        launch();
        locate();
        enterCode("CAFE-TEXT");
        waitFor(() -> current() instanceof CustomFormFragment && view(R.id.custom_input_form) != null);
        assertEquals("Please leave your details", text(R.id.txt_msg));
        ViewGroup form = view(R.id.custom_input_form);
        assertEquals(2, form.getChildCount());
        ((EditText) form.getChildAt(0).findViewById(R.id.text_input_edit_text)).setText("Ann");
        ((EditText) form.getChildAt(1).findViewById(R.id.text_input_edit_text)).setText("555");
        // With the server unreachable the submit fails with a toast and the form stays, so the
        // same filled form can be sent again once the server is back.
        serverDown(true);
        click(R.id.done);
        waitFor(() -> "Something went wrong, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof CustomFormFragment);
        serverDown(false);
        click(R.id.done);
        waitFor(() -> current() instanceof CompletionFragment && view(R.id.completion_text) != null);
        assertEquals("Welcome to Corner Cafe", text(R.id.completion_text));
        JSONObject field = backend.checkIns.get(0).getJSONArray("INPUT_FIELDS").getJSONObject(1);
        assertEquals("Phone", field.getString("LABEL"));
        // Each sent field keeps the form's label and its PK_QR_USER_INPUT_FIELD next to the typed
        // value.
        assertEquals(12, field.getInt("PK_QR_USER_INPUT_FIELD"));
        assertEquals("555", field.getString("VALUE"));
    }

    @Test
    public void choiceButtonSendsItsLabel() throws Exception {
        launch();
        locate();
        enterCode("CAFE-CHOICE");
        waitFor(() -> current() instanceof CustomFormFragment && view(R.id.input_button_group) != null);
        RadioGroup group = view(R.id.input_button_group);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        // A checked choice is drawn in the primary colour.
        assertEquals(activity.getColor(R.color.colorPrimary), ((RadioButton) group.getChildAt(1)).getCurrentTextColor());
        click(R.id.done);
        waitFor(() -> !backend.checkIns.isEmpty());
        JSONObject inside = backend.checkIns.get(0).getJSONArray("INPUT_FIELDS").getJSONObject(0);
        JSONObject terrace = backend.checkIns.get(0).getJSONArray("INPUT_FIELDS").getJSONObject(1);
        // Every choice is sent as a field: the unchosen one with a null VALUE, the chosen one with
        // its label as VALUE.
        assertTrue(inside.isNull("VALUE"));
        assertEquals("Terrace", terrace.getString("VALUE"));
    }

    @Test
    public void multipleScanCodeReturnsToCheckIn() throws Exception {
        launch();
        locate();
        enterCode("CAFE-MULTI");
        // This code is sent and then leads straight back to check-in rather than to a completion
        // screen.
        waitFor(() -> !backend.checkIns.isEmpty() && current() instanceof CheckInFragment);
        assertEquals("CAFE-MULTI", backend.checkIns.get(0).getString("QR_CODE"));
    }

    @Test
    public void offlineScanIsStoredAndUploadedLater() throws Exception {
        openScanner();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the scan must be stored locally instead of sent, while the
        // visitor still sees the completion message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scan(BackendServer.scanText(backend.qrByCode("CAFE-PLAIN")));
        waitFor(() -> current() instanceof CompletionFragment && view(R.id.completion_text) != null);
        assertEquals("Thanks for visiting", text(R.id.completion_text));
        QRDataRepository stored = new QRDataRepository(app);
        assertEquals("103", stored.getAll().get(0).getQrCodeId());
        // After an offline store the connectivity receiver must be enabled, so an upload can run
        // when the network returns.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, InternetBroadcastReceiver.class)));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Running AsyncTasks inline makes each broadcast's upload finish before the idle returns,
        // so the failed attempt can be checked at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        serverDown(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // A failed upload keeps the stored item for a later try.
        assertEquals(1, stored.getAll().size());
        serverDown(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the server answers, the upload empties the store, and the backend gets the saved
        // latitude and id.
        waitFor(() -> stored.getAll().isEmpty());
        assertEquals("52.52", backend.checkIns.get(0).getString("LATITUDE"));
        assertEquals("103", backend.checkIns.get(0).getString("QRCodeID"));
    }
}
