/*
 * Background task that posts the user's credentials, a location JSON and a search query to a
 * place-suggestion endpoint. It turns the reply into Place objects and hands them, or the server
 * message, to a MyLocationListener on the main thread. It also records the reply's next_url on the
 * Ac_PickLocation screen. When it finishes, it hides that screen's loading-more view and clears
 * its isLoadingMore flag.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Logger;
import android.os.AsyncTask;
import android.view.View;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryNet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestedPlaces extends AsyncTask<Void, Void, String> {
    private Ac_PickLocation location;
    private JSONObject locationJson;
    private String query;
    private MyLocationListener listener;
    private boolean success = true;
    private String message;
    private ArrayList<Place> places;
    private String customUrl;

    /**
     * customUrl stays null here, so the default suggestion endpoint is used.
     */
    GetSuggestedPlaces(Ac_PickLocation location, JSONObject locationJson, String query, MyLocationListener listener) {
        this.location = location;
        this.locationJson = locationJson;
        this.query = query;
        this.listener = listener;
    }

    /**
     * A non-null customUrl is posted to instead of the default endpoint.
     */
    GetSuggestedPlaces(Ac_PickLocation location, JSONObject locationJson, String query, MyLocationListener listener, String customUrl) {
        this(location, locationJson, query, listener);
        this.customUrl = customUrl;
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {

            String url = customUrl == null ? "https://story.app.example/v1/suggest-places" : customUrl;

            HashMap<String, String> params = new HashMap<>();
            params.put("user_hid", UserFunction.getUserHID(location));
            params.put("user_token", UserFunction.getUserToken(location));
            params.put("loc", locationJson.toString());
            params.put("q", query);

            // StoryNet.post returns null on failure, so json.getInt then throws and the catch
            // marks the task failed with message left null.
            JSONObject json = StoryNet.post(url, params, location);

            if (json.getInt("code") == 200) {
                places = new ArrayList<>();
                JSONObject jsonResult = json.getJSONObject("result");
                JSONArray jsonPlaces = jsonResult.getJSONArray("places");
                for (int i = 0; i < jsonPlaces.length(); i++) {
                    JSONObject jsonPlace = jsonPlaces.getJSONObject(i);
                    // Missing optional fields fall back to "" for address, 0 for coordinates, "-1"
                    // for uuid, -1 for source and null for pic. lat, lon and source are read as
                    // strings and parsed, so one non-numeric value fails the whole list.
                    Place place = new Place(jsonPlace.getString("title"),
                            jsonPlace.has("address") ? jsonPlace.getString("address") : "",
                            jsonPlace.has("lat") ? Double.parseDouble(jsonPlace.getString("lat")) : 0,
                            jsonPlace.has("lon") ? Double.parseDouble(jsonPlace.getString("lon")) : 0,
                            jsonPlace.has("uuid") ? jsonPlace.getString("uuid") : "-1",
                            jsonPlace.has("source") ? Integer.parseInt(jsonPlace.getString("source")) : -1,
                            jsonPlace.has("pic") ? jsonPlace.getString("pic") : null);
                    places.add(place);
                }
                // mNextUrl is overwritten on every code 200 reply and is set to null when next_url
                // is absent.
                if (jsonResult.has("next_url"))
                    location.mNextUrl = jsonResult.getString("next_url");
                else location.mNextUrl = null;
            } else {
                // message stays null when the reply has none, and onFailed then receives null.
                if (json.has("message"))
                    message = json.getString("message");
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
            if (success) {
                // success stays true only after a code 200 reply parsed without error, so places
                // is non-null here.
                listener.onResult(places);
            } else {
                listener.onFailed(message);
            }
            // Runs for both outcomes, so the loading view and flag are reset even on failure; a
            // missing view throws and is recorded.
            location.findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
            location.isLoadingMore = false;
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    public interface MyLocationListener {
        void onResult(ArrayList<Place> places);

        void onFailed(String reason);
    }
}
