/*
 * Builds an input form from a QrItem passed as a parcelable argument and returns the same item,
 * filled in, to the listener when done is pressed. An input type of 0 produces one labelled text
 * field per field; any other type produces a single radio group with one choice per field. Text
 * fields carry their 0-based field index as a tag, and radio buttons use index + 1 as their view
 * id. submitForm uses these to write values back into the matching QRInputField. populateForm must
 * run in onCreateView before submitForm, because it sets the form field that submitForm reads.
 */
package app.qrcode;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvitia.andoind.scan_n_track.R;

import data.QRInputField;
import data.QrItem;

import org.json.JSONException;

public class CustomFormFragment extends BackHandlingFragment {
    Button doneButton;
     /**
      * Assigned in populateForm and changed in place by submitForm before it is handed to the
      * listener.
      */
     QrItem form = null;
    LinearLayout inputForm;
     TextView messageText;
     View rootView;
     TextView titleText;
    private CustomFormListener listener;

    /**
     * The index becomes the button's view id; callers pass 1-based values, so every id is positive
     * and the check in submitForm can rely on that. The -1 values are MATCH_PARENT for both width
     * and height.
     */
    private void addChoiceButton(RadioGroup buttonGroup, int index, QRInputField input) {
        RadioButton choiceButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.user_input_button, null);
        choiceButton.setId(index);
        choiceButton.setText(input.getLabel());
        ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(-1, -1);
        params.setMargins(10, 10, 10, 10);
        choiceButton.setLayoutParams(params);
        buttonGroup.addView(choiceButton);
    }

    /**
     * The 0-based index is stored as the EditText's tag, which submitForm uses to find the field
     * to update. Labels of the first three fields are white, and later ones are black.
     */
    private void addTextField(int index, QRInputField input) {

       LinearLayout inputField = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.user_input_text, null);
        EditText textInput = (EditText) inputField.findViewById(R.id.text_input_edit_text);
        TextView descriptionText = (TextView) inputField.findViewById(R.id.text_input_label_text);
        textInput.setTag(Integer.valueOf(index));
        descriptionText.setText(input.getLabel());
        if (index < 3) {
            descriptionText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        } else {
            descriptionText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        }
        inputForm.addView(inputField);
    }

    public static CustomFormFragment newInstance(QrItem qrFormFields) {
        CustomFormFragment fragment = new CustomFormFragment();
        Bundle args = new Bundle();
        args.putParcelable("form_fields", qrFormFields);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_form, container, false);
        titleText = (TextView) rootView.findViewById(R.id.txt_business_name);
        inputForm = (LinearLayout) rootView.findViewById(R.id.custom_input_form);
        messageText = (TextView) rootView.findViewById(R.id.txt_msg);
        populateForm();
        doneButton = (Button) rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitForm();
            }
        });
        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    private void populateForm() {
        this.form = (QrItem) getArguments().getParcelable("form_fields");
        try {
            // lets the JSONException below be caught
            if (false) {
                throw (JSONException) null;
            }

            // The title is always hidden, and the item's message is shown instead.
            this.messageText.setText(this.form.getMessage());
            this.titleText.setVisibility(View.GONE);
            int i,ii;
            if (this.form.getInputType() == 0) {
                for (i=0; i < this.form.getFields().size(); i++) {
                    addTextField(i, (QRInputField) this.form.getFields().get(i));
                }

                return;
            }
            LinearLayout inputButtons = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.user_input_button_group, null);
            RadioGroup buttonGroup = (RadioGroup) inputButtons.findViewById(R.id.input_button_group);
            i=0;
            // For example, three fields yield buttons with ids 1, 2 and 3, matching field indices
            // 0, 1 and 2.
            while (i < this.form.getFields().size()) {
                ii = i+1;
                addChoiceButton(buttonGroup, ii, (QRInputField) this.form.getFields().get(i));
                i=ii;
            }
            // Restyles every button on each change. For checkedId 2, i = 1 gets the selected
            // drawable and primary text, while buttons 1 and 3 get the unselected drawable and
            // white text.
            buttonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    for (int i = 0; i < form.getFields().size(); i++) {
                        RadioButton button;
                        if (checkedId - 1 == i) {
                            button = (RadioButton) group.findViewById(checkedId);
                            if (Build.VERSION.SDK_INT >= 16) {
                                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_selected));
                            } else {
                                button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_selected));
                            }
                            button.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                        } else {
                            button = (RadioButton) group.findViewById(i + 1);
                            if (Build.VERSION.SDK_INT >= 16) {
                                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_unselected));
                            } else {
                                button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_unselected));
                            }
                            button.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                        }
                    }
                }
            });
           // The whole group is added as a single child of inputForm, and submitForm finds it
           // again by its id.
           this.inputForm.addView(inputButtons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In text mode, every child of inputForm is taken to be a text field layout, and the tag, not
     * the child's position, picks the field to set.
     */
    public void submitForm() {
        int i;
        int childrenCount = this.inputForm.getChildCount();
        if (this.form.getInputType().intValue() == 0) {
            for (i = 0; i < childrenCount; i++) {
                EditText editText = (EditText) ((LinearLayout) this.inputForm.getChildAt(i)).findViewById(R.id.text_input_edit_text);
                ((QRInputField) this.form.getFields().get((Integer) editText.getTag())).setValue(editText.getText().toString());
            }
        } else {
            RadioGroup buttonGroup = (RadioGroup) this.inputForm.findViewById(R.id.input_button_group);
            // With nothing checked, RadioGroup returns -1, so no value is set and the listener
            // still receives the form unchanged.
            if (buttonGroup.getCheckedRadioButtonId() > 0) {
                RadioButton checkedButton = (RadioButton) buttonGroup.findViewById(buttonGroup.getCheckedRadioButtonId());
                ((QRInputField) this.form.getFields().get(checkedButton.getId() - 1)).setValue(checkedButton.getText().toString());
            }
        }
        // After detach the values are still written into the form, but nobody is notified.
        if (this.listener != null) {
            this.listener.onFormSubmitted(this.form);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A context without CustomFormListener makes attaching throw a RuntimeException.
        if (context instanceof CustomFormListener) {
            this.listener = (CustomFormListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface CustomFormListener {
        void onFormSubmitted(QrItem qrItem);
    }
}
