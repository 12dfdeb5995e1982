/*
 * Final registration screen: it loads the QR image from the form data's URL, shows a message with
 * the pet label or the tracking code filled in, and offers an image download and a Done button.
 * The message template from the "MSG" argument is split around a placeholder and rebuilt as HTML.
 * Download checks write permission first; if it is missing, a request is made and
 * onRequestPermissionsResult runs saveImage again once it is granted. The save goes through
 * Picasso into a Target that writes the bitmap as a JPEG on a background thread. Done sets login
 * status 1 and asks the parent to open tracker login.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;


import com.calvitia.andoind.scan_n_track.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.squareup.picasso.Callback;
import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;
import app.util.Permissions;
import app.util.Prefs;

public class RegistrationCompleteFragment extends BackHandlingFragment {

    View rootView;
    ImageView qrImage;
    Button downloadButton;
    ProgressBar progressBar;
    private String message;
    /**
     * This request code is passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 1010;
    // Picasso holds a Target only weakly, so the one saving the image is kept here until it is done.
    private Target saveTarget;

    /**
     * Returns a Target that writes the loaded bitmap to path; a failed load does nothing and
     * leaves no file.
     */
    private static Target createSaveTarget(final String path) {
        Log.d("URL", path);
        return new Target() {
            @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {}
            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
            @Override public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The disk write moves off the thread Picasso uses to deliver the bitmap, which is
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("URL", path);
                        File file = new File(path);
                        try {
                            // createNewFile returns false without an error when the file already
                            // exists; the stream below then overwrites it.
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            try {
                                // Quality 100 is the highest JPEG setting, and the stream is
                                // closed in finally even if compress or flush fails.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                ostream.flush();
                            } finally {
                                ostream.close();
                            }
                        } catch (IOException e) {
                            // Errors are only logged; nothing further is shown to the user.
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }
        };
    }

    private boolean hasReadPermission() {
        return (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission. READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermission() {
        return (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission. WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param msg Parameter 1.
     * @return A new instance of fragment RegistrationCompleteFragment.
     */
    public static RegistrationCompleteFragment newInstance(String msg) {
        RegistrationCompleteFragment fragment = new RegistrationCompleteFragment();
        Bundle args = new Bundle();
        args.putString("MSG", msg);
        fragment.setArguments(args);
        return fragment;
    }
    public RegistrationCompleteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_registration_completion, container, false);
        qrImage = rootView.findViewById(R.id.qr_image);
        downloadButton = rootView.findViewById(R.id.qr_image_download);
        progressBar = rootView.findViewById(R.id.homeprogress);
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        // Invalidating the URL and using no-cache memory and network policies makes Picasso fetch
        // the image fresh each time, so a regenerated image at the same URL is shown.
        Picasso.get().invalidate(fragment.getFormData().getQrImageUrl());
        Picasso.get()
                .load(fragment.getFormData().getQrImageUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE , MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .resize(500, 500).into(qrImage, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);

            }
            @Override
            public void onError(Exception e) {

            }
        });
        JSONArray inputFields;
        String labelText = "";
        // If chosen for pet code
        if (((RegistrationFragment)getParentFragment()).getFormData().getQrType() == 2) {
            inputFields = ((RegistrationFragment)getParentFragment()).getFormData().getInputFields();
            try {
                // Each pass overwrites labelText, so only the last field's LABEL is shown; an
                // empty array leaves it as "".
                for (int i=0; i< inputFields.length(); ++i) {
                    JSONObject obj = inputFields.getJSONObject(i);
                    labelText = obj.getString("LABEL");
                }
            } catch (final Exception e) {
                Log.e("ERROR", "Failed with JSON Parsing");
            }
            // indexOf returns -1 when "[Pet Name]" is absent, and substring then throws
            // StringIndexOutOfBoundsException, so message must contain the placeholder.
            String startTxt = message.substring(0, message.indexOf("[Pet Name]"));
            labelText = labelText.toUpperCase();
            // "[Pet Name]" is 10 characters long, so +11 starts one character past its end. For
            // "Hi [Pet Name] ok", the placeholder starts at 3, and 3 + 11 = 14 gives endTxt "ok".
            String endTxt = message.substring((message.indexOf("[Pet Name]")+11), message.length());

            // The label sits in its own centered paragraph between the text before it and the
            // left-aligned text after it.
            labelText = "</p>" + startTxt + "</p>" + "<p style=\"text-align: center;\">"+ labelText + "</p>" + "<p style=\"text-align: left;\">" + endTxt + "</p>";
        } else {
            // This is the same split as the pet case but on "[CODE]", which is 6 characters long,
            // so +7 again skips one extra character; the uppercased tracking code goes in the
            // middle.
            String startTxt = message.substring(0, message.indexOf("[CODE]"));
            labelText = ((RegistrationFragment)getParentFragment()).getFormData().getTrackingCode().toUpperCase();
            String endTxt = message.substring((message.indexOf("[CODE]")+7), message.length());
            labelText = "</p>" + startTxt + "</p>" + "<p style=\"text-align: center;\">"+ labelText + "</p>" + "<p style=\"text-align: left;\">" + endTxt + "</p>";
        }

        // Html.fromHtml with a flags argument exists from API 24, where flag 0 is legacy mode;
        // older versions use the one-argument form.
        if(Build.VERSION.SDK_INT >= 24) {
            TextView labelView = rootView.findViewById(R.id.label);
            labelView.setText(Html.fromHtml(labelText, 0));
        } else {
            TextView labelView = rootView.findViewById(R.id.label);
            labelView.setText(Html.fromHtml(labelText));
        }

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login status 1 is stored before the parent switches to tracker login.
                Prefs.putInt(getContext(), "user.login.status", 1);
                fragment.openTrackerLogin();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Missing either permission triggers a request, but only WRITE_EXTERNAL_STORAGE is
            // asked for.
            if (!hasReadPermission() || !hasWritePermission())
            {
                requestPermissions(new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        ,permissionRequestCode);
            }
        }
    }

    public void saveImage() {
        // Without write permission nothing is saved yet; the grant starts the save again.
        if (!hasWritePermission()) {
            requestStoragePermission();
            return;
        }
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        // The file goes to the public Downloads folder, named from the uppercased tracking code
        // and the current millisecond count. For example, code "ab12" gives AB12_ followed by that
        // count and .jpg, so repeated saves get distinct names.
        String pathToSave = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + fragment.getFormData().getTrackingCode().toUpperCase()+"_"+new Date().getTime() + ".jpg";
        // The toast is shown before the download starts, so it reports the intended path, not a
        // finished write.
        Toast.makeText(getContext(), "Image is saved in path - " + pathToSave, Toast.LENGTH_LONG).show();
        Picasso.get()
                .load(fragment.getFormData().getQrImageUrl())
                .into(saveTarget = createSaveTarget(pathToSave));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If permission is denied or the request code differs, nothing happens and the user has to
        // tap download again.
        if (requestCode == permissionRequestCode && Permissions.isGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("MSG");
        }
    }
}
