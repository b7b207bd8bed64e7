/*
 * Shows a dialog with one checkbox for each entry in KEYS. Each box is labelled by the string at
 * the same index of notif_settings_titles and checked from
 * AppUtils.getSavedNotificationsEnabledStatus. A toggle is written to the UI_Properties
 * preferences under "notifications_enabled_" plus the key.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;

/**
 * The settings screen's notification settings dialog: one switch for each activity-notification
 * category that Notifications_GetSummary shows (read through AppUtils.getSavedNotificationsEnabledStatus).
 */
public class NotificationSettingsDialog extends Dialog {
    /**
     * The order here must match notif_settings_titles, and that array needs at least this many
     * entries, or binding throws an index error.
     */
    private static final String[] KEYS = {"like_recipe", "like_pic", "comment_recipe", "comment_pic",
            "comment_reply_recipe", "comment_reply_pic", "follow", "comment_reply_article"};

    public NotificationSettingsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_notif_settings);
        String[] titles = getContext().getResources().getStringArray(R.array.notif_settings_titles);
        RecyclerView rv = findViewById(R.id.rv_notif_settings);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                CheckBox cb = new CheckBox(parent.getContext());
                cb.setTypeface(AppUtils.getFontTypeFace(parent.getContext()));
                return new RecyclerView.ViewHolder(cb) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                CheckBox cb = (CheckBox) holder.itemView;
                String key = KEYS[position];
                // A recycled checkbox still holds the listener of its previous row. Clearing it
                // first keeps setChecked below from writing the old row's key.
                cb.setOnCheckedChangeListener(null);
                cb.setText(titles[position]);
                cb.setChecked(AppUtils.getSavedNotificationsEnabledStatus(getContext(), key));
                // apply() writes in the background; the new value is in memory at once.
                cb.setOnCheckedChangeListener((b, checked) -> PrefsProvider.getSharedPreferences_UI_Properties(getContext())
                        .edit().putBoolean("notifications_enabled_" + key, checked).apply());
            }

            @Override
            public int getItemCount() {
                // The row count comes from KEYS, not from the titles array.
                return KEYS.length;
            }
        });
    }
}
