/*
 * Checks the email and password fields and, if both pass, posts them in a map under EMAIL and
 * PASSWORD through an ApiTask. The callback parses the JSON string held under "response". A STATUS
 * of 1 stores the account key, the user key and a login status of 1 in Prefs, then calls
 * onLoginSuccess. Any other status shows an error dialog. A request reported as failed produces no
 * visible reaction. The listener is the attached context and is cleared on detach.
 */
package app.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.net.ApiCallback;
import app.net.ApiTask;

import com.calvitia.andoind.scan_n_track.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Prefs;

public class LoginFragment extends BackHandlingFragment {
    EditText emailInput;
    private LoginListener listener;
    Button loginButton;
    EditText passwordInput;
    /**
     * Reset at the start of each attempt, so both checks run and both fields can show their errors
     * at once.
     */
    boolean inputValid = true;

    private void attemptLogin() {
        this.inputValid = true;
        // An empty email fails, and so does any text that does not match the platform email
        // pattern.
        if (this.emailInput.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(this.emailInput.getText().toString()).matches()) {
            this.emailInput.setError("Invalid or Empty Email");
            this.inputValid = false;
        }
        if (this.passwordInput.getText().toString().isEmpty()) {
            this.passwordInput.setError("Password cannot be empty");
            this.inputValid = false;
        }
        if (this.inputValid) {
            Map<String, Object> map = new HashMap();
            map.put("EMAIL", this.emailInput.getText().toString());
            map.put("PASSWORD", this.passwordInput.getText().toString());
            // The network call runs through ApiTask, and the outcome arrives later in onResult.
            new ApiTask(map, new ApiCallback() {
                public void onResult(Boolean isSuccess, JSONObject response) {
                    try {
                        // When isSuccess is false, nothing is stored and no dialog is shown.
                        if (isSuccess.equals(Boolean.valueOf(true))) {
                            // The "response" value is itself JSON text, so it is parsed a second
                            // time.
                            JSONObject userInfo = new JSONObject(response.getString("response"));
                            if (userInfo.getInt("STATUS") == 1) {
                                // All three preferences are written before the listener is told,
                                // so it can read them at once.
                                Prefs.putInt(LoginFragment.this.getContext(), "user.account.pk", Integer.valueOf(userInfo.getInt("PK_ACCOUNT")));
                                Prefs.putInt(LoginFragment.this.getContext(), "user.pk", Integer.valueOf(userInfo.getInt("PK_USER")));
                                Prefs.putInt(LoginFragment.this.getContext(), "user.login.status", Integer.valueOf(1));
                                if (LoginFragment.this.listener != null) {
                                    LoginFragment.this.listener.onLoginSuccess();
                                    return;
                                }
                                return;
                            }
                            // Reached for any STATUS other than 1.
                            LoginFragment.this.showLoginError();
                        }
                    } catch (JSONException e) {
                        // handed on unchanged to the caller
                        throw rethrowUnchecked(e);
                    }
                }

                // Erasure makes the cast a no-op, so the JSONException is thrown as it is despite
                // onResult declaring nothing.
                private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }).execute(new String[]{"https://checkin-service.example/json/login.php"});
        }
    }

    /**
     * The dialog cannot be dismissed by canceling it; only "Try Again" closes it.
     */
    private void showLoginError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Invalid User ID / Password").setCancelable(false).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        this.emailInput = (EditText) rootView.findViewById(R.id.input_mail);
        this.passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        this.loginButton = (Button) rootView.findViewById(R.id.btn_login);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptLogin();
            }
        });
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without LoginListener throws a RuntimeException.
        if (context instanceof LoginListener) {
            this.listener = (LoginListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface LoginListener {
        void onLoginSuccess();
    }
}
