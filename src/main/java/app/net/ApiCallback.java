/*
 * Implemented by callers of ApiTask, which calls it from onPostExecute.
 */
package app.net;

import org.json.JSONObject;

/**
 * Told once per request: true with {"response": body text} on HTTP 200, else false with null.
 */
public interface ApiCallback {
    void onResult(Boolean isSuccess, JSONObject response);
}
