/*
 * Shows a dialog with three choices for a video: open the page URL in Chrome or another browser,
 * download the file through the system DownloadManager, or download it with the Fetch library
 * while posting its own progress notification. Both download paths read "name" and "url" from the
 * data map and place the file in a "QuabeMex" subfolder of the public Downloads folder, refusing
 * names that resolve outside it. Each choice dismisses the dialog after running its action.
 * Exceptions in the download paths are caught and passed to Logger.recordException. The Fetch path
 * keeps one notification id and builder, which its listener callbacks update as the download
 * progresses or ends.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.DownloadConfig;
import com.tonyodev.fetch2.DownloadError;
import com.tonyodev.fetch2.DownloadEventListener;
import com.tonyodev.fetch2.DownloadNetworkType;
import com.tonyodev.fetch2.DownloadPriority;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2okhttp.OkHttpFileDownloader;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class VideoDownloadDialog extends Dialog {
    /**
     * The host activity supplies the Context for system services, the FileProvider URI, the
     * notifications and the DownloadManager, and it starts the browser intent.
     */
    public Activity activity;
    /**
     * Used only as the content title of the Fetch download's notification.
     */
    private final String title;
    /**
     * The page address opened by the browser choice; the download paths use the map's "url"
     * instead.
     */
    private final String url;
    /**
     * Must map "name" to the file name and "url" to the file address, both as Strings; other keys
     * are ignored.
     */
    private final HashMap data;

    /**
     * Only stores the arguments. The layout and click listeners are set up in onCreate.
     */
    public VideoDownloadDialog(@NonNull final Activity activity, String title, String url, final HashMap data) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.data = data;
    }

    /**
     * Hands the download to the system DownloadManager, which saves it to
     * Downloads/QuabeMex/<name>, lets the media scanner index it, and shows its own notification
     * during and after the download.
     */
    private void startDownloadManager() {
        try {
            String file_name = (String) data.get("name");
            String file_url = (String) data.get("url");
            String destination = "QuabeMex" + File.separator + file_name;
            File base_folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuabeMex");
            // For example, "a.mp4" passes, while "../a.mp4" resolves to Downloads itself and
            // throws before anything is queued. A null name makes the File constructor throw
            // NullPointerException, which the catch below also logs.
            if (!isInsideFolder(base_folder, new File(base_folder, file_name)))
                throw new IllegalArgumentException("Invalid file name: " + file_name);
            Uri downloadUri = Uri.parse(file_url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // The destination is relative to the public Downloads directory, matching the folder
            // checked above.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destination);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager d_manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without a DownloadManager service nothing is queued, yet the alert below is still
            // shown.
            if (d_manager != null)
                d_manager.enqueue(request);
            Alerts.show(activity, "\u062f\u0627\u0646\u0644\u0648\u062f \u0648\u06cc\u062f\u06cc\u0648 \u0634\u0631\u0648\u0639 \u0634\u062f");

        } catch (Exception exc) {
            // Any failure, including a rejected name, is only logged. The caller then dismisses
            // the dialog either way.
            Logger.recordException(exc);
        }
    }

    /**
     * Downloads with Fetch over OkHttp to the same Downloads/QuabeMex/<name> path and drives a
     * notification itself: a moving bar at start, a percentage during the download, then an error
     * state or a tap-to-open state. Any exception thrown before enqueue means no download is
     * queued.
     */
    private void startCustomDownload() {
        try {
            String file_name = (String) data.get("name");
            String file_url = (String) data.get("url");
            String download_path_externalStoreDirectory = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)) + File.separator + "QuabeMex";
            String final_download_path = download_path_externalStoreDirectory + File.separator + file_name;
            File folder = new File(download_path_externalStoreDirectory);
            if (!isInsideFolder(folder, new File(final_download_path)))
                throw new IllegalArgumentException("Invalid file name: " + file_name);
            // Creates the folder and any missing parents when no directory exists at that path.
            if (!folder.exists() || (folder.exists() && !folder.isDirectory()))
                folder.mkdirs();

            // Request code 0 for the PendingIntent below.
            int dt = 0;
            // getUriForFile needs a FileProvider registered under "<package>.fileprovider" whose
            // paths cover this file. Otherwise it throws, and the catch logs the error before any
            // download starts.
            final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(final_download_path));
            final Intent fileintent = new Intent(Intent.ACTION_VIEW, uri);
            fileintent.setDataAndType(uri, "video/mp4");
            // Lets whichever app opens the notification's intent read the content URI.
            fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists from API 23; older releases get CANCEL_CURRENT alone.
            // CANCEL_CURRENT replaces an existing PendingIntent for an equal intent, such as one
            // for the same file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                pendingIntent = PendingIntent.getActivity(activity, dt, fileintent, flag);
            } else {
                pendingIntent = PendingIntent.getActivity(activity, dt, fileintent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            Calendar calendar = Calendar.getInstance();
            // The id is the digits "27" followed by the last six digits of the current time.
            int notification_id = Integer.parseInt("27" + calendar.getTimeInMillis() % 1000000L);
            // Notification channels are required from API 26, so this channel id is created before
            // the builder below refers to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notification_channel = new NotificationChannel("General_Default", "General", NotificationManager.IMPORTANCE_HIGH);
                notification_channel.setDescription("General notifications.");
                notification_channel.enableLights(true);
                // Setting importance before creation replaces the HIGH passed to the constructor,
                // so the channel is created at DEFAULT.
                notification_channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                notification_channel.setLightColor(Color.BLUE);
                notification_channel.setVibrationPattern(new long[]{0});
                notification_channel.enableVibration(true);
                NotificationManager notification_manager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notification_manager.createNotificationChannel(notification_channel);
            }

            // The listener callbacks capture this one builder, change its text, progress and
            // flags, and re-post it under notification_id. Each update therefore replaces the same
            // notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity.getApplicationContext(), "General_Default")
                    .setSmallIcon(R.drawable.ic_notif1)
                    .setLargeIcon(BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.ic_notif2))
                    .setContentTitle(title)
                    .setContentText("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f")
                    .setTicker("\u062f\u0627\u0646\u0644\u0648\u062f \u0648\u06cc\u062f\u06cc\u0648 \u0634\u0631\u0648\u0639 \u0634\u062f")
                    .setOngoing(true);
            // Priority applies on releases before channels; from API 26 the channel importance
            // governs.
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


            // The builder goes through NetworkUtils.installIsrgRootCert before build, so whatever
            // that call configures is part of the client Fetch uses.
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            NetworkUtils.installIsrgRootCert(activity, b);
            OkHttpClient okHttpClient = b.build();
            Fetch fetch;
            Fetch.Companion c = Fetch.Companion;
            DownloadConfig fetchConfiguration;
            DownloadConfig.Builder configBuilder = new DownloadConfig.Builder(activity.getApplicationContext());
            // Allows up to 3 downloads at once, sends progress events every 500 ms, retries when
            // the network returns, and turns logging off.
            fetchConfiguration = configBuilder.setConcurrentLimit(3).setDownloader(new OkHttpFileDownloader(okHttpClient)).setProgressInterval(500L).enableRetryOnNetworkGain(true).enableLogging(false).build();
            fetch = c.getInstance(fetchConfiguration);
            Request request = new Request(file_url, final_download_path);
            request.setPriority(DownloadPriority.HIGH);
            request.setNetworkType(DownloadNetworkType.ALL);
            // The callbacks reference this copy, and they close this Fetch instance when the
            // download ends.
            Fetch currentFetch = fetch;
            // The success callback is empty. A rejected enqueue gets no listener event, so its
            // callback closes this Fetch instance and reports the failure itself.
            fetch.enqueue(request, p -> this.logRequest((Request) p), err -> {
                this.logProgress((DownloadError) err);
                try {
                    currentFetch.close();
                    Alerts.show(activity.getApplicationContext(), "\u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f");
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
            });
            // Attached after enqueue. The callbacks ignore their download argument and all update
            // the one notification id. Each wraps its work in try/catch, so an exception is logged
            // instead of thrown back into Fetch.
            fetch.addListener(new DownloadEventListener(){

                @Override
                public void onStarted(Download download, List downloadBlocks, int totalBlocks) {
                    try {
                        // A max of 0 with indeterminate set shows a moving bar until the first
                        // progress event.
                        builder.setProgress(0, 0, true);
                        notificationManager.notify(notification_id, builder.build());
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                    try {
                        // Drawn against a max of 100, so a progress of 42 fills 42 percent of the
                        // bar.
                        int progress = download.getProgress();
                        builder.setProgress(100, progress, false);
                        notificationManager.notify(notification_id, builder.build());
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
                }

                @Override
                public void onError(Download download, DownloadError error, Throwable throwable) {
                    try {
                        // Turns the notification into a dismissible error message with no bar,
                        // then closes the Fetch instance.
                        builder.setContentText("\u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f")
                                .setProgress(0, 0, false)
                                .setOngoing(false)
                                .setAutoCancel(true);
                        notificationManager.notify(notification_id, builder.build());
                        if (currentFetch != null) {
                            currentFetch.close();
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onAdded(Download download) {
                }

                @Override
                public void onWaitingNetwork(Download download) {
                }

                @Override
                public void onCancelled(Download download) {
                    try {
                        // Cancelled, removed and deleted downloads all drop the notification
                        // entirely and close the Fetch instance.
                        notificationManager.cancel(notification_id);
                        if (currentFetch != null) {
                            currentFetch.close();
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onRemoved(Download download) {
                    try {
                        notificationManager.cancel(notification_id);
                        if (currentFetch != null) {
                            currentFetch.close();
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onDeleted(Download download) {
                    try {
                        notificationManager.cancel(notification_id);
                        if (currentFetch != null) {
                            currentFetch.close();
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onPaused(Download download) {
                }

                @Override
                public void onCompleted(Download download) {
                    try {
                        // Attaches the PendingIntent so tapping opens the file as video/mp4;
                        // auto-cancel removes the notification on that tap.
                        builder.setContentText("\u0648\u06cc\u062f\u06cc\u0648 \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u062f.")
                                .setProgress(0, 0, false)
                                .setContentIntent(pendingIntent)
                                .setOngoing(false)
                                .setAutoCancel(true);
                        notificationManager.notify(notification_id, builder.build());
                        if (currentFetch != null) {
                            currentFetch.close();
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }

                @Override
                public void onQueued(Download download, boolean waitingOnNetwork) {
                }
            });


            // Shown as soon as the request is handed to Fetch, before any callback reports the
            // outcome. A rejected enqueue adds its own alert later.
            Alerts.show(activity.getApplicationContext(), "\u062f\u0627\u0646\u0644\u0648\u062f \u0648\u06cc\u062f\u06cc\u0648 \u0634\u0631\u0648\u0639 \u0634\u062f");

        } catch (Exception exc) {
            Logger.recordException(exc);
        }
    }

    /**
     * Opens the dialog's url, preferring Chrome by package name and falling back to any app that
     * handles the view intent.
     */
    private void openInChrome(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome is not installed
            intent.setPackage(null);
            activity.startActivity(intent);
        }
        this.dismiss();
    }

    /**
     * Both download handlers can dismiss without checking, because the download methods catch
     * their own exceptions.
     */
    private void onDownloadClicked(View view) {
        startDownloadManager();
        this.dismiss();
    }

    private void onCustomDownloadClicked(View view) {
        startCustomDownload();
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_video_download);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Example: a 1080x2340 portrait screen gives 864, which is less than 1872, so the width is
        // 0.8*1080 = 864. The same screen in landscape, 2340x1080, gives 1872, which is more than
        // 864, so the width is 0.55*2340 = 1287.
        int desiredWidth = (int) (0.8 * screenWidth);
        int desiredHeight = (int) (0.8 * screenHeight);
        int dialogWidth;
        if (desiredWidth > desiredHeight) {
            dialogWidth = (int) (0.55 * screenWidth);
        } else
            dialogWidth = (int) (0.8 * screenWidth);

        // The width is fixed as computed, and the height wraps the layout's content.
        if (getWindow() != null)
            getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tv_download1 = findViewById(R.id.tv_download1);
        TextView tv_download2 = findViewById(R.id.tv_download2);
        TextView tv_download3 = findViewById(R.id.tv_download3);

        // The first view opens the browser, the second uses DownloadManager and the third uses the
        // Fetch download.
        tv_download1.setOnClickListener(this::openInChrome);
        tv_download2.setOnClickListener(this::onDownloadClicked);
        tv_download3.setOnClickListener(this::onCustomDownloadClicked);
    }


    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
     * "QuabeMex2" from passing, and the base folder itself does not count as inside. An
     * IOException here is caught by the callers.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        // Example with base .../Downloads/QuabeMex: "a.mp4" gives .../QuabeMex/a.mp4, which starts
        // with ".../QuabeMex/" and passes; "../b" gives .../Downloads/b and fails.
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Empty, so a successful enqueue triggers no action. The error callback calls logProgress and
     * then closes Fetch and shows an alert.
     */
    private static void logRequest(Request p) { }
    private static void logProgress(DownloadError err) { }
}
