/*
 * Each keystroke starts a place search around the last known location. The shared fields query,
 * mNextUrl and isLoadingMore tie the search box, the scroll listener and the result callbacks
 * together. Every callback remembers the query it was made for, so results from an outdated query
 * never reach the adapter. Picking a place ends the activity with that place as its result.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.MyLocationManager;
import ir.tapsell.plus.Alerts;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Location picker for the story location sticker: suggests places near the last known location
 * for the typed query (PlaceSuggestionTask), pages on with mNextUrl while scrolling, and returns
 * the chosen place as JSON in extras_pick_location.
 */
public class Ac_PickLocation extends AppCompatActivity {

    /**
     * Holds the address of the next result page, or null when there is none to request. In this
     * class only search() writes it, clearing it; other values arrive through its package
     * visibility.
     */
    String mNextUrl;
    /**
     * While true, the scroll listener starts no further page request. It is set whenever a request
     * starts.
     */
    boolean isLoadingMore;

    private JSONObject locationJson;
    private String query = "";
    private Adapter_PlaceSuggestion adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_create_a_pick_location);

        // An empty JSON object stands in for an unknown location, so that searching still works.
        locationJson = MyLocationManager.getLastKnownLocation(this, true, true);
        if (locationJson == null) {
            locationJson = new JSONObject();
        }

        adapter = new Adapter_PlaceSuggestion(this, this, new ArrayList<>());
        // The chosen place is serialised with Gson and returned with RESULT_OK, and finish closes
        // the picker.
        adapter.setOnLocationSuggestionClickListener(place -> {
            Intent data = new Intent();
            data.putExtra("extras_pick_location", new Gson().toJson(place));
            setResult(RESULT_OK, data);
            finish();
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Requests the next page only when one exists, no request is pending and the last
                // item is visible. For example, with 20 items that means once position 19 is on
                // screen.
                if (mNextUrl != null && !isLoadingMore
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    isLoadingMore = true;
                    findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                    // Passes mNextUrl and a callback for a later page, so the results are appended
                    // rather than replacing the list.
                    new PlaceSuggestionTask(Ac_PickLocation.this, locationJson, query, placesListener(false), mNextUrl)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        EditText searchEditText = findViewById(R.id.search_et_term);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, starts a new search immediately.
                query = s.toString();
                search();
            }
        });
        // The first search uses the empty query, so suggestions appear before anything is typed.
        search();
    }

    /**
     * A new query starts again from the first page; a late answer to an older query is dropped.
     */
    private void search() {
        // Clearing the next-page address stops the scroll listener from requesting a further page
        // of the previous query.
        mNextUrl = null;
        isLoadingMore = true;
        new PlaceSuggestionTask(this, locationJson, query, placesListener(true))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private PlaceSuggestionTask.PlaceSuggestionCallback placesListener(boolean firstPage) {
        // Captures the query at the moment the request is made, for the comparison when its
        // results arrive.
        String forQuery = query;
        return new PlaceSuggestionTask.PlaceSuggestionCallback() {
            @Override
            public void onSuccess(ArrayList places) {
                // For example, if the results for "a" arrive after the query has become "ab", they
                // are dropped.
                if (!forQuery.equals(query)) {
                    return;
                }
                // A first page replaces the list, and any later page is appended to it.
                if (firstPage) {
                    adapter.updatePlaces(places);
                } else {
                    adapter.addPlaces(places);
                }
            }

            @Override
            public void onFailed(String message) {
                // A null message shows no alert.
                if (message != null) {
                    Alerts.show(Ac_PickLocation.this, message);
                }
            }
        };
    }
}
