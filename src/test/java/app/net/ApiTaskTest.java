/*
 * Checks ApiTask against a running BackendServer. Each test points ApiTask.SERVER_SETTING at the
 * server's origin, sends through the send helper, then inspects the callback's status and JSON
 * together with what the server recorded. The URLs name another host, yet requests are expected to
 * arrive at the configured origin. A missing page or a stopped server must report false.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {
    private BackendServer backend;
    /**
     * One-element arrays give the anonymous callback somewhere to write, since it can capture only
     * effectively final locals and fields.
     */
    private final Boolean[] status = new Boolean[1];
    private final JSONObject[] response = new JSONObject[1];

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        System.setProperty(ApiTask.SERVER_SETTING, backend.origin());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void send(Map<String, Object> params, String url) throws Exception {
        // Reset to null so the poll below waits for this call's callback rather than seeing the
        // previous result.
        status[0] = null;
        new ApiTask(params, new ApiCallback() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject json) {
                status[0] = isSuccess;
                response[0] = json;
            }
        }).execute(url);
        // Up to 500 rounds of running the main looper for 10 ms and sleeping 10 ms, so 5 to 10
        // seconds, letting the callback posted to the main looper run.
        for (int i = 0; i < 500 && status[0] == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void postCarriesTheParamsAsOneJsonObjectToTheConfiguredOrigin() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("QR_CODE", "CAFE-PLAIN");
        params.put("INPUT_FIELDS", new JSONArray().put(new JSONObject().put("LABEL", "Name").put("VALUE", "Ann")));
        send(params, "https://qr-backend.example/json/data_by_code.php");
        assertTrue(status[0]);
        // The callback JSON wraps the body as a string under "response", so it is parsed a second
        // time.
        assertEquals(1, new JSONObject(response[0].getString("response")).getInt("SUCCESS"));
        JSONObject received = backend.checkIns.get(0);
        assertEquals("CAFE-PLAIN", received.getString("QR_CODE"));
        assertEquals("Ann", received.getJSONArray("INPUT_FIELDS").getJSONObject(0).getString("VALUE"));
    }

    @Test
    public void getKeepsTheQueryAndFailuresReportFalse() throws Exception {
        send(null, "https://qr-backend.example/json/get_qr_details_by_code.php?id=CAFE-MULTI&lat=1&lng=2");
        assertTrue(status[0]);
        assertEquals("Shift logged", new JSONObject(response[0].getString("response")).getString("RETURN_MSG"));

        send(null, "https://qr-backend.example/json/no_such_page.php");
        assertFalse(status[0]);
        assertNull(response[0]);

        // With the server stopped the connection itself fails, which must also come back as false.
        backend.stop();
        send(null, "https://qr-backend.example/json/get_text.php");
        assertFalse(status[0]);
    }
}
