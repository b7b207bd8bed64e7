/*
 * Lets the user pick a gallery video or record one with the camera, routes it through
 * Ac_VideoTrimmer, previews the trimmed file in an ExoPlayer view with a seek bar for choosing a
 * preview frame, and uploads it with a name, caption and hashtags. Control runs from the buttons
 * set up in initViews, through the permission and activity-result callbacks, into decodeFile,
 * which sets videoLoadedToExo; sendVideo refuses to upload until that flag is true. Validation
 * happens on the UI thread, then UploadTask posts the file in the background and finishes the
 * activity on success. Unsent title and caption text is kept as a draft in the "UI_Properties"
 * preferences, written on back press and cleared after a successful upload.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageViewWithDoubleTap;
import ir.tapsell.plus.MentionAttacher;
import ir.tapsell.plus.Permissions;
import ir.tapsell.plus.UriPaths;
import ir.tapsell.plus.DrawableTintUtil;
import ir.zendatia.papillon.papillonchef.util2.OnSpecialClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_UploadVideo extends AppCompatActivity {

    /**
     * Recipe id sent as "recipe_hid"; set to "-1" in onCreate when the activity is opened without
     * extras.
     */
    String recipeHid;
    String recipeName;
    /**
     * A non-null stepText switches the screen into per-step mode: it changes the title and
     * explanation text and makes the upload send stepNum instead of "-1".
     */
    String stepText;
    /**
     * Gate for sendVideo: set true only at the end of a successful decodeFile, and reset to false
     * whenever a new trim result arrives.
     */
    boolean videoLoadedToExo;
    int stepNum;
    /**
     * True when the activity starts without extras; the name field is then shown and validated,
     * instead of using recipeName from the Intent.
     */
    boolean fromMenu = false;

    static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    /**
     * Local path of the trimmed video; set by handleTrimResult and read by sizeIsOk and
     * UploadTask.
     */
    String filePath;
    public static final int REQUEST_TRIM = 3;
    private static final int REQUEST_PICK_GALLERY = 1;
    private static final int REQUEST_TAKE_WITH_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY = 50;
    private static final int MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA = 60;
    public static final int RESULT_ERROR = 4;
    static final String KEY_DRAFT_UPLOAD_VIDEO_TITLE = "draft_upload_video_title";
    static final String KEY_DRAFT_UPLOAD_VIDEO_CAPTION = "draft_upload_video_caption";

    long mVideoFileSize;
    /**
     * MediaStore row the camera writes into; kept across recreation through onSaveInstanceState so
     * the camera result can still find it.
     */
    Uri imgURI_TakePicture_With_Camera;
    SimpleExoPlayer exoPlayer;
    PlayerView simplePlayerView;
    /**
     * Preview frame position in milliseconds chosen on the seek bar, sent as the "frame"
     * parameter.
     */
    int selectedFrameTime;

    /**
     * Counts raw characters, spaces included, so either field holding 4 or more characters (for
     * example "abcd") makes back press show the draft dialog.
     */
    private boolean alertForDraft() {
        return ((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString().length() > 3 ||
                ((EditText) findViewById(R.id.et_picture_caption)).getText().toString().length() > 3;
    }

    /**
     * Counts characters with spaces removed and accepts 4 to 5000 of them; a null caption passes,
     * so an upload without a caption is allowed. Example: "ab c" has 3 non-space characters and is
     * rejected with a toast.
     */
    private boolean captionIsOk(String picCaption) {
        if (picCaption != null) {
            int charNum = picCaption.replace(" ", "").length();
            if (charNum < 4) {
                Toast.makeText(getApplicationContext(), "توضیحات کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
                return false;
            } else if (charNum > 5000) {
                Toast.makeText(getApplicationContext(), "توضیحات بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the "path" extra from the trimmer; a null path shows a toast and leaves
     * videoLoadedToExo false, so sending stays blocked.
     */
    private void handleTrimResult(String path) {
        try {
            filePath = path;
            if (filePath != null) {
                decodeFile(filePath);
            } else {
                Toast.makeText(getApplicationContext(), "مشکلی در انتخاب ویدیو پیش آمد", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "مشکلی در انتخاب ویدیو پیش آمد", Toast.LENGTH_SHORT).show();
            Logger.logSilently(e);
        }
    }

    /**
     * Extracts hashtags the same way as getHashtagJsonArray, with a tag ending at a space, at the
     * end of the text or just before the next '#', and rejects more than 15 distinct tags.
     * Example: "a #x #y" gives tags "x" and "y". Any exception while parsing is swallowed and the
     * caption is accepted.
     */
    private boolean hashtagsIsOk(String picCaption) {
        if (picCaption != null) {
            ArrayList<String> tags = new ArrayList<String>();
            try {
                int tagidx = -1;
                for (int i = 0; i < picCaption.length(); i++) {
                    if (picCaption.charAt(i) == '#') {
                        tagidx = i;
                        continue;
                    } else if (picCaption.charAt(i) == ' ' || (i == picCaption.length() - 1 && tagidx != -1)) {
                        // The i != tagidx + 1 check skips a bare '#' followed directly by a
                        // separator, so "# " yields no tag.
                        if (tagidx != -1 && i != tagidx + 1)
                            tags.add(picCaption.substring(tagidx, i + (i == picCaption.length() - 1 ? 1 : 0)).replace("#", ""));
                        tagidx = -1;
                    } else if (i < picCaption.length() - 1 && picCaption.charAt(i + 1) == '#') {
                        if (tagidx != -1 && i != tagidx + 1)
                            tags.add(picCaption.substring(tagidx, i + 1).replace("#", ""));
                        tagidx = -1;
                    }
                }
                // LinkedHashSet drops repeated tags while keeping first-seen order, so "#x #x"
                // counts as one tag.
                ArrayList<String> listWithoutDuplicates = new ArrayList<>(
                        new LinkedHashSet<>(tags));
                if (listWithoutDuplicates.size() > 15) {
                    Toast.makeText(getApplicationContext(), "تعداد تگ ها بیشتر از حد مجاز می باشد", Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception e) {/**/}
        }
        return true;
    }

    /**
     * Three-way dialog shown from onBackPressed: save the draft and leave, discard the draft and
     * leave, or close the dialog and stay on the screen.
     */
    private void initAlertForDraft() {
        try {
            AlertDialog.Builder myAlertBuilder =
                    new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            myAlertBuilder.setTitle("ذخیره به عنوان پیش\u200c نویس؟");
            myAlertBuilder.setPositiveButton("ذخیره", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String foodName = ((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString();
                    String pictureCaption = ((EditText) findViewById(R.id.et_picture_caption)).getText().toString();

                    SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                    // Empty fields are written as null, which removes the key, so an empty title
                    // or caption is not restored as an empty draft later.
                    if (foodName.length() > 0)
                        editor.putString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, foodName);
                    else
                        editor.putString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, null);
                    if (pictureCaption.length() > 0)
                        editor.putString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, pictureCaption);
                    else
                        editor.putString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, null);
                    editor.apply();

                    Alerts.show(Ac_UploadVideo.this.getApplicationContext(), "به عنوان پیش نویس ذخیره شد");
                    dialog.cancel();
                    finish();
                }
            });
            myAlertBuilder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discarding clears both draft keys, so neither field is refilled the next
                    // time the screen opens.
                    SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                    editor.putString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, null);
                    editor.putString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, null);
                    editor.apply();
                    dialog.cancel();
                    finish();
                }
            });
            myAlertBuilder.setNeutralButton("ادامه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            myAlertBuilder.show();
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Builds a fresh player for each loaded video; any earlier player is released first so two
     * players never hold decoders at the same time. Playback stays paused and the controller
     * hidden, because the seek bar set up in decodeFile is the only way to move through the video.
     */
    private void initExo(Uri selUri) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory trackSelectionParams = new AdaptiveTrackSelection.Factory();

        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this, trackSelectionParams)).setBandwidthMeter(bandwidthMeter).build();

        exoPlayer.setPlayWhenReady(false);

        simplePlayerView = findViewById(R.id.exo_view);
        simplePlayerView.setPlayer(exoPlayer);
        simplePlayerView.setUseController(false);

        String userAgent = Util.getUserAgent(this, "yourApplicationName");
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(
                this,
                userAgent,
                null);

        DefaultExtractorsFactory extractorsProvider = new DefaultExtractorsFactory();
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).setExtractorsFactory(extractorsProvider).createMediaSource(selUri);

        exoPlayer.prepare(videoSource);

        try {
            ViewGroup.LayoutParams params = simplePlayerView.getLayoutParams();

            float width = simplePlayerView.getWidth();

            // Provisional portrait 16:9 height until the real size is known; for example a width
            // of 1080 gives a height of 1920.
            float height = width * (16f / 9f);

            params.height = (int) (height);

            simplePlayerView.setLayoutParams(params);
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        // Once the real video size is reported, the view height is recomputed from the video's own
        // ratio: a 1920x1080 video in a view 1080 wide gets a height of 607.
        exoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, int pixelWidthHeightRatio, float friendlyAspectRatio) {
                Logger.logTag("initExo", videoWidth + ":" + videoHeight);
                ViewGroup.LayoutParams params = simplePlayerView.getLayoutParams();

                float width = simplePlayerView.getWidth();

                float height = (width * ((float) videoHeight / videoWidth));

                params.height = (int) (height);

                simplePlayerView.setLayoutParams(params);
            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });
    }

    /**
     * Must run after onCreate has read the extras, because the title and explanation depend on
     * stepText and stepNum. Both the done button and the upload button go through sendVideo, and
     * cancel goes through onBackPressed so the draft dialog still applies.
     */
    private void initViews() {
        TextView tv_title = findViewById(R.id.tv_title);
        if (stepText != null)
            tv_title.setText("ارسال تصویر مرحله " + NumberFormatter.format(stepNum));
        else
            tv_title.setText("ارسال ویدیو");
        AspectRatioImageViewWithDoubleTap img_otpic = findViewById(R.id.img_otpic);
        img_otpic.setOnSpecialClickListener(new OnSpecialClickListener() {
            @Override
            public void onLongClick(MotionEvent e) {
            }

            @Override
            public void onSingleClick(MotionEvent e) {
            }

            @Override
            public void onDoubleClick(MotionEvent e) {
            }
        });

        // The caption draft is restored in both modes, while the title draft is restored only in
        // the menu mode in onCreate.
        EditText etPicCaption = findViewById(R.id.et_picture_caption);
        try {
            String savedPicCaption = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).
                    getString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, null);
            if (savedPicCaption != null) {
                etPicCaption.setText(savedPicCaption);
            }
        } catch (Exception e) {
            SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
            editor.putString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, null);
            editor.putString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, null);
            editor.apply();
            Logger.logSilently(e);
        }

        TextView tv_exp = findViewById(R.id.tv_exp);
        if (stepText != null)
            tv_exp.setText("از مراحل تهیه ویدیو تهیه کنید و برای ما ارسال کنید تا با نام خودتون در برنامه نمایش داده بشه\n" +
                    "ویدیوها پس از تایید نمایش داده می شوند از ارسال ویدیوهای تکراری پرهیز کنید\n\nمرحله " +
                    NumberFormatter.format(stepNum) + " : " + stepText);
        ImageView img_done = findViewById(R.id.img_done);
        DrawableTintUtil.setTintedImage(this.getApplicationContext(), img_done, R.drawable.done, Color.parseColor("#ffffff"));

        ImageView img_cancel = findViewById(R.id.img_cancel);
        DrawableTintUtil.setTintedImage(this.getApplicationContext(), img_cancel, R.drawable.shopingcart_delete_all, Color.parseColor("#ffffff"));

        findViewById(R.id.fr_acbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.fr_acbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVideo();
            }
        });

        TextView btn_sendwithgallery = findViewById(R.id.profile_btn_sendwithgallery);
        btn_sendwithgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });

        TextView btn_sendwithcamera = findViewById(R.id.profile_btn_sendwithcamera);
        btn_sendwithcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePictureWithCamera();
            }
        });

        TextView btn_sendpic = findViewById(R.id.profile_btn_uploadpic);
        btn_sendpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVideo();
            }
        });

        TextView tv_law = findViewById(R.id.tv_sendotpiclaw);
        tv_law.setMovementMethod(LinkMovementMethod.getInstance());
        tv_law.setText("پیش از ارسال قوانین و نکات ارسال ویدیو را مطالعه کنید.", TextView.BufferType.SPANNABLE);

        Spannable mySpannable = (Spannable) tv_law.getText();
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://cookbook.example/pub/terms/send_video/")));
            }
        };
        // Characters 13 to 26 of the text just set become a clickable span that opens the terms
        // page with ACTION_VIEW; changing the text requires moving these indexes with it.
        mySpannable.setSpan(myClickableSpan, 13, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        try {
            new MentionAttacher(this, etPicCaption).attach();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Accepts 3 to 90 non-space characters. Example: "ab c" has 3 and passes, "a b" has 2 and is
     * rejected. Only called in menu mode, where the name field is visible.
     */
    private boolean nameIsOk(String foodName) {
        int charNum = foodName.replace(" ", "").length();
        if (charNum < 3) {
            Toast.makeText(getApplicationContext(), "نام کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else if (charNum > 90) {
            Toast.makeText(getApplicationContext(), "نام بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Goes on only when Permissions.checkVideoPermission(...) returns true. The permission result re-enters this method
     * through its request code, and only video/mp4 is offered.
     */
    private void pickFromGallery() {
        if (Permissions.checkVideoPermission(Ac_UploadVideo.this, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY)) {
            Intent intent = new Intent();
            intent.setType("video/mp4");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, this.getString(R.string.label_select_video)), REQUEST_PICK_GALLERY);
        }
    }

    /**
     * Checks run in order: network, loaded video, then the field rules. The && chains stop at the
     * first failed rule, so the user sees at most one toast per tap.
     */
    private void sendVideo() {
        if (NetworkUtils.isOnline(getApplicationContext())) {
            if (videoLoadedToExo) {
                String pictureCaption = ((EditText) findViewById(R.id.et_picture_caption)).getText().toString();
                // A caption that is empty or has at most one non-space character is treated as
                // absent and skips caption validation; 2 or 3 non-space characters still reach
                // captionIsOk and are rejected there.
                if (pictureCaption.length() <= 0 || pictureCaption.replace(" ", "").length() <= 1)
                    pictureCaption = null;
                if (!fromMenu) {
                    if (captionIsOk(pictureCaption) && hashtagsIsOk(pictureCaption) && sizeIsOk())
                        new UploadTask(recipeName, pictureCaption, getHashtagJsonArray(pictureCaption)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String foodName = ((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString();
                    if (nameIsOk(foodName) && captionIsOk(pictureCaption) && hashtagsIsOk(pictureCaption) && sizeIsOk()) {
                        new UploadTask(foodName, pictureCaption, getHashtagJsonArray(pictureCaption)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "لطفا ویدیوی مورد نظر را انتخاب کنید", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also stores the byte size in mVideoFileSize. filePath is non-null here, because
     * videoLoadedToExo can only be true after handleTrimResult set it. Example: 5,242,880 bytes
     * gives 5120 KB.
     */
    private boolean sizeIsOk() {
        int fileSizeInKB;
        mVideoFileSize = new File(filePath).length();
        fileSizeInKB = (int) (mVideoFileSize / 1024);
        Logger.logWithInt("fileSizeInKB", fileSizeInKB);
        // The kilobyte count is compared with PrefsProvider.getMaxVideoSize(...) as is, and the message divides that same
        // value by 1024 for the figure it shows.
        if (fileSizeInKB > PrefsProvider.getMaxVideoSize(getApplicationContext())) {
            Alerts.show(
                    getApplicationContext(),
                    "حجم فایل بیشتر از " + NumberFormatter.format(PrefsProvider.getMaxVideoSize(getApplicationContext()) / 1024) + " مگابایت می باشد"
            );
            return false;
        }
        return true;
    }

    /**
     * Permissions are requested one at a time under the same request code, and
     * onRequestPermissionsResult calls this method again after each grant, so camera permission
     * comes first, then storage write permission on versions below TIRAMISU.
     */
    private void takePictureWithCamera() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.CAMERA,
                    getString(R.string.permission_read_storage_rationale),
                    MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "new-video-name.mp4");
            values.put(MediaStore.Video.Media.DESCRIPTION, "Video captured by camera");
            // The capture writes into this MediaStore row through EXTRA_OUTPUT rather than
            // returning the video in the result Intent.
            imgURI_TakePicture_With_Camera = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgURI_TakePicture_With_Camera);
            startActivityForResult(intent, REQUEST_TAKE_WITH_CAMERA);
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA);
        }
    }

    /**
     * The String path is handed to MediaMetadataRetriever as is and parsed into a Uri for
     * ExoPlayer.
     */
    public void decodeFile(String filePath) {
        int frameMaxMilliseconds = 0;
        try {
            Uri videoUri = Uri.parse(filePath);
            // A video whose duration can't be read still loads, with an empty frame range
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    frameMaxMilliseconds = Integer.parseInt(time);
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                Logger.recordException(e);
                frameMaxMilliseconds = 0;
            }
            initExo(videoUri);
            try {
                SeekBar seekBar = findViewById(R.id.seekBar1);
                TextView t = findViewById(R.id.tv_frame);
                findViewById(R.id.rl_frame).setVisibility(View.VISIBLE);
                // The seek bar runs over the whole duration in milliseconds; with an unknown
                // duration its maximum is 0 and the frame stays at 0.
                seekBar.setMax(frameMaxMilliseconds);
                final TextView finalT = t;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        try {
                            selectedFrameTime = progress;
                            exoPlayer.seekTo(sb.getProgress());
                            // Shows minutes and seconds of the chosen frame: progress 125000 gives
                            // 125000 / 60000 = 2 and (125000 / 1000) % 60 = 5, printed as 02:05.
                            finalT.setText("پیش نمایش (" +
                                    String.format("%02d", selectedFrameTime / 60000) + ":" +
                                    String.format("%02d", (selectedFrameTime / 1000) % 60) + ")");
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                    }
                });
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            // Reached only when initExo did not throw; on failure the outer catch shows an alert
            // and the flag below stays false.
            findViewById(R.id.img_otpic).setVisibility(View.GONE);
            videoLoadedToExo = true;
        } catch (Exception ex) {
            Logger.logSilently(ex);
            Alerts.show(getApplicationContext(), "مشکلی پیش آمده است");
        }
    }

    /**
     * Returns the distinct hashtags as a JSON array string, for example "a #x #y" gives ["x","y"].
     * Returns null for a null caption, a caption without tags or a parsing error, and UploadTask
     * then leaves out the "hashtags" parameter.
     */
    public String getHashtagJsonArray(String picCaption) {
        if (picCaption != null) {
            ArrayList<String> tags = new ArrayList<String>();
            try {
                int tagidx = -1;
                for (int i = 0; i < picCaption.length(); i++) {
                    if (picCaption.charAt(i) == '#') {
                        tagidx = i;
                        continue;
                    } else if (picCaption.charAt(i) == ' ' || picCaption.charAt(i) == '\n' || (i == picCaption.length() - 1 && tagidx != -1)) {
                        if (tagidx != -1 && i != tagidx + 1)
                            tags.add(picCaption.substring(tagidx, i + (i == picCaption.length() - 1 ? 1 : 0)).replace("#", ""));
                        tagidx = -1;
                    } else if (i < picCaption.length() - 1 && picCaption.charAt(i + 1) == '#') {
                        if (tagidx != -1 && i != tagidx + 1)
                            tags.add(picCaption.substring(tagidx, i + 1).replace("#", ""));
                        tagidx = -1;
                    }
                }
                ArrayList<String> listWithoutDuplicates = new ArrayList<>(
                        new LinkedHashSet<>(tags));
                Logger.logTag("tags", new JSONArray(listWithoutDuplicates).toString());
                if (listWithoutDuplicates.size() == 0)
                    return null;
                return new JSONArray(listWithoutDuplicates).toString();
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(final int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // A null data Intent on a gallery or trim RESULT_OK throws inside this try and is only logged.
        try {
            // Handle the video selection
            if (resultCode == Activity.RESULT_OK) {
                // The camera result comes back without the video in data, so the saved MediaStore
                // Uri is used instead; a gallery pick supplies its Uri in data.
                if (reqCode == REQUEST_PICK_GALLERY || reqCode == REQUEST_TAKE_WITH_CAMERA) {
                    Uri uri = (reqCode == REQUEST_TAKE_WITH_CAMERA ? imgURI_TakePicture_With_Camera : data.getData());
                    if (uri != null) {
                        Intent intent = new Intent(this, Ac_VideoTrimmer.class);
                        // Gallery picks and camera videos are not loaded directly. The value from
                        // UriPaths.getPath goes to Ac_VideoTrimmer, and only its REQUEST_TRIM result,
                        // carrying the "path" extra, reaches decodeFile.
                        intent.putExtra(EXTRA_VIDEO_PATH, UriPaths.getPath(this, uri));
                        startActivityForResult(intent, REQUEST_TRIM);
                    } else {
                        Alerts.show(getApplicationContext(), "مشکلی پیش آمده است");
                    }
                } else if (reqCode == REQUEST_TRIM) {
                    // Cleared before decoding so that a failed trim result blocks sending rather
                    // than leaving the earlier video marked as loaded.
                    videoLoadedToExo = false;
                    handleTrimResult(data.getStringExtra("path"));
                }
            }
            // RESULT_ERROR is an activity-defined code that lets a started activity report failure
            // with a generic alert.
            if (resultCode == RESULT_ERROR) {
                Alerts.show(getApplicationContext(), "مشکلی پیش آمده است");
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Keeps the camera output Uri if the activity is destroyed while the camera app is in front;
     * onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imgURI_TakePicture_With_Camera", imgURI_TakePicture_With_Camera);
    }

    /**
     * With text in the title or caption field, back press opens the draft dialog instead of
     * leaving, and that dialog decides whether to finish.
     */
    @Override
    public void onBackPressed() {
        if (alertForDraft())
            initAlertForDraft();
        else
            super.onBackPressed();
    }

    /**
     * Releases the player last created by initExo; without this its decoder and resources stay
     * held after the screen closes.
     */
    @Override
    protected void onDestroy() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The saved camera Uri is restored before anything else so a pending camera result can still
     * be handled. Extras mean recipe or step mode; no extras means menu mode with the name field
     * shown and its draft restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_upload_video);
        if (savedInstanceState != null)
            imgURI_TakePicture_With_Camera = savedInstanceState.getParcelable("imgURI_TakePicture_With_Camera");
        videoLoadedToExo = false;
        if (getIntent().getExtras() != null) {
            recipeHid = getIntent().getExtras().getString("hid");
            recipeName = getIntent().getExtras().getString("name");
            try {
                // stepnum is read only when a step text exists, so stepNum stays 0 outside step
                // mode.
                if (getIntent().getExtras().getString("step") != null) {
                    stepNum = getIntent().getExtras().getInt("stepnum");
                    stepText = getIntent().getExtras().getString("step");
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                stepNum = 0;
                stepText = null;
            }
        } else {
            fromMenu = true;
            recipeHid = "-1";
            EditText foodName = findViewById(R.id.otpic_send_et_foodname);
            foodName.setVisibility(View.VISIBLE);
            try {
                String savedFoodName = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).
                        getString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, null);
                if (savedFoodName != null) {
                    foodName.setText(savedFoodName);
                }
            } catch (Exception e) {
                SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                editor.putString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, null);
                editor.putString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, null);
                editor.apply();
                Logger.logSilently(e);
            }
        }
        try {
            // Keeps the screen on while the user picks, trims and uploads.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        initViews();
    }

    /**
     * Each grant re-runs the action that asked for it, which may itself request the next
     * permission. An empty grantResults, as when the request is interrupted, throws on index 0 and
     * is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        try {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromGallery();
                    }
                    break;
                case MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePictureWithCamera();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Alerts.show(getApplicationContext(), "برای آپلود ویدیو باید اجازه دهید");
                    }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * When the system says a rationale should be shown, a dialog explains it first and the request
     * is made only from its positive button; the null negative listener just dismisses the dialog.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(
                    getString(R.string.permission_title_rationale),
                    rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat
                                    .requestPermissions(Ac_UploadVideo.this, new String[]{permission}, requestCode);
                        }
                    },
                    getString(R.string.label_ok), null,
                    getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Thin wrapper around AlertDialog.Builder with the activity's dialog style; a null listener
     * makes that button only close the dialog.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        builder.show();
    }

    /**
     * Runs the upload on the thread pool executor with a non-cancelable spinner on screen.
     * succeeded starts true and is cleared on a non-200 code or any exception; onPostExecute reads
     * it on the UI thread to choose between finishing and showing a message.
     */
    private class UploadTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;
        boolean succeeded = true;
        String message;
        String name;
        String caption;
        String hashtags;

        UploadTask(String name, String caption, String Hashtags) {
            this.name = name;
            this.caption = caption;
            this.hashtags = Hashtags;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Ac_UploadVideo.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("لطفا صبر کنید ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadVideo(voids);
        }

        /**
         * Builds the form parameters: recipe_step is "-1" outside step mode and recipe_hid is "-1"
         * in menu mode, while caption and hashtags are added only when present. The file goes
         * under the field "video".
         */
        protected String uploadVideo(Void... voids) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                if (caption != null)
                    params.put("caption", caption);
                params.put("recipe_hid", recipeHid);
                if (stepText != null)
                    params.put("recipe_step", stepNum + "");
                else
                    params.put("recipe_step", "-1");
                if (hashtags != null) {
                    params.put("hashtags", hashtags);
                }

                params.put("frame", selectedFrameTime + "");

                File f = new File(filePath);
                JSONObject response = HttpHelper.uploadFile("https://api.cookbook.example/v1/video/send", Ac_UploadVideo.this, params, "video", f, "video/*");
                int status = response.getInt("code");
                message = response.getString("message");
                // Any response code other than 200 counts as failure, and the server's message is
                // shown to the user either way.
                if (status != 200)
                    succeeded = false;
                if (succeeded) {//delete temp file
                    // On success the compressed temporary file is removed from the app's files
                    // directory, so it does not pile up across uploads.
                    File file = new File(getFilesDir() + File.separator + "/Compressed_Videos/" + File.separator + "temp.mp4");
                    file.delete();
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
                message = "مشکلی پیش آمده است.";
            }
            return null;
        }

        /**
         * On success the drafts are cleared, RESULT_OK is set and the activity finishes; on
         * failure the screen stays open with the message, or Alerts.showDefault when no message
         * was set. The dialog is dismissed on both paths.
         */
        protected void onUploadFinished(String s) {
            if (succeeded) {
                SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                editor.putString(KEY_DRAFT_UPLOAD_VIDEO_TITLE, null);
                editor.putString(KEY_DRAFT_UPLOAD_VIDEO_CAPTION, null);
                editor.apply();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                if (message != null)
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                else
                    Alerts.showDefault(getApplicationContext());
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String s) {
            onUploadFinished(s);
        }
    }
}
