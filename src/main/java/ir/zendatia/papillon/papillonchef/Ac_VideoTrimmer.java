/*
 * Lets the user trim the video whose path arrives in the EXTRA_VIDEO_PATH extra, using a
 * K4LVideoTrimmer view capped at a maximum duration read from PrefsProvider. The activity receives
 * the trimmer's callbacks. A non-cancelable progress dialog opens when trimming starts and is
 * closed on result, cancel or error. A result returns the trimmed file's path as the "path" extra
 * with RESULT_OK.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendatia.papillon.papillonchef.BitRates;
import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.TrimResultListener;
import ir.zendatia.papillon.papillonchef.VideoEventListener;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

public class Ac_VideoTrimmer extends AppCompatActivity implements TrimResultListener, VideoEventListener {

    private ProgressDialog mProgressDialog;
    private K4LVideoTrimmer mVideoTrimmer;

    /**
     * Releases the dialog and the trimmer inside a try, because either may be null if onCreate
     * failed early.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            mProgressDialog.cancel();
            mVideoTrimmer.destroy();
        } catch (Exception ex) {
            Logger.logSilently(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_videotrimmer);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
        try {
            Intent extraIntent = getIntent();
            // Stays empty when there is no intent; getStringExtra returns null if the extra is
            // absent.
            String path = "";

            if (extraIntent != null) {
                path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            }

            //setting progressbar


            mProgressDialog = new ProgressDialog(this);
            // The user cannot dismiss it, so it closes only through getResult, cancelAction or
            // onError.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("در حال برش ویدیو ...");


            mVideoTrimmer = findViewById(R.id.timeLine);
            // If the layout has no timeLine view, the trimmer is left unconfigured and no
            // callbacks arrive.
            if (mVideoTrimmer != null) {

                int maxDuration = PrefsProvider.getMaxVideoDuration(getApplicationContext());

                mVideoTrimmer.setMaxDuration(maxDuration);
                mVideoTrimmer.setOnTrimVideoListener(this);
                mVideoTrimmer.setOnK4LVideoListener(this);
                mVideoTrimmer.setVideoURI(path);
                mVideoTrimmer.setVideoInformationVisibility(true);
                mVideoTrimmer.setBitRates(BitRates.fromContext(this));

            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();
        Intent ii = new Intent();
        // Only the URI's path component is returned to the caller.
        ii.putExtra("path", uri.getPath());
        setResult(RESULT_OK, ii);
        finish();
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * No action is taken when the video is ready.
     */
    @Override
    public void onVideoPrepared() {

    }
}
