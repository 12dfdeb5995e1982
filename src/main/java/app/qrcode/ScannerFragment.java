/*
 * Hosts a camera barcode scanner and reports each scan, or a tap on the close button, to the
 * attaching activity through ScannerListener. onCreateView asks for the camera permission if it is
 * missing, builds a ScannerView in code and adds it to ll_qrcamera. The camera starts in onResume
 * and is stopped and released in onPause, onStop, onDetach and onDestroy. The permission result
 * for request code 1 either starts the camera or shows an explanation dialog, which is deferred
 * through showDialogOnResume when the fragment is not resumed.
 */
package app.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.scanner.ScanResult;
import app.scanner.ScannerView;
import app.util.Permissions;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvitia.andoind.scan_n_track.R;

public class ScannerFragment extends BackHandlingFragment implements ScannerView.ResultHandler, ActivityCompat.OnRequestPermissionsResultCallback {

    private ScannerListener listener;
    private RelativeLayout cameraContainer;
    private ScannerView scannerView;
    /**
     * Set when a denial arrives while the fragment is not resumed; onResume shows the dialog once
     * and then clears the flag.
     */
    private boolean showDialogOnResume = false;

    /**
     * A tap reports onScanCancelled only while a listener is attached; after onDetach it does
     * nothing.
     */
    private Button setupCloseButton() {
        Button closeButton = (Button) cameraContainer.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onScanCancelled();
                }
            }
        });
        return closeButton;
    }

    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }

    /**
     * The listener is null after onDetach, so results that arrive then are dropped.
     */
    public void deliverResult(ScanResult scanResult) {
        if (listener != null) {
            listener.onScanResult(scanResult);
        }
    }

    /**
     * Shown through the fragment manager that holds this fragment, under the tag "dialog".
     */
    private void showPermissionDialog() {
        Permissions.PermissionDialog.create(true).show(getFragmentManager(), "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Request user for camera permission if needed
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            Permissions.request((AppCompatActivity) getActivity(), 1, Manifest.permission.CAMERA, true);
        }

        View v = inflater.inflate(R.layout.fragment_scanner, container, false);
        cameraContainer = v.findViewById(R.id.ll_qrcamera);
        scannerView = new ScannerView(getActivity().getApplicationContext());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scannerView.setLayoutParams(params);
        cameraContainer.addView(scannerView);
        setupCloseButton();
        return v;
    }

    /**
     * onPause and onStop have already stopped and released the camera by now, so these calls must
     * accept a camera that is already released.
     */
    @Override
    public void onDestroy() {
        scannerView.stopCamera();
        scannerView.releaseCamera();
        scannerView.destroyDrawingCache();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        scannerView.stopCamera();
        scannerView.releaseCamera();
        listener = null;
    }

    @Override
    public void onPause() {
        scannerView.stopCamera();
        scannerView.releaseCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the dialog is shown, so a denial shows it once here and not on
        // every later onResume. The handler is set before startCamera so the first scan has a
        // target.
        if (showDialogOnResume) {
            showPermissionDialog();
            showDialogOnResume = false;
        }
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onStop() {
        scannerView.stopCamera();
        scannerView.releaseCamera();
        super.onStop();
    }

    @Override
    public void handleResult(ScanResult result) {
        Log.v("SCAN", result.getContents());
        Log.v("SCAN", result.getBarcodeFormat().toString());
        deliverResult(result);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // On grant, the camera starts at once. On denial, the dialog is shown now while
                // resumed, or else through showDialogOnResume on the next onResume.
                if (Permissions.isGranted(permissions, grantResults, Manifest.permission.CAMERA))
                    scannerView.startCamera();
                else {
                    showDialogOnResume = !isResumed();
                    if (!showDialogOnResume) showPermissionDialog();
                }
            }
            break;
        }
    }

    /**
     * Attaching to a host that does not implement ScannerListener throws at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScannerListener) {
            listener = (ScannerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Implemented by the host activity, which receives every scan result and every close-button
     * cancellation.
     */
    public interface ScannerListener {
        void onScanResult(ScanResult scanResult);

        void onScanCancelled();
    }
}
