/*
 * Edits the text message of the QR form and then submits the whole form through the parent
 * RegistrationFragment. When the form data has a QR master id above 0, the message field is
 * prefilled from that data. The mobile and address checkboxes are hidden for every QR type. On
 * Done, saveMessage writes the text and sets both include flags to 1 before calling submitQr, so
 * the parent submits with these values in place.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.R;

import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;

public class MessagePreferenceFragment extends BackHandlingFragment {
    View rootView;
    private String message;
    public MessagePreferenceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param msg Parameter 1.
     * @return A new instance of fragment MessagePreferenceFragment.
     */
    public static MessagePreferenceFragment newInstance(String msg) {
        MessagePreferenceFragment fragment = new MessagePreferenceFragment();
        Bundle args = new Bundle();
        args.putString("MSG", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_msg_preference, container, false);
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        // Only an id above 0 prefills the field; otherwise it keeps the layout's text.
        if (fragment.getFormData().getQrMasterId() > 0) {
            EditText msgInput = rootView.findViewById(R.id.input_text_msg);
            msgInput.setText(fragment.getFormData().getTextMsg());
        }
        // Both branches hide the two checkboxes, so their state never reaches the form data;
        // saveMessage sets the flags instead.
        if (fragment.getFormData().getQrType() == 2) {
            CheckBox refPhone = rootView.findViewById(R.id.checkbox_mobile);
            refPhone.setVisibility(View.GONE);
            CheckBox refAddress = rootView.findViewById(R.id.checkbox_address);
            refAddress.setVisibility(View.GONE);
        } else {
            CheckBox refPhone = rootView.findViewById(R.id.checkbox_mobile);
            refPhone.setVisibility(View.GONE);
            CheckBox refAddress = rootView.findViewById(R.id.checkbox_address);
            refAddress.setVisibility(View.GONE);
        }
        TextView labelView = rootView.findViewById(R.id.label);
        labelView.setText(message);

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessage();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void saveMessage() {
        RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        // The message is stored exactly as typed, empty text included.
        fragment.getFormData().setTextMsg(((EditText)rootView.findViewById(R.id.input_text_msg)).getText().toString());
        if (fragment.getFormData().getQrType() == 2) {
            // Both include flags end up as 1 whichever branch runs.
            fragment.getFormData().setIncludeAddress(1);
            fragment.getFormData().setIncludeMobileNo(1);

        } else {
            fragment.getFormData().setIncludeAddress(1);
            fragment.getFormData().setIncludeMobileNo(1);
        }
        // Submission comes last so the form it sends carries the text and flags set above.
        fragment.submitQr();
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
