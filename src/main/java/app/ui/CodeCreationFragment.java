/*
 * Hosts BusinessFieldsFragment as a child page for the tracking code and labels. On Done it either
 * checks the code with the server or moves straight on. QR type 2 skips the check; any other type
 * calls the duplicate-code endpoint, and only a SUCCESS other than 0 leads on to proceedToNext.
 * proceedToNext saves the child page into the parent RegistrationFragment's form data before
 * asking that parent for the next step. getSettings exposes that shared form data, which the child
 * also reads.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.calvitia.andoind.scan_n_track.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.ApiTask;
import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;
import app.util.LoadingDialog;

public class CodeCreationFragment extends BackHandlingFragment {
    private String message;
    private String userInputMessage;
    /**
     * Set in onCreateView to the child page; the Done handler and proceedToNext call through it.
     */
    FormPage formPage;
    LoadingDialog loadingDialog;
    View rootView;
    int fieldCount = 0;

    private void checkDuplicateCode(String code) {
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        loadingDialog.show();
        // The code comes from the child's field, which this rootView can find because the child's
        // view sits inside code_container. Uri.encode escapes it, e.g. "A B&1" becomes
        // "A%20B%261".
        String url = "https://api.example/json/check_duplicate_tracking_code.php?code=" + Uri.encode(((EditText)rootView.findViewById(R.id.input_code)).getText().toString());
        // The master id is appended only when it is above 0; otherwise the code is sent alone.
        if (fragment.getFormData().getQrMasterId() > 0) {
            url = url + "&PK_QR_MASTER=" + fragment.getFormData().getQrMasterId();
        }
        ApiTask task = new ApiTask(null, new ApiCallback() {
            @Override
            public void onResult(Boolean result, JSONObject res) {
                // The dialog is dismissed for both outcomes; a failed request shows nothing else
                // and leaves the user on this page.
                loadingDialog.dismiss();
                if (result.equals(Boolean.TRUE)) {
                   handleDuplicateCheck(res);
                }
            }
        });
        task.execute(url);
    }

    public CodeCreationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param msg Parameter 1.
     * @return A new instance of fragment CodeCreationFragment.
     */
    public static CodeCreationFragment newInstance(String msg, String userInputMsg) {
        CodeCreationFragment fragment = new CodeCreationFragment();
        Bundle args = new Bundle();
        args.putString("MSG", msg);
        args.putString("USER_INPUT_MSG", userInputMsg);
        fragment.setArguments(args);
        return fragment;
    }

    private void proceedToNext() {
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        // Saving comes first so the parent's next step sees the updated code, name and labels.
        formPage.save();
        fragment.showPetStep();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(getContext());
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_code_creation, container, false);
        TextView labelView = rootView.findViewById(R.id.label);
        labelView.setText(message);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The same message pair is passed down, and the child shows userInputMessage on its second
        // label.
        BusinessFieldsFragment businessFieldsFragment = BusinessFieldsFragment.newInstance(message, userInputMessage);
        formPage = businessFieldsFragment;
        fragmentTransaction.add(R.id.code_container, businessFieldsFragment);

        // The child page goes on this fragment's child back stack under the name "B".
        fragmentTransaction.addToBackStack("B");
        fragmentTransaction.commit();

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With BusinessFieldsFragment as the page, validate returns true, so this check
                // always passes.
                if (formPage.validate()) {
                    // Type 2 moves on without the server check; every other type waits for
                    // handleDuplicateCheck.
                    if (getSettings().getQrType() != 2) {
                        checkDuplicateCode(((EditText)rootView.findViewById(R.id.input_code)).getText().toString());
                    } else {
                        proceedToNext();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public RegistrationFragment.QrFormData getSettings() {
        // This cast fails unless the parent is a RegistrationFragment, and the child's
        // getRegistrationData depends on it.
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        return fragment.getFormData();
    }

    /**
     * "response" holds JSON text that is parsed again. SUCCESS 0 sets the server MESSAGE as an
     * error on the code field and stays here; any other value proceeds. A JSONException does
     * neither and shows an error.
     */
    public void handleDuplicateCheck(JSONObject response) {
        try {
            String resp = response.getString("response");
            JSONObject jsonData = new JSONObject(resp);
            int success = jsonData.getInt("SUCCESS");
            if (success == 0) {
                ((EditText)rootView.findViewById(R.id.input_code)).setError(jsonData.getString("MESSAGE"));
            } else {
                proceedToNext();
            }
        } catch (JSONException e) {
            Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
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
            userInputMessage = getArguments().getString("USER_INPUT_MSG");
        }
    }
}
