/*
 * Edits the pet fields of the form data held by the parent RegistrationFragment. onCreateView
 * copies each field from getFormData into its EditText. Done copies every EditText back as a
 * string and then calls showAccountStep on the parent. The form data object is the parent's own,
 * so the other steps see the changes once Done is pressed; leaving without Done writes nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.R;

import app.qrcode.BackHandlingFragment;
import app.qrcode.RegistrationFragment;

/**
 * The pet details: prefilled from the form data and written back on Done, which moves on to the
 * message step.
 */
public class PetStepFragment extends BackHandlingFragment {
    /**
     * Kept so that input can look up fields later, including from the Done listener.
     */
    View rootView;
    private String message;

    public PetStepFragment() {
        // Required empty public constructor
    }

    /**
     * title is stored under "MSG" and shown as the label text.
     */
    public static PetStepFragment newInstance(String title) {
        PetStepFragment fragment = new PetStepFragment();
        Bundle args = new Bundle();
        args.putString("MSG", title);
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

    /**
     * Valid only after onCreateView has set rootView.
     */
    private EditText input(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pet_step, container, false);
        TextView labelView = rootView.findViewById(R.id.label);
        labelView.setText(message);
        // The parent and its form data are captured once per view creation; the Done listener
        // reuses them.
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        final RegistrationFragment.QrFormData data = fragment.getFormData();
        // Null values in the form data leave the matching field empty.
        input(R.id.input_pet_type).setText(data.getPetTypeId());
        input(R.id.input_other_pet_type).setText(data.getOtherPetType());
        input(R.id.input_breed).setText(data.getBreed());
        input(R.id.input_color).setText(data.getColor());
        input(R.id.input_sex).setText(data.getSex());
        input(R.id.input_size).setText(data.getPetSize());
        input(R.id.input_eye_color).setText(data.getEyeColor());
        input(R.id.input_description).setText(data.getDescription());
        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty inputs are stored as empty strings, never null, so after Done every pet
                // field is non-null.
                data.setPetTypeId(input(R.id.input_pet_type).getText().toString());
                data.setOtherPetType(input(R.id.input_other_pet_type).getText().toString());
                data.setBreed(input(R.id.input_breed).getText().toString());
                data.setColor(input(R.id.input_color).getText().toString());
                data.setSex(input(R.id.input_sex).getText().toString());
                data.setPetSize(input(R.id.input_size).getText().toString());
                data.setEyeColor(input(R.id.input_eye_color).getText().toString());
                data.setDescription(input(R.id.input_description).getText().toString());
                // Called only after all fields are saved, so the next step sees the new values.
                fragment.showAccountStep();
            }
        });
        return rootView;
    }
}
