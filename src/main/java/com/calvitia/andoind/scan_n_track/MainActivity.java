/*
 * Hosts the screens of a QR check-in flow and swaps them in one content frame, while tracking the
 * device location that lookups and submissions carry. A scan request or a code from check-in first
 * waits behind a cancelable progress dialog until the location listener has delivered a fix. A
 * scanned JSON payload or code is then looked up on a backend, optionally followed by a custom
 * input form, and finally posted as a record. A scan made while offline is stored in a local
 * repository instead. Fragments report back through the listener interfaces implemented here, and
 * the scan mode set through setScanMode picks the backend endpoints and field names.
 */
package com.calvitia.andoind.scan_n_track;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calvitia.andoind.scan_n_track.db.SNTDatabase;
import com.calvitia.andoind.scan_n_track.util.InternetBroadcastReceiver;

import data.CaptureRequest;
import data.QRCapture;
import data.QRDataRepository;
import data.QRInputField;
import data.QrItem;

import helpers.NetworkStatus;
import app.util.Prefs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.net.ApiCallback;
import app.net.ApiTask;

import app.scanner.ScanResult;

import app.qrcode.BackHandlingFragment;
import app.qrcode.CheckInFragment;
import app.qrcode.CompletionFragment;
import app.qrcode.CustomFormFragment;
import app.qrcode.LoginFragment;
import app.qrcode.RegistrationFragment;
import app.qrcode.ScannerFragment;

import scan.ScanErrorHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements RegistrationFragment.RegistrationListener, CheckInFragment.CheckInListener,
        ScannerFragment.ScannerListener, CompletionFragment.CompletionListener, CustomFormFragment.CustomFormListener, LoginFragment.LoginListener {

    private BottomNavigationView bottomNavigation;
    /**
     * Read through getScanMode: 1 uses the id-based endpoints and the QRCodeID field, 2 uses the
     * code-based ones and QR_CODE. Any other value builds an empty lookup URL and sends neither
     * code field on submit.
     */
    private int scanMode = 1;
    SNTDatabase database = null;
    RegistrationFragment editFragment = null;
    private CheckInFragment checkInFragment;
    private ScannerFragment scanFragment;
    /**
     * Holds the inverse of the flag passed to onResult and is exposed by isShouldClose; nothing
     * here reads it otherwise.
     */
    private boolean shouldClose = false;

    /**
     * The work resumePendingAction runs once a location is known: action 1 opens the scanner, 2
     * looks up pendingCode, and any other value does nothing.
     */
    String pendingCode;
    int pendingAction;
    /**
     * A new dialog is built for each wait, so this refers only to the latest one. It stays null
     * until the first wait.
     */
    ProgressDialog loadingDialog;
    /**
     * True only while the loadingDialog is showing. resumePendingAction clears it,
     * so a stream of fixes resumes the action once.
     */
    boolean waitingForLocation = false;
    // Leaving the wait with back drops the pending action, so a later fix does not resume it.
    final DialogInterface.OnCancelListener cancelWait = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            waitingForLocation = false;
        }
    };
    QRCapture qrCapture;
    LoginFragment loginFragment;


    LocationManager locationManager;
    /**
     * Filled by String.valueOf on each fix, so a latitude of 12.5 becomes "12.5". Both stay null
     * until the first fix, and each later fix overwrites them.
     */
    String latitude;
    String longitude;
    LocationListener locationListener;
    /**
     * Becomes non-null when the GPS prompt is first built, which limits that prompt to one per
     * activity instance.
     */
    AlertDialog.Builder gpsDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Room keeps this database in a file named "snt-db".
        database = Room.databaseBuilder(this.getApplicationContext(), SNTDatabase.class, "snt-db").build();
        setContentView(R.layout.activity_main);
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showSection(item.getItemId());
                return true;
            }
        });

        // onResume runs right after onCreate as well. Registering the same listener again replaces
        // its earlier registration instead of adding a second one.
        requestLocationUpdates();

        // The app always opens on the track section, including after recreate() on login or
        // logout.
        showSection(R.id.navigation_track);
    }
    @Override
    protected void onDestroy() {
        // The shared database instance is cleared before the activity is torn down.
        SNTDatabase.clearInstance();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestLocationUpdates();
    }

    // Updates stop while the activity is paused; onResume registers them again.
    @Override
    protected void onPause() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onPause();
    }

    private void requestLocationUpdates() {
        // Updates are registered only if fine or coarse location is already granted. Otherwise
        // only fine location is requested, with request code 1, and nothing is registered on this
        // call. A later onResume tries again.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.d("LOCATION", "NEED PERMISSION");

            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);


            Log.d("LOCATION", "AWAITS PERMISSION");
        } else {
            Log.d("LOCATION", "HAVE PERMISSION");
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enadledGps = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Even when network location would work, no provider is registered while GPS is off.
            // The user is prompted instead, and any open wait dialog can then only be left with
            // back.
            if (!enadledGps) {
                Log.d("LOCATION", "HAVE NO GPS");
                promptEnableGps();
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d("LOCATION", "HAVE GPS ENABLED ");
                // The listener is created once and reused, so removeUpdates in onPause and the
                // next registration refer to the same object.
                if (locationListener == null) {
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(android.location.Location location) {
                            if (location != null) {
                                double lat = location.getLatitude();
                                double lng = location.getLongitude();
                                latitude = String.valueOf(lat);
                                longitude = String.valueOf(lng);
                                Log.d("LAT_n_LON", latitude + "-n-" + longitude);

                                // A scan or code lookup was waiting for the first fix
                                if (waitingForLocation) {
                                    resumePendingAction();
                                }

                            }
                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {}

                        @Override
                        public void onProviderEnabled(String s) {}

                        @Override
                        public void onProviderDisabled(String s) {}
                    };

                }
                // The same listener is registered on the network, GPS and passive providers with
                // zero minimum time and distance. The first fix from any of them fills the
                // coordinates.
                locationManager
                        .requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 0, 0,
                                locationListener);
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener);

                locationManager.requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER, 0, 0,
                        locationListener);

            }
        }


    }

    void resumePendingAction() {
        // waitingForLocation is checked first, so loadingDialog is read only after a wait has
        // created it. A direct call from onScan or onCode, where coordinates already exist, leaves
        // the dialog alone.
        if (waitingForLocation && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            waitingForLocation = false;
        }

        if (pendingAction == 1) {
            if (scanFragment == null) {
                scanFragment = ScannerFragment.newInstance();
            }
            // The scanner fragment is created once and reused for later scans.
            showFragment(scanFragment);

        } else if (pendingAction == 2) {

            // The pending code goes in as the item's QR code id, which fetchQrDetails reads back
            // through getQrCodeId. The other two fields are left empty.
            QrItem qrItem = new QrItem(pendingCode, "", "");
            qrItem.setLatitude(latitude);
            qrItem.setLongitude(longitude);

            fetchQrDetails(qrItem);
        }
    }

    @Override
    public void onScan() {
        pendingAction = 1;
        pendingCode = null;

        // The dialog waits until some provider delivers a fix, or until the user leaves it with
        // back, as when no provider is registered.
        if (latitude == null || longitude == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(cancelWait);
            loadingDialog.setMessage("Fetching your current location..");
            loadingDialog.show();
            waitingForLocation = true;
        } else {
            waitingForLocation = false;
            resumePendingAction();
        }

    }
    @Override
    public void onCode(final String code) {

        pendingAction = 2;
        pendingCode = code;

        // This is the same wait as in onScan, but the code is kept so the lookup can run once
        // coordinates exist.
        if (latitude == null || longitude == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(cancelWait);
            loadingDialog.setMessage("Fetching your current location..");
            loadingDialog.show();
            waitingForLocation = true;
        } else {
            waitingForLocation = false;
            resumePendingAction();
        }
    }

    private void fetchQrDetails(final QrItem item) {
        final String url;

        if (getScanMode() == 1) {
            // Only the id is URL-encoded; the coordinates are appended as their decimal strings.
            // For example, id "A B" at 12.5, 77.25 gives "?id=A%20B&lat=12.5&lng=77.25".
            url = "https://qr-backend.example/json/get_qr_details.php?id=" + Uri.encode(item.getQrCodeId()) + "&lat=" + latitude + "&lng=" + longitude;
        } else if (getScanMode() == 2) {
            url = "https://qr-backend.example/json/get_qr_details_by_code.php?id=" + Uri.encode(item.getQrCodeId()) + "&lat=" + latitude + "&lng=" + longitude;
        } else {
            url = "";
        }

        Log.d("API", url);
        // The lookup passes no post fields. When success is false the callback does nothing, and
        // the current screen stays.
        new ApiTask(null, new ApiCallback() {
            @Override
            public void onResult(Boolean success, JSONObject response) {
                if (success) {
                    try {
                        // The "response" field holds the backend JSON as a string, so it is parsed
                        // a second time.
                        String resp = response.getString("response");
                        JSONObject apiResponse = new JSONObject(resp);
                        item.setReturnMessage(apiResponse.getString("RETURN_MSG"));
                        item.setFormTitle(apiResponse.getString("FORM_TITLE"));

                        // IS_INVALID_CODE is optional. If the key is missing, the JSONException is
                        // caught and the code is treated as valid. A value of 1 shows the
                        // invalid-code screen and skips capture and submission.
                        try {
                            if (apiResponse.getInt("IS_INVALID_CODE") == 1) {
                                showInvalidCode(item.getReturnMessage());
                                return;
                            }
                        } catch (JSONException e) {
                            Log.d("INVALID CODE NOT EXIST", "It's Okay");
                        }

                        // The code is captured locally only after it has passed the validity
                        // check.
                        captureCode(item.getQrCodeId());

                        // A missing ALLOW_MULTIPLE_SCAN counts as 0, which later sends the user to
                        // the completion screen instead of back to check-in.
                        int allowMultipleScans = 0;
                        try {
                            allowMultipleScans = apiResponse.getInt("ALLOW_MULTIPLE_SCAN");
                        } catch (JSONException e) {
                            allowMultipleScans = 0;
                        }
                        item.setAllowMultipleScan(allowMultipleScans);

                        // SHOW_INPUT_AS_BUTTON and HAS_USER_INPUT_FIELDS are required here. If
                        // either is missing, the outer catch rethrows the JSONException as a
                        // RuntimeException.
                        int showInputAsButton = apiResponse.getInt("SHOW_INPUT_AS_BUTTON");
                        item.setShowInputAsButton(showInputAsButton);

                        int hasUserInputFields = apiResponse.getInt("HAS_USER_INPUT_FIELDS");
                        if (hasUserInputFields == 1) {
                            JSONArray options = apiResponse.getJSONArray("INPUT_FIELDS");
                            // Each INPUT_FIELDS entry becomes a QRInputField built from its
                            // PK_QR_USER_INPUT_FIELD and LABEL, with a constant 1 in between. The
                            // entries are appended to the item's existing field list.
                            for (int i = 0; i < options.length(); i++) {

                                QRInputField qrInputField = new QRInputField(
                                        options.getJSONObject(i).getInt("PK_QR_USER_INPUT_FIELD"),
                                        1,
                                        options.getJSONObject(i).getString("LABEL")
                                );

                                item.getInputFields().add(qrInputField);
                            }
                            // The form takes over from here, and its submission comes back through
                            // onFormSubmitted into submitRecord.
                            showFragment(CustomFormFragment.newInstance(item));
                        } else {

                            submitRecord(item);
                        }

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }).execute(url);
    }

    private void submitRecord(QrItem item) {
        String url;
        // Mode 2 posts to the code endpoint. Every other mode, including 1, posts to data.php.
        if (getScanMode() == 2) {
            url = "https://qr-backend.example/json/data_by_code.php";
        } else {
            url = "https://qr-backend.example/json/data.php";
        }

        try {
            Map<String, Object> postFields = new HashMap<String, Object>();
            postFields.put("MOBILE_NO", Prefs.getMobileNo(this));

            // The timestamp is the device's current time, down to the minute, in the "yyyy-MM-dd
            // HH:mm" pattern.
            String userDateTime = (String) DateFormat.format("yyyy-MM-dd HH:mm",
                    new Date());
            Log.d("*****DATE****", userDateTime);

            postFields.put("USER_DATE_TIME", userDateTime);
            postFields.put("LATITUDE", latitude);
            postFields.put("LONGITUDE", longitude);

            // The same item id is sent under QRCodeID in mode 1 and QR_CODE in mode 2.
            if (getScanMode() == 1) {
                postFields.put("QRCodeID", item.getQrCodeId());
            } else if (getScanMode() == 2) {
                postFields.put("QR_CODE", item.getQrCodeId());
            }

            // The item is updated with the coordinates that were sent, which may be newer than
            // those set at lookup.
            item.setLatitude(latitude);
            item.setLongitude(longitude);

            // INPUT_FIELDS is sent only when the item has fields. Each entry carries the VALUE the
            // form stored in it.
            if (item.getInputFields()!= null && !item.getInputFields().isEmpty()) {
                JSONArray options = new JSONArray();

                for (QRInputField option : item.getInputFields()) {
                    JSONObject json = new JSONObject();
                    json.put("LABEL", option.getLabel());
                    json.put("PK_QR_USER_INPUT_FIELD", option.getId());
                    json.put("VALUE", option.getValue());

                    options.put(json);
                }

                postFields.put("INPUT_FIELDS", options);
            }

            new ApiTask(postFields, new ApiCallback() {
                @Override
                public void onResult(Boolean success, JSONObject json) {

                    // A failed request shows an error and stays on the current screen, so the
                    // user can send it again.
                    if (!success) {
                        Toast.makeText(MainActivity.this, "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The response itself is not read. Navigation depends only on
                    // ALLOW_MULTIPLE_SCAN: 1 returns to check-in, anything else shows completion
                    // with flag 0.
                    if (item.getAllowMultipleScan() == 1) {
                        showCheckIn();
                    } else {
                        showFragment(CompletionFragment.newInstance(item.getReturnMessage(), 0));
                    }


                }
            }).execute(url);

        } catch (JSONException e) {
            // Only the json.put calls can throw here. In that case nothing is sent and the screen
            // does not change.
            e.printStackTrace();
        }
    }

    private void showCheckIn() {
        Log.d("PRESENT CHECK IN", "TRUE");
        // The check-in fragment is created once and reused each time the user returns to tracking.
        if (checkInFragment == null) {
            checkInFragment = CheckInFragment.newInstance();
        }
        showFragment(checkInFragment);
    }

    private void showSection(final int id) {
        switch (id) {
            // Signup and edit share one RegistrationFragment instance, which is kept until the
            // track section clears it.
            case R.id.navigation_signup:

                if (editFragment == null) {

                    editFragment = RegistrationFragment.newInstance();
                }
                showFragment(editFragment);
                break;
            case R.id.navigation_edit:

                if (editFragment == null) {
                    editFragment = RegistrationFragment.newInstance();
                }
                showFragment(editFragment);
                break;
            case R.id.navigation_track:
                // Clearing the fragment means the next signup or edit selection gets a fresh
                // RegistrationFragment.
                editFragment = null;
                showCheckIn();
                break;
            case R.id.navigation_login:
                if (loginFragment == null) {
                    loginFragment = LoginFragment.newInstance();
                }
                showFragment(loginFragment);
                break;
            case R.id.navigation_logout:
                // Logout clears the stored preferences and rebuilds the activity, which then
                // starts again on the track section.
                Prefs.clear(getApplicationContext());
                recreate();
                return;

            // Unknown menu ids show nothing, but the navigation listener still returns true and
            // selects the item.
            default:
                break;
        }
    }

    private void showInvalidCode(String msg) {
        // Flag 1 marks the invalid-code case. The completion screens after submission or an
        // offline save use 0.
        showFragment(CompletionFragment.newInstance(msg, 1));
    }

    private void captureCode(String code) {

        Log.d("TATGGGG", "Capturing" + code);
        // A new QRCapture is created for each code, and the field keeps only the latest one.
        qrCapture = new QRCapture(getApplication());
        qrCapture.capture(new CaptureRequest(code));
    }

    protected void promptEnableGps() {
        if (gpsDialogBuilder != null) {
            return;
        }
        gpsDialogBuilder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside it. "Yes" opens the system location
        // settings, and "No" only closes the dialog.
        gpsDialogBuilder
                .setMessage("Please Turn ON your GPS Connection")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = gpsDialogBuilder.create();
        alert.show();
    }
    @Override
    public void onStepChanged(String target) {

        // Targets are matched ignoring case. Setting the selected navigation item fires the
        // navigation listener, which calls showSection for that item.
        if ("LOGIN".equalsIgnoreCase(target)) {

            bottomNavigation.setSelectedItemId(R.id.navigation_login);
        } else if ("TRACKER_LOGIN".equalsIgnoreCase(target)) {

            // The top back-stack entry is popped before the activity is rebuilt.
            getSupportFragmentManager().popBackStack();
            recreate();
        }
        else {
            bottomNavigation.setSelectedItemId(R.id.navigation_track);
        }
    }

    @Override
    public void onFormSubmitted(QrItem item){

        // Completed custom forms take the same submission path as items that need no input.
        submitRecord(item);
    }

    @Override
    public void onScanCancelled() {
        // A cancelled scan returns to check-in through the track section, which also clears
        // editFragment.
        showSection(R.id.navigation_track);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when hasBackHandlingChild returns false.
        if (!BackHandlingFragment.hasBackHandlingChild(getSupportFragmentManager())) {
            super.onBackPressed();
        }

    }

    /**
     * The scanner asks for the camera through this activity, so its answer is handed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (scanFragment != null && scanFragment.isAdded()) {
            scanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Each call replaces the frame's content and adds a back-stack entry, so back returns to
        // the previous screen.
        fragmentTransaction.replace(R.id.contentframe, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    // Turns the connectivity receiver on (state ENABLED)
    public void enableInternetReceiver() {
        // The enabled state is stored by the package manager, and DONT_KILL_APP keeps the running
        // process alive while it changes.
        ComponentName receiver = new ComponentName(this, InternetBroadcastReceiver.class);
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onScanResult(ScanResult result) {
        Log.d("SCAN_RESULT", result.toString());
        try {
            String newResult = result.toString();
            Log.d("CONTAINS", newResult.contains("SNTCodeID") + " && " + newResult.contains("QRCodeID") + " && " + newResult.contains("RETURN_MSG"));
            // The payload is unwrapped from a URL only when the text holds all three keys. Any
            // other text is parsed as JSON unchanged.
            if (newResult.contains("SNTCodeID") && newResult.contains("QRCodeID") && newResult.contains("RETURN_MSG")) {
                // The JSON payload may be wrapped in the "a" query parameter of a URL
                if (URLUtil.isValidUrl(newResult)) {
                    Uri uri = Uri.parse(newResult);
                    newResult = uri.getQueryParameter("a");
                }
            }
            Log.i("MESSAGE", newResult);
            // Text that is not JSON, or that lacks a required key, ends in the catch block, which
            // hands the raw result to ScanErrorHandler.
            JSONObject jsonObject = new JSONObject(newResult);
            String code = jsonObject.getString("SNTCodeID");
            // An empty SNTCodeID ends the handling silently, with no screen change.
            if (code == null || code.isEmpty()) {
                return;
            }

            String qrCodeId = jsonObject.getString("QRCodeID");
            String message = jsonObject.getString("RETURN_MSG");

            final QrItem item = new QrItem(qrCodeId, code, message);
            item.setLatitude(latitude);
            item.setLongitude(longitude);
            NetworkStatus networkStatus = NetworkStatus.getInstance(this);
            // When offline, the item is stored locally with whatever coordinates exist, possibly
            // null. The connectivity receiver is then enabled, and the scanned message is shown at
            // once instead of the server's.
            if (!networkStatus.isConnected()) {
                Log.d("NETWORK", "OFFLIEN");
                QRDataRepository dataRepository = new QRDataRepository(getApplication());
                dataRepository.insert(item);

                enableInternetReceiver();
                showFragment(CompletionFragment.newInstance(message, 0));
            } else {
                Log.d("NETWORK", "ONLINE");
                // When online, the scanned QRCodeID goes through the same lookup that onCode uses.
                fetchQrDetails(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ScanErrorHandler.handle(this, result);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Rebuilding the activity re-runs onCreate, so the screens reflect the new login state.
        recreate();
    }

    @Override
    public void onResult(boolean result) {
        Log.d("SHOULD CLOSE ", result + "");
        // shouldClose is set to the opposite of result, and the track section is shown either way.
        if (result) {
            this.shouldClose = false;
        } else {
            this.shouldClose = true;
        }
        showSection(R.id.navigation_track);
    }

    public boolean isShouldClose() {
        return shouldClose;
    }

}
