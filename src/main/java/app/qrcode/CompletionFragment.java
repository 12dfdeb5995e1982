/*
 * Shows a result message, with a done button and a retry button that is visible only when the
 * IS_INVALID argument equals 1. Done reports true and retry reports false through the listener's
 * onResult. The listener is the attached context, which must implement CompletionListener, and it
 * is cleared on detach. Both arguments are read from the bundle built by newInstance, so the
 * fragment is expected to come from that factory.
 */
package app.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.R;

public class CompletionFragment extends BackHandlingFragment {

    Button doneButton;
    private CompletionListener listener;

    /**
     * qrItem_invalid is unboxed by putInt, so a null value throws NullPointerException.
     */
    public static CompletionFragment newInstance(String displayText,Integer qrItem_invalid) {



        CompletionFragment fragment = new CompletionFragment();
        Bundle args = new Bundle();
        args.putString("display_text", displayText);
        args.putInt("IS_INVALID",qrItem_invalid);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so a fragment not built by newInstance fails
        // here.
        String displayText = getArguments().getString("display_text");

        View rootView = inflater.inflate(R.layout.fragment_completion, container, false);
        TextView completionText = (TextView) rootView.findViewById(R.id.completion_text);
        completionText.setText(displayText);

        Button retryButton = (Button) rootView.findViewById(R.id.retry);

        // Any value other than 1, including a missing key, which reads as 0, hides retry with GONE
        // so it takes no layout space.
        if(getArguments().getInt("IS_INVALID")==1)
        {
            retryButton.setVisibility(View.VISIBLE);
        }
        else
        {
            retryButton.setVisibility(View.GONE);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is reported as a failed result.
                submitResult(false);
            }
        });

        doneButton = (Button) rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResult(true);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * After onDetach the listener is null, so clicks report nothing.
     */
    public void submitResult(boolean isSuccess) {
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks CompletionListener throws a RuntimeException.
        if (context instanceof CompletionListener) {
          listener = (CompletionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface CompletionListener {
        void onResult(boolean isSuccess);
    }

}
