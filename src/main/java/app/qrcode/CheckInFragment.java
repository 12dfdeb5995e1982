/*
 * Drives the check-in screen, where the user picks a scan mode or a code mode with two segment
 * buttons and then submits. The chosen mode is stored on the host activity, which must be a
 * MainActivity, and submitEntry reads it back from there. Mode 1 sends onScan to the listener, and
 * any other mode sends onCode with the typed id. The listener is the attached context, set in
 * onAttach and cleared in onDetach; while it is null, submissions are dropped. Autocomplete
 * suggestions come from IdRepository and are loaded when the view is created.
 */
package app.qrcode;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.calvitia.andoind.scan_n_track.MainActivity;
import com.calvitia.andoind.scan_n_track.R;

import data.IdRepository;

import java.util.List;

public class CheckInFragment extends BackHandlingFragment {
    Button checkInButton;
    Button codeTypeButton;
     LinearLayout codeContainer;
     IdRepository idRepository;
    private CheckInListener listener;
     Button scanTypeButton;

     LinearLayout scanContainer;

     AutoCompleteTextView scanIdInput;
    /**
     * Replaced with the repository's current list on each refresh.
     */
    List<String> scannedIds;

    /**
     * An empty entry only sets an error on the field. Any other text goes to submitEntry, which
     * passes it to onCode only when the activity's mode is not 1.
     */
    private void submitCode() {
        String idCode = scanIdInput.getText().toString();
        if (idCode.isEmpty()) {
            scanIdInput.setError("Enter a valid code to proceed");
            return;
        }
        submitEntry(idCode);
    }

    public static CheckInFragment newInstance() {
        return new CheckInFragment();
    }

    private void refreshIdSuggestions() {
        scannedIds = idRepository.getIds();
        Log.d("CAP_TAGSS", scannedIds.toString());
        // An empty list returns before setAdapter, so any adapter set by an earlier refresh stays
        // in place.
        if (scannedIds.isEmpty()) {
            return;
        }
        ArrayAdapter adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, scannedIds.toArray(new String[0]));
        scanIdInput.setAdapter(adapter);

    }

    /**
     * Mode 1 means scan, and every other value means code. The activity's mode is set first
     * because submitEntry reads it back from there.
     */
    private void selectMode(int mode) {

        
        int sdkVersion = Build.VERSION.SDK_INT;
       ((MainActivity) getActivity() ).setScanMode(mode);

        if (1 == mode) {
            // setBackground only exists from API 16, so older devices use setBackgroundDrawable.
            if (sdkVersion < 16) {
                scanTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_selected));
                codeTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_unselected));
            } else {
                scanTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_selected));
                codeTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_unselected));
            }
            scanTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            codeTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            // Scan mode hides code entry and immediately calls submitEntry, which reaches onScan.
            // scanContainer is shown again, since code mode hides it.
            codeContainer.setVisibility(View.INVISIBLE);
            scanContainer.setVisibility(View.VISIBLE);
            submitEntry(null);
            return;
        }
        if (sdkVersion < 16) {
            scanTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_unselected));
            codeTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_selected));
        } else {
            scanTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_unselected));
            codeTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_selected));
        }
        scanTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        codeTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        codeContainer.setVisibility(View.VISIBLE);
        scanContainer.setVisibility(View.INVISIBLE);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_check_in, viewGroup, false);
        idRepository = new IdRepository((Application) getContext().getApplicationContext());
        Button button = (Button) inflate.findViewById(R.id.checkin);
        checkInButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes null, so in code mode the listener gets onCode(null); typed text reaches
                // onCode only through the go button.
                submitEntry(null);
            }
        });
        scanTypeButton = (Button) inflate.findViewById(R.id.btn_type_scan);
        codeTypeButton = (Button) inflate.findViewById(R.id.btn_type_code);
        scanContainer = (LinearLayout) inflate.findViewById(R.id.scan_container);
        codeContainer = (LinearLayout) inflate.findViewById(R.id.code_container);
        scanTypeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button's tag must be a string holding a number, or this throws; that number
                // becomes the mode.
                selectMode(Integer.valueOf((String) view.getTag()));
            }
        });
        codeTypeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectMode(Integer.valueOf((String) view.getTag()));
            }
        });
        Button button2 = (Button) inflate.findViewById(R.id.go);
        scanIdInput = (AutoCompleteTextView) inflate.findViewById(R.id.scan_id);
        // Suggestions are loaded before the view is returned.
        refreshIdSuggestions();
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitCode();
            }
        });

        // When the activity reports isShouldClose, the screen opens in code mode (2). Otherwise
        // the layout's own visibility and the activity's existing mode stand.
        if(((MainActivity)getActivity()).isShouldClose()) {
            selectMode(2);
        }
       return inflate;
    }

    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public void onResume() {
        super.onResume();
        // Suggestions are reloaded each time onResume runs, so newly stored ids appear.
        refreshIdSuggestions();
    }

    /**
     * For example, mode 1 calls onScan and ignores idScanned, while mode 2 calls
     * onCode(idScanned), which may be null.
     */
    public void submitEntry(String idScanned) {
        if (listener == null) {
            return;
        }

        int mode=((MainActivity)getActivity()).getScanMode();

        if(mode==1)
        {
            listener.onScan();
        }
        else{
            listener.onCode(idScanned);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement CheckInListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof CheckInListener) {
            listener = (CheckInListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Implemented by the host context and called from submitEntry.
     */
    public interface CheckInListener {
        void onScan();
        void onCode(String idScanned);

    }
}
