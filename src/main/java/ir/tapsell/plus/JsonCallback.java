/*
 * Callback pair for an operation that ends either with a JSONObject or with an error message.
 */
package ir.tapsell.plus;

import org.json.JSONObject;

public interface JsonCallback {
    void onJson(JSONObject json);
    void onError(String errorMessage);
}
