/*
 * Fetches place suggestions near a location for the location-picking screen on a background
 * thread, then reports them to a callback on the UI thread. doInBackground posts the location JSON
 * and query, turns each returned entry into a Place, and stores the next-page link on the
 * activity. onPostExecute then passes on the list or the error, and clears the activity's
 * loading-more state. Fields written in the background are read only in onPostExecute, after
 * doInBackground has returned.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.os.AsyncTask;
import android.view.View;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceSuggestionTask extends AsyncTask<Void, Void, String> {

    private Ac_PickLocation pickLocation;
    private JSONObject locationJson;
    private PlaceSuggestionCallback listener;
    private String errorMessage;
    private ArrayList places;
    /**
     * Starts true and is cleared by a non-200 reply or any thrown exception, so onPostExecute
     * takes the failure branch in both cases.
     */
    private boolean success = true;
    private String query;
    private String url;

    PlaceSuggestionTask(Ac_PickLocation pickLocation, JSONObject locationJson, String query, PlaceSuggestionCallback listener) {
        this.pickLocation = pickLocation;
        this.locationJson = locationJson;
        this.query = query;
        this.listener = listener;
    }

    /**
     * Same as the other constructor but with an explicit endpoint; when url is null,
     * doInBackground falls back to the default suggestion endpoint.
     */
    PlaceSuggestionTask(Ac_PickLocation pickLocation, JSONObject locationJson, String query, PlaceSuggestionCallback listener, String url) {
        this.pickLocation = pickLocation;
        this.locationJson = locationJson;
        this.query = query;
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            String targetUrl = url != null ? url : "https://story.recipeapp.example/v1/suggest-places";
            HashMap<String, String> data = new HashMap<>();
            data.put("loc", locationJson.toString());
            data.put("q", query);

            JSONObject jsonObject = HttpHelper.postWithParams(targetUrl, data, pickLocation);
            if (jsonObject.getInt("code") == 200) {
                places = new ArrayList();
                JSONArray jsonArray = jsonObject.getJSONArray("places");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    // Only title is required, and a missing title throws and fails the whole
                    // batch. Absent optional fields get defaults: address "", lat and lon 0, uuid
                    // "-1", source -1 and pic null. lat, lon and source are read as strings and
                    // parsed, so "35.7" becomes 35.7, while a non-numeric value throws.
                    Place place = new Place(jObj.getString("title"),
                            jObj.has("address") ? jObj.getString("address") : "",
                            jObj.has("lat") ? Double.parseDouble(jObj.getString("lat")) : 0,
                            jObj.has("lon") ? Double.parseDouble(jObj.getString("lon")) : 0,
                            jObj.has("uuid") ? jObj.getString("uuid") : "-1",
                            jObj.has("source") ? Integer.parseInt(jObj.getString("source")) : -1,
                            jObj.has("pic") ? jObj.getString("pic") : null
                            );
                    places.add(place);
                }

                // mNextUrl is reset to null when the reply has no next_url, so a page link from an
                // earlier request is not reused.
                if (jsonObject.has("next_url")) pickLocation.mNextUrl = jsonObject.getString("next_url");
                else pickLocation.mNextUrl = null;

            } else {
                // errorMessage stays null when the reply has no message and also when an exception
                // is caught, so onFailed may receive null.
                if (jsonObject.has("message")) errorMessage = jsonObject.getString("message");
                success = false;
            }

        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {

            if(success) {
                listener.onSuccess(places);
            } else {
                listener.onFailed(errorMessage);
            }

            // Runs after either callback, so the loading-more indicator is hidden and
            // isLoadingMore cleared in both outcomes. If the callback throws, the catch skips
            // these two lines.
            pickLocation.findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
            pickLocation.isLoadingMore = false;

        } catch (Exception e) {  Logger.recordException(e); }
    }


    /**
     * onSuccess receives the list of Place objects built in doInBackground. onFailed receives the
     * server message or null.
     */
    public interface PlaceSuggestionCallback {
        public void onSuccess(ArrayList places);

        public void onFailed(String message);
    }


}
