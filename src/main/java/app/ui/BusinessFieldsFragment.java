/*
 * Shows a tracking-code field and a list of editable label fields rebuilt from the shared QR form
 * data, then writes them back to that data on save. It lives inside a CodeCreationFragment, which
 * holds it as its FormPage and calls save before moving on. All form data is reached through that
 * parent's getSettings, so both that parent and the grandparent RegistrationFragment must be in
 * place. Each label is a plain EditText in customInputLayout, and the order of the children there
 * is the order that gets saved.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvitia.andoind.scan_n_track.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.qrcode.RegistrationFragment;

public class BusinessFieldsFragment extends Fragment implements FormPage {
    private String message;
    private String userInputMessage;
    LinearLayout headerLayout;
    LinearLayout customInputLayout;
    View rootView;
    /**
     * Each added field takes the current value as its tag and increments it. The counter is never
     * reset, so if populateFields runs again on a new view the tags keep counting up.
     */
    int fieldCount = 0;

    // Custom input field
    private void addInputField(String labelText, boolean hint) {
        // The field is inflated with no parent so that it takes the layout params set below.
        EditText editTextView = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.edit_text, null, false);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5 , 0, 0);
        editTextView.setLayoutParams(layoutParams);
        // This is a post-increment: the first field gets tag 0 and the counter becomes 1.
        editTextView.setTag(this.fieldCount++);
        // When hint is false, labelText becomes editable text; when true, it appears only as a
        // hint.
        if (!hint) {
            editTextView.setText(labelText);
        } else {
            editTextView.setHint(labelText);
        }
        this.customInputLayout.addView(editTextView);
    }

    private void populateFields() {
        final JSONArray inputFields = this.getRegistrationData().getInputFields();
        EditText codeInput = rootView.findViewById(R.id.input_code);
        codeInput.setText(getRegistrationData().getTrackingCode());
        headerLayout.setVisibility(View.VISIBLE);
        // The pet fields are hidden here, yet save still reads input_pet_type as the QR name.
        rootView.findViewById(R.id.input_pet_type).setVisibility(View.GONE);
        rootView.findViewById(R.id.input_pet_name).setVisibility(View.GONE);
        TextView labelView = rootView.findViewById(R.id.label_two);
        labelView.setText(userInputMessage);
        View addPropertyBtn =  rootView.findViewById(R.id.add_input);
        addPropertyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Adds an empty editable field at the end of the list; empty labels are saved as ""
               // as well.
               addInputField("", false);
            }
        });

        // Rebuild custom fields
        try {
            // Populate all user selected fields
            for (int i=0; i< inputFields.length(); ++i) {
                JSONObject obj = inputFields.getJSONObject(i);
                String label = obj.getString("LABEL");
                addInputField(label, false);
            }
        } catch (final Exception e) {
            Log.e("ERROR", "Failed with JSON Parsing");
        }
    }

    public BusinessFieldsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param msg Parameter 1.
     * @return A new instance of fragment BusinessFieldsFragment.
     */
    public static BusinessFieldsFragment newInstance(String msg, String userInputMsg) {
        BusinessFieldsFragment fragment = new BusinessFieldsFragment();
        Bundle args = new Bundle();
        args.putString("MSG", msg);
        args.putString("USER_INPUT_MSG", userInputMsg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.business_fields, container, false);
        this.headerLayout = rootView.findViewById(R.id.ll_custom_input_header);
        this.customInputLayout = rootView.findViewById(R.id.custom_input_layout);
        this.populateFields();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    RegistrationFragment.QrFormData getRegistrationData() {
        // Throws ClassCastException unless getParentFragment() is a CodeCreationFragment.
        CodeCreationFragment fragment = (CodeCreationFragment) getParentFragment();
        return fragment.getSettings();
    }


    @Override
    public void save() {
        // The tracking code is copied back before the label list is rebuilt.
        getRegistrationData().setTrackingCode (((EditText)rootView.findViewById(R.id.input_code)).getText().toString());
        getRegistrationData().setQrName(((EditText)rootView.findViewById(R.id.input_pet_type)).getText().toString());
        JSONArray inputFields = new JSONArray();
        // Child index order becomes array order, so the saved labels keep their on-screen order.
        int len = customInputLayout.getChildCount();
        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                try {
                    JSONObject object = new JSONObject().put("LABEL", ((EditText) customInputLayout.getChildAt(i)).getText().toString());
                    inputFields.put(object);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    // On a JSONException the remaining fields are dropped, and the partial array
                    // is still saved below.
                    break;
                }
            }
        }
        // This replaces the whole stored list rather than merging into it; with zero children an
        // empty array is saved.
        getRegistrationData().setInputFields(inputFields);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("MSG");
            userInputMessage = getArguments().getString("USER_INPUT_MSG");
        }
    }

    @Override
    public Boolean validate() {
        return true;
    }
}
