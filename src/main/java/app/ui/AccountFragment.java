/*
 * Collects account details, posts them to a create-account endpoint through ApiTask, and on
 * success stores the returned account and user keys in Prefs and in the parent registration form,
 * then asks that parent to show its summary. Arguments set by newInstance are read in onCreate,
 * and onCreateView uses message as the label and prefills the mobile number from Prefs. The Done
 * button calls submitAccount, whose callback goes either to handleCreateResponse or to showError.
 * Both of those paths dismiss the loading dialog that submitAccount showed.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitia.andoind.scan_n_track.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiCallback;
import app.net.ApiTask;
import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;
import app.util.LoadingDialog;
import app.util.Prefs;

public class AccountFragment extends BackHandlingFragment {
    View rootView;
    private int accountType;
    private String message;
    EditText nameInput;
    EditText businessNameInput;
    EditText mobileInput;
    EditText emailInput;
    LoadingDialog loadingDialog;
    EditText passwordInput = null;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance(int accType,String msg) {
        // Argument keys "acc.type" and "MSG" must match the keys read back in onCreate.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putInt("acc.type", accType);
        args.putString("MSG",msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           accountType = getArguments().getInt("acc.type");
           message = getArguments().getString("MSG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        nameInput = rootView.findViewById(R.id.input_name);
        // The dialog is created together with the view, so submitAccount must not run before
        // onCreateView has built it.
        loadingDialog = new LoadingDialog(getContext());
        LinearLayout block = rootView.findViewById(R.id.container_name);
        // The name container is hidden while nameInput itself is set visible; submitAccount still
        // reads the name and sends it.
        block.setVisibility(View.GONE);
        nameInput.setVisibility(View.VISIBLE);
        businessNameInput = rootView.findViewById(R.id.input_business_name);
        mobileInput = rootView.findViewById(R.id.input_mobile_number);
        emailInput = rootView.findViewById(R.id.input_email);
        passwordInput = rootView.findViewById(R.id.input_pwd);
        // The number already stored in Prefs fills the mobile field, so the user usually only
        // confirms it.
        mobileInput.setText(Prefs.getMobileNo(getContext()));

        TextView labelView = rootView.findViewById(R.id.label);
        labelView.setText(message);
        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void submitAccount() {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        // BUSINESS_NAME is sent only while its field is visible; this fragment never changes that
        // field's visibility, so the layout's initial state decides.
        if(businessNameInput.getVisibility() == View.VISIBLE) {
            map.put("BUSINESS_NAME", businessNameInput.getText().toString());
        }
        // Every value is sent as raw field text, empty strings included; nothing is checked before
        // the request.
        map.put("NAME", nameInput.getText().toString());
        map.put("EMAIL", emailInput.getText().toString());
        map.put("PASSWORD", passwordInput.getText().toString());
        map.put("MOBILE_NO", mobileInput.getText().toString());
        ApiTask task = new ApiTask(map, new ApiCallback() {
            @Override
            public void onResult(Boolean result, JSONObject res) {
                // Only a true result reaches the response handler, which is also where the dialog
                // is dismissed; a false one dismisses it here and shows an error.
                if (result) {
                    handleCreateResponse(res);
                } else {
                    showError();
                }
            }
        });
        // The dialog shown at the start of this method stays up until the callback dismisses it.
        task.execute("https://api.example/json/create_account.php");
    }

    public void handleCreateResponse(JSONObject response) {
        try {
            // This cast runs before parsing. It throws ClassCastException, which the JSONException
            // catch does not handle, unless getParentFragment() is a RegistrationFragment.
            RegistrationFragment settings = (RegistrationFragment) getParentFragment();
            // The reply is wrapped: "response" holds JSON text that is parsed again, e.g.
            // {"response":"{\"SUCCESS\":1,...}"}.
            String resp = response.getString("response");
            // The dialog is dismissed once "response" has been read; a JSONException before this
            // point is dismissed by showError instead.
            loadingDialog.dismiss();
            JSONObject jsonData = new JSONObject(resp);
            int success = jsonData.getInt("SUCCESS");
            // SUCCESS 0 only shows the server MESSAGE and leaves the user on this page to try
            // again.
            if (success == 0) {
                Toast.makeText(getContext(), jsonData.getString("MESSAGE"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), jsonData.getString("MESSAGE"), Toast.LENGTH_LONG).show();
                // Both keys go into Prefs under these names so later screens can read the account
                // that was just created.
                Prefs.putInt(getContext(), "user.account.pk", jsonData.getInt("PK_ACCOUNT"));
                Prefs.putInt(getContext(), "user.pk", jsonData.getInt("PK_USER"));
                settings.getFormData().setAccountId(jsonData.getInt("PK_ACCOUNT"));
                settings.getFormData().setStep(jsonData.getInt("PK_USER"));
                // Login status 1 is written only after both keys have been stored and copied into
                // the form data.
                Prefs.putInt(getContext(), "user.login.status", 1);
                settings.showSummary();
            }
        } catch (JSONException e) {
            showError();
        }
    }

    /**
     * Network failures and JSON errors share this path, and it dismisses the dialog that is still
     * showing in both cases.
     */
    private void showError() {
        loadingDialog.dismiss();
        Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
    }
}
