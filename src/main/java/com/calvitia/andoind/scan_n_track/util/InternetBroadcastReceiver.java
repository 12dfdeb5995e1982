/*
 * Sends stored QR scan records to a server when a broadcast arrives and the device reports a
 * connection. onReceive builds a new repository, reads every stored item and passes each to
 * uploadQRData, which builds a key-value body with location, the phone number from Prefs and any
 * input fields, then starts an ApiTask. Each task's callback deletes its own item through the
 * dataStore field.
 */
package com.calvitia.andoind.scan_n_track.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import data.QRDataRepository;
import data.QRInputField;
import data.QrItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.net.ApiCallback;
import app.net.ApiTask;

import helpers.NetworkStatus;
import app.util.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Replaced on every onReceive; upload callbacks read this field when they later run.
     */
    QRDataRepository dataStore;

    @Override
    public void onReceive(Context context, Intent intent) {
        Application application = (Application) context.getApplicationContext();
        dataStore = new QRDataRepository(application);

        // With no connection nothing is sent and every stored item stays in place.
        if(NetworkStatus.getInstance(context).isConnected()) {
            for (QrItem qrData: dataStore.getAll()) {
                uploadQRData(context, qrData);
            }
        }
    }

    private void uploadQRData(Context context, QrItem qrData) {
        try {
            Map<String, Object> json = new HashMap<>();
            json.put("MOBILE_NO", Prefs.getMobileNo(context));
            // The send time in the device's time zone, to the minute, and not the time the item
            // was stored.
            json.put("USER_DATE_TIME", DateFormat.format("yyyy-MM-dd HH:mm", new Date()));
            json.put("LATITUDE", qrData.getLatitude());
            json.put("LONGITUDE", qrData.getLongitude());
            json.put("QRCodeID", qrData.getQrCodeId());

            // INPUT_FIELDS is left out entirely when the list is null or empty, not sent as an
            // empty array.
            if (qrData.getInputFields() != null && !qrData.getInputFields().isEmpty()) {
                JSONArray inputHeaders = new JSONArray();
                for (QRInputField header : qrData.getInputFields()) {
                    JSONObject headerObject = new JSONObject();
                    headerObject.put("LABEL", header.getLabel());
                    headerObject.put("PK_QR_USER_INPUT_FIELD", header.getId());
                    headerObject.put("VALUE", header.getValue());
                    inputHeaders.put(headerObject);
                }
                json.put("INPUT_FIELDS", inputHeaders);
            }

            // Each item gets its own ApiTask, so items are uploaded and removed independently of
            // one another.
            ApiTask apiTask  = new ApiTask(json, new ApiCallback() {
                @Override
                public void onResult(Boolean success, JSONObject response) {
                    // A failed request keeps the item for the next broadcast.
                    if (!success) {
                        return;
                    }
                    Log.i("QRDATA", "Deleted " + qrData);
                    // Removal happens only from the request callback, so an item stays stored
                    // until its request succeeds.
                    dataStore.delete(qrData);
                }
            });

            String URL = "https://app-server.example/json/data.php";
            apiTask.execute(URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
