/*
 * Landscape full-screen activity that fetches a video ad description, plays it and reports when it
 * has been watched. onCreate builds the layout in code, sets RESULT_CANCELED and calls
 * getVideoUrl. That method, on a background thread, resolves the device ID, requests JSON holding
 * "package", "token" and "url", stores the first two and posts playback of the URL to the UI
 * thread. When playback reaches the end, videoFinishedSuccessfully sends the stored token to the
 * success endpoint; on HTTP 200 it sets RESULT_OK and makes the video area open the stored
 * package's store page. Request, JSON and playback errors finish the activity.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * TalnoZaVideoActivity is internal class to play video. background of activity is black (#000000)
 * user can watch in landscape. Button close in bottom center of requested activity can close actvity.
 */

public class TalnoZaVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Request code VideoAd.play passes to startActivityForResult, so the caller can match this
     * activity's result.
     */
    public static int VIDEO_RESULT = 4567;
    // The video server is the system property "talnoza.server" (scheme, host and port), by default
    // the address the SDK was built with; a run sets it to the stand-in server on this machine.
    private static final String VIDEO_SERVER = System.getProperty("talnoza.server", "http://192.168.33.73:9999");
    /**
     * Both endpoints resolve to the same path; the two requests differ only in the query strings
     * built by makeGetVideoURL and makeVideoSuccessURL.
     */
    private static String GET_VIDEO_URL = VIDEO_SERVER + "/test/test.txt";
    private static String SUCCESS_VIDEO_URL = VIDEO_SERVER + "/test/test.txt";
    /**
     * Sent as the User-Agent header on both requests.
     */
    static String USER_AGENT = "TalnoZa VideoAd";
    VideoView video;
    FrameLayout videoWrapper;
    private String publisherId;
    /**
     * Stays null until the video response is parsed; makeVideoSuccessURL omits the token parameter
     * while it is null.
     */
    private String token = null;
    /**
     * Filled from the video response and used to build the store links when the finished video is
     * tapped.
     */
    String packageName = null;
    /**
     * Written on the background thread before the first request and reused in the success URL.
     */
    String deviceId;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // HORIZANTAL
        // Set by VideoAd.play; if the extra is absent this is null and string concatenation puts
        // the text null into both query strings.
        this.publisherId = this.getIntent().getStringExtra("pubId");

        // Main container RelativeLayout
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        RelativeLayout l1 = new RelativeLayout(this.getBaseContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        l1.setLayoutParams(params);
        l1.setBackgroundColor(Color.BLACK);

        videoWrapper = new FrameLayout(this.getBaseContext());
        RelativeLayout.LayoutParams videoWrapperParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoWrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        videoWrapperParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        videoWrapper.setLayoutParams(videoWrapperParams);


        // VideoView create runtime
        DisplayMetrics metrics = getResources().getDisplayMetrics();
       // The video view is sized to the display's full pixel width and height, read once at
       // creation.
       int size_x_px = metrics.widthPixels;
       int size_y_px = metrics.heightPixels;

        video = new VideoView(this.getBaseContext());
        float DPI = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams video_params =
                new RelativeLayout.LayoutParams(size_x_px, size_y_px);

        video_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        video_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        video_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        video_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        video.setLayoutParams(video_params);
        videoWrapper.addView(video);

        // Button "Close"
        Button cmd_close = new Button(this.getBaseContext());
        RelativeLayout.LayoutParams cmd_close_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cmd_close_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        cmd_close_params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        cmd_close.setLayoutParams(cmd_close_params);
        cmd_close.setText("close");
        cmd_close.setTextSize(12);
        cmd_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalnoZaVideoActivity.this.finish();
            }
        });

        // Main Layout
        l1.addView(videoWrapper);
        // Added after the video wrapper so the close button is drawn above the video where they
        // overlap.
        l1.addView(cmd_close);
        // requestWindowFeature has to come before setContentView, or Android throws.
        setContentView(l1);

        // Completion goes to onCompletion and the success report; errors go to onError, which
        // closes the activity.
        video.setOnCompletionListener(this);
        video.setOnErrorListener(this);
        // Default result, so any finish before a confirmed success report returns RESULT_CANCELED
        // to the caller.
        this.setResult(Activity.RESULT_CANCELED);

        // Started last so the views and listeners exist before the background thread posts to
        // video.
        getVideoUrl();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to the VideoView so playback follows the
        // screen's visibility.
        video.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        video.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        // Logs the two MediaPlayer error codes and closes; returning true marks the error handled,
        // so the completion listener is not also called and no success is reported.
        Log.e("TalnoZa VidoeAd", "Video streaming failed! -> " + Integer.toString(arg1) + "|" + Integer.toString(arg2));
        finish();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only playback that reaches its end triggers the success report.
        videoFinishedSuccessfully();
    }

    private void getVideoUrl() {
        // Network work and the advertising ID lookup run off the main thread, where Android
        // forbids network access.
        new Thread() {
            public void run() {
                try {

                    // Reuses the ID cached in Utils.advertisingId; a cached null counts as not
                    // fetched and triggers another lookup.
                    if (Utils.advertisingId == null)
                        deviceId = Utils.getAdvertisingId(TalnoZaVideoActivity.this);
                    else
                        deviceId = Utils.advertisingId;

                    URL urlv = new URL(makeGetVideoURL());
                    HttpURLConnection connVideo = (HttpURLConnection) urlv.openConnection();
                    try {

                    connVideo.setRequestProperty("User-Agent", USER_AGENT);
                    // Only the connect phase is bounded, at 8000 ms.
                    connVideo.setConnectTimeout(8000);
                    connVideo.connect();

                    // Any status other than 200 is logged and closes the activity with the
                    // canceled result.
                    if (connVideo.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connVideo.getInputStream();
                        int c;
                        StringBuilder sb = new StringBuilder();
                        // Each byte becomes one char, so only single-byte text in the body comes
                        // through unchanged.
                        while ((c = in.read()) != -1)
                            sb.append((char) c);
                        in.close();

                        JSONObject json = new JSONObject(sb.toString());
                        // All three keys are required; a missing one throws JSONException, which
                        // closes the activity. Package and token are stored before playback
                        // starts, so the success step can use them.
                        setPackageName(json.getString("package"));
                        setToken(json.getString("token"));
                        final String URL = json.getString("url");

                        // Call the video after getting package & token
                        video.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread through video.post, since the view
                                        // must only be touched there.
                                        video.setVideoURI(Uri.parse(URL));
                                        video.start();
                                    }
                                });

                    } else {
                        Log.e("TalnoZa VideoAD", "Video request failed! -> " + connVideo.getResponseCode());
                        TalnoZaVideoActivity.this.finish();
                    }
                    } finally {
                        // The connection is released on both the success and the error path.
                        connVideo.disconnect();
                    }
                } catch (IOException e) {
                    // Failed connection or read closes the activity; the result stays
                    // RESULT_CANCELED.
                    Log.e("TalnoZa VideoAD", e.getMessage());
                    e.printStackTrace();
                    TalnoZaVideoActivity.this.finish();
                } catch (JSONException e) {
                    Log.e("TalnoZa VideoAD", e.getMessage());
                    e.printStackTrace();
                    TalnoZaVideoActivity.this.finish();
                }
            }

        }

                .start();


    }

    private void videoFinishedSuccessfully() {

        new Thread() {
            public void run() {
                try {
                    URL url = new URL(makeVideoSuccessURL());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {

                    conn.setRequestProperty("User-Agent", USER_AGENT);
                    conn.connect();

                    // Reads the response body and closes it if it is a stream, before the status
                    // code is checked.
                    Object content = conn.getContent();
                    if (content instanceof InputStream)
                        ((InputStream) content).close();

                    // Only HTTP 200 arms the tap handler and sets RESULT_OK; any other status
                    // leaves the activity open with the canceled result.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        videoWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                        // Tapping the video area after a confirmed finish opens the advertised
                        // package in the store app if one handles the custom scheme, otherwise its
                        // store web page.
                        videoWrapper.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        Intent bazaar = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("bazaar://details?id=" + packageName));
                                                        // Checks whether any installed activity handles the
                                                        // custom scheme before starting it, so the web page
                                                        // is the fallback.
                                                        boolean hasBazaar = getBaseContext().getPackageManager()
                                                                .queryIntentActivities(bazaar, 0).size() > 0;
                                                        if (hasBazaar)
                                                            startActivity(bazaar);
                                                        else {
                                                            // Open website for bazaar
                                                            Intent i = new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse("http://cafebazaar.ir/app/?id=" + packageName));
                                                            startActivity(i);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Log.e("TalnoZa VideoAd", e.getMessage());
                                                    }

                                                }
                                            }
                        );
                        // The activity stays open after success; the caller gets RESULT_OK once
                        // the user closes it.
                        TalnoZaVideoActivity.this.setResult(Activity.RESULT_OK);
                            }
                        });
                    }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // Failed success report closes the activity with its result still
                    // RESULT_CANCELED.
                    Log.e("TalnoZa VideoAd", e.getMessage());
                    e.printStackTrace();
                    TalnoZaVideoActivity.this.finish();
                }

            }

        }

                .start();
    }


    /**
     * Values are joined unencoded; publisherId "abc" and deviceId "xyz" give GET_VIDEO_URL +
     * "?publisherId=abc&deviceId=xyz".
     */
    final String makeGetVideoURL() {
        return GET_VIDEO_URL +
                "?publisherId=" + publisherId +
                "&deviceId=" + deviceId;

    }

    /**
     * Same form as makeGetVideoURL plus the token: token "t1" adds "&token=t1", a null token adds
     * nothing.
     */
    final String makeVideoSuccessURL() {
        return SUCCESS_VIDEO_URL +
                "?publisherId=" + publisherId +
                "&deviceId=" + deviceId +
                (token != null ? "&token=" + token : "");
    }

    /**
     * Called from the background thread in getVideoUrl before playback is posted.
     */
    final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    final void setToken(String token) {
        this.token = token;
    }


}
