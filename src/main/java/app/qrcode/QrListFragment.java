/*
 * Fetches the account's QR codes from the service and shows them in a grid, with an "Add New"
 * entry placed last. onCreateView starts loadQrCodes, which sends the account id in the query
 * string. Its callback parses the JSON text held in the "response" field, writes QR_TYPE into the
 * parent RegistrationFragment's shared form data, sets the title and builds the adapter. A chosen
 * id goes back to the parent through selectQr and onQrChosen, so this fragment only works as a
 * child of a RegistrationFragment.
 */
package app.qrcode;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.QrItem;
import app.net.ApiCallback;
import app.net.ApiTask;
import app.ui.QrListAdapter;
import app.util.Prefs;

import com.calvitia.andoind.scan_n_track.R;

/**
 * Shows the account's QR codes in a grid, followed by an "Add New" entry. It passes the chosen id
 * to the RegistrationFragment that getParentFragment() returns.
 */
public class QrListFragment extends BackHandlingFragment {

    /**
     * Grid entries in server order, created in onCreateView; the load callback appends to the list
     * and always adds the "Add New" item after the server's codes.
     */
    private List<QrItem> items;
    private TextView titleView;
    GridView gridView;

    // Rethrows a checked exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Nothing is shown unless the status is TRUE. The "response" field holds JSON as a string, so
     * it is parsed a second time into the object read below.
     */
    private void loadQrCodes() {
        String url = "https://qr-service.example/json/list_qr_codes.php?id=" + Prefs.getAccountId(getContext());
        Log.d("API", url);

        new ApiTask(null, new ApiCallback() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                if (status.equals(Boolean.TRUE)) {
                    String r = null;
                    try {
                        r = response.getString("response");

                        JSONObject json = new JSONObject(r);
                        RegistrationFragment rf = (RegistrationFragment) getParentFragment();
                        RegistrationFragment.QrFormData fd = rf.getFormData();
                        fd.setQrType(json.getInt("QR_TYPE"));
                        titleView.setText(json.getString("TITLE"));

                        // If any code entry fails to parse, the loop stops but entries already
                        // added stay, and the "Add New" entry is still appended after them.
                        try {
                            JSONArray qrcodes = json.getJSONArray("QR_CODES");
                            for (int i = 0; i < qrcodes.length(); i++) {
                                JSONObject qr = (JSONObject) qrcodes.get(i);
                                QrItem qi = new QrItem();
                                qi.setId(qr.getString("PK_QR_MASTER"));
                                qi.setName(qr.getString("NAME"));
                                items.add(qi);
                            }
                        } catch (Exception e) {
                        }

                        // RegistrationFragment.onQrChosen treats id "0" as a request for a new
                        // code rather than one to load.
                        QrItem newQr = new QrItem();
                        newQr.setId("0");
                        newQr.setName("Add New");
                        items.add(newQr);
                        gridView.setAdapter(new QrListAdapter(getContext(), items, QrListFragment.this));

                    } catch (JSONException e) {
                        // A malformed outer response is rethrown unchecked from inside the
                        // callback instead of being dropped.
                        throw sneakyThrow(e);
                    }
                }
            }
        }).execute(url);
    }

    public static QrListFragment newInstance() {
        return new QrListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qrlist, container, false);

        loadQrCodes();
        gridView = v.findViewById(R.id.gridView);
        titleView = v.findViewById(R.id.title_view);

        items = new ArrayList<>();
        return v;
    }

    /**
     * Passes the chosen id to the parent, where "0" starts a new code and any other id is loaded.
     */
    public void selectQr(String id) {
        RegistrationFragment rf = (RegistrationFragment) getParentFragment();
        rf.onQrChosen(id);
    }
}
