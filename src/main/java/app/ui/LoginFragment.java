/*
 * Shows a message passed through newInstance and two buttons that both act on the parent
 * RegistrationFragment, so this fragment must only be placed as a child of one. Login calls
 * notifyListener with "LOGIN", and Sign-up calls showCodeTypeStep.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.R;

import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;

/**
 * The registration step for a visitor who is not logged in: Login opens the Login tab, Sign-up
 * starts the code type step.
 */
public class LoginFragment extends BackHandlingFragment {
    private String message;

    /**
     * The framework recreates fragments through this constructor, so the message travels in the
     * arguments instead.
     */
    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Stores msg under "MSG"; onCreate reads it back, also after the fragment is recreated.
     */
    public static LoginFragment newInstance(String msg) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("MSG", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("MSG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reg_login, container, false);
        TextView labelView = rootView.findViewById(R.id.label);
        // message stays null when no arguments were set, which leaves the label empty.
        labelView.setText(message);
        // getParentFragment is cast at click time; a parent of any other type throws
        // ClassCastException.
        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationFragment) getParentFragment()).notifyListener("LOGIN");
            }
        });
        rootView.findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationFragment) getParentFragment()).showCodeTypeStep();
            }
        });
        return rootView;
    }
}
