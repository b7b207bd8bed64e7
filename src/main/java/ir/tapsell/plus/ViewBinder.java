package ir.tapsell.plus;

import android.view.View;

import org.json.JSONObject;

/**
 * Single-method callback that fills a view from an ad item and a request body.
 */
public interface ViewBinder {

    /**
     * Binds data to a view.
     */
    public void bindView(View view, final AdItem adItem, JSONObject reqBody, boolean hasImage);

}
