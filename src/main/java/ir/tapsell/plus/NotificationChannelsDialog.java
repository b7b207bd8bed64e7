/*
 * Shows a dialog listing the app's notification channels and opens the system settings page of
 * whichever channel is tapped. onCreate sets the layout first. On API 26 and later it then makes
 * sure the default channel exists, reads the channel list once and hands it to an inline
 * RecyclerView adapter. Below 26 it stops after the layout, so no adapter is attached.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;

import java.util.List;

/**
 * The settings screen's notification channels dialog (API 26+): lists the app's channels; a tap
 * opens the system settings of that channel.
 */
public class NotificationChannelsDialog extends Dialog {

    public NotificationChannelsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_notif_channels);
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // the app's default channel, made as its notifications make it, is listed before the first one is posted
        manager.createNotificationChannel(new NotificationChannel("General_Default", "General", NotificationManager.IMPORTANCE_HIGH));
        // The list is read once, when the dialog is created, so channels added or deleted while it
        // is open are not shown.
        List<NotificationChannel> channels = manager.getNotificationChannels();
        RecyclerView rv = findViewById(R.id.rv_channels);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                tv.setId(R.id.tv_notif_channel_name);
                tv.setTypeface(AppUtils.getFontTypeFace(parent.getContext()));
                // These values are pixels, so the spacing follows screen density.
                tv.setPadding(24, 24, 24, 24);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
                // wrap the TextView.
                return new RecyclerView.ViewHolder(tv) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                NotificationChannel channel = channels.get(position);
                TextView tv = (TextView) holder.itemView;
                tv.setText(channel.getName());
                // The row's channel is captured at bind time, so a recycled row opens the channel
                // it currently shows. The new-task flag lets the start work even when the dialog's
                // context is not an Activity.
                tv.setOnClickListener(v -> getContext().startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            }

            @Override
            public int getItemCount() {
                // An empty list gives zero rows.
                return channels.size();
            }
        });
    }
}
