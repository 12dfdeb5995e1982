/*
 * Runs one HTTP request off the main thread and returns the body wrapped in a JSON object.
 * doInBackground rewrites the URL through resolve and posts params when given. It yields null on
 * any status other than 200 or on any exception. onPostExecute then hands that result to the
 * callback, with success meaning only that the result was non-null.
 */
package app.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one request: a GET when params is null, otherwise a POST whose body is params as one JSON
 * object. The system property "snt.server" (scheme, host and port) replaces the origin of every
 * URL when it is set.
 */
public class ApiTask extends AsyncTask<String, Void, JSONObject> {
    public static final String SERVER_SETTING = "snt.server";

    private final Map<String, Object> params;
    private final ApiCallback callback;

    public ApiTask(Map<String, Object> params, ApiCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    /**
     * Keeps the path and query of url and puts them under the configured origin, if any.
     */
    public static String resolve(String url) {
        String origin = System.getProperty(SERVER_SETTING);
        if (origin == null || origin.isEmpty()) {
            return url;
        }
        // Finds the first slash after the scheme separator; with no "://", indexOf gives -1 and
        // the search starts at index 2. For a URL whose path is /api/scan?id=5, the result is the
        // origin followed by /api/scan?id=5. With no slash after the host, only the origin is
        // returned and any query is dropped.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return origin + (path < 0 ? "" : url.substring(path));
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(resolve(urls[0])).openConnection();
            // Null params means no body and the default GET; any map, even an empty one, becomes a
            // POST whose body is {}.
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request; any status other than 200, including other 2xx
            // codes, yields null and the body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is stored as a plain string, not parsed, so callers must parse
            // getString("response") themselves.
            return new JSONObject().put("response", body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs on the main thread, so callers may touch views in onResult.
        callback.onResult(result != null, result);
    }
}
