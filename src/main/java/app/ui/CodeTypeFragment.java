/*
 * Lets the user choose a code type. Each of the two buttons stores its type, 1 or 2, under
 * "user.qrcode.type" in Prefs and then tells the parent RegistrationFragment to show the next step
 * for that type. The label text comes from the "MSG" argument set by newInstance.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.R;

import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;
import app.util.Prefs;

public class CodeTypeFragment extends BackHandlingFragment {
    View rootView;
    public CodeTypeFragment() {
        // Required empty public constructor
    }

    public static CodeTypeFragment newInstance(String msg) {
        CodeTypeFragment fragment = new CodeTypeFragment();
        Bundle args = new Bundle();
        args.putString("MSG", msg);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_code_type_selection, container, false);
        // The argument is read without a null check, so the fragment must be created through
        // newInstance or be given a "MSG" argument some other way.
        setupView(getArguments().getString("MSG"));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void setupView(String message) {
        TextView labelView = rootView.findViewById(R.id.label);
        labelView.setText(message);
        Button b_code = (Button)rootView.findViewById(R.id.business);
        Button p_code = (Button)rootView.findViewById(R.id.pet);
        // Cast once here and captured by both listeners, so getParentFragment() must already be a
        // RegistrationFragment when the view is built.
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        b_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is written to Prefs before showNextStep, so later steps can already
                // read it.
                Prefs.putInt(getContext(), "user.qrcode.type", 1);
                fragment.showNextStep(1);
            }
        });
        p_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the value that CodeCreationFragment, MessagePreferenceFragment and
                // RegistrationCompleteFragment branch on.
                Prefs.putInt(getContext(), "user.qrcode.type", 2);
                fragment.showNextStep(2);
            }
        });
    }
}
