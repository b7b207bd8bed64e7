/*
 * Lets a user pick or shoot photos, crop each in turn with UCrop, preview them in a pager and
 * upload them with a name, an optional caption and its hashtags. Intent extras tie the upload to a
 * recipe and possibly one of its steps, and on leaving, the title and caption can be saved as a
 * draft in the "UI_Properties" preferences. Each picture source fills selectedUris and starts the
 * crop of index 0. handleCropResult appends to croppedUris and croppedPaths, chains the next crop
 * and finally calls showPics. sendPic starts PictureUploadTask only when every picture is cropped
 * and the name, caption and hashtag checks pass.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import ir.zendatia.papillon.papillonchef.util3.MultiPicRecyclerViewAdapter;
import ir.tapsell.plus.MentionAttacher;
import ir.tapsell.plus.Permissions;
import ir.tapsell.plus.PickerImageEngine;
import ir.tapsell.plus.PickerMimeType;
import ir.tapsell.plus.DrawableTintUtil;
import ir.tapsell.plus.ChooseDialog;
import ir.tapsell.plus.MultiPicturePicker;
import ir.tapsell.plus.OptionListener;
import ir.tapsell.plus.UriPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_UploadPicture extends AppCompatActivity {

    /**
     * Picture sources in the order they will be cropped. onActivityResult sets this from the multi
     * picker, the camera or the system picker, and a crop failure resets it to null.
     */
    List<Uri> selectedUris;
    /**
     * Crop outputs, appended in arrival order by handleCropResult. A size equal to selectedUris is
     * how sendPic knows every picture was cropped.
     */
    List<Uri> croppedUris;
    /**
     * File-system paths of the cropped files, parallel to croppedUris. These paths are what gets
     * uploaded, and their count becomes number_of_pics.
     */
    List<String> croppedPaths;
    /**
     * Pixel size reported by UCrop for the index-0 crop, or -1 when the extra is absent. Later
     * crops use it as a fixed aspect ratio, and updateViewPagerHeight sizes the pager from it.
     */
    int croppedWidth;
    int croppedHeight;

    /**
     * MediaStore entry the camera writes into. onSaveInstanceState keeps it so the camera result
     * can still be matched if the activity is rebuilt while the camera app runs.
     */
    Uri imgURI_TakePicture_With_Camera;

    //   ---------------------------------------------------------------------------------
    //   # Variables
    //   ---------------------------------------------------------------------------------
    String recipeName;
    /**
     * Sent as recipe_hid; set to "-1" when the screen opens without extras.
     */
    String recipeHid;
    /**
     * Filled from the "step" extra. A non-null value is what marks a step upload for the title,
     * the explanation text and the recipe_step field.
     */
    String stepText;
    int stepNum;

    //   ---------------------------------------------------------------------------------
    //   # Static Final Variables
    //   ---------------------------------------------------------------------------------
    private static final int MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA = 60;
    /**
     * Request codes for requestPermissions and startActivityForResult. onRequestPermissionsResult
     * and onActivityResult branch on them, so the values must stay distinct from each other and
     * from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_TAKE_WITH_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY = 50;
    private static final int REQUEST_PICK_GALLERY_OLD_VERSION = 3;

    private static final int REQUEST_PICK_GALLERY_MULTI_PIC = 1;

    //---------------------------------------------------------------------------------
    //      ---- preference keys
    //---------------------------------------------------------------------------------
    static final String KEY_DRAFT_UPLOAD_PICTURE_TITLE = "draft_upload_picture_title";
    /**
     * Draft keys in the "UI_Properties" preferences. Both are cleared together on a successful
     * upload, on discard in the draft dialog, and whenever reading a draft throws.
     */
    static final String KEY_DRAFT_UPLOAD_PICTURE_CAPTION = "draft_upload_picture_caption";

    /**
     * True when the activity starts without extras; only then does onCreate restore a saved title.
     */
    boolean fromMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_upload_picture);
        // Restores the camera output URI saved in onSaveInstanceState, so it is back in place
        // before a pending camera result reaches onActivityResult.
        if (savedInstanceState != null)
            imgURI_TakePicture_With_Camera = savedInstanceState.getParcelable("imgURI_TakePicture_With_Camera");

        // With extras, the upload belongs to a recipe, and the name field is shown prefilled from
        // the "name" extra.
        if (getIntent().getExtras() != null) {
            recipeHid = getIntent().getExtras().getString("hid");
            recipeName = getIntent().getExtras().getString("name");
            EditText otpic_send_et_foodname = findViewById(R.id.otpic_send_et_foodname);
            otpic_send_et_foodname.setVisibility(View.VISIBLE);
            otpic_send_et_foodname.setText(recipeName);
            try {
                // stepnum is read only when a "step" string is present. If reading fails, both
                // step values are reset and the screen falls back to a plain recipe photo.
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
            // Without extras there is no recipe, so recipeHid is "-1" and the title field starts
            // from any saved draft.
            fromMenu = true;
            recipeHid = "-1";
            EditText otpic_send_et_foodname = findViewById(R.id.otpic_send_et_foodname);
            otpic_send_et_foodname.setVisibility(View.VISIBLE);
            // load draft :)
            try {
                String draft = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).getString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, null);
                if (draft != null) otpic_send_et_foodname.setText(draft);
            } catch (Exception ignored) {
                // A failing read clears both draft keys, so the same stored value cannot fail
                // again on the next start.
                SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                editor.putString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, null);
                editor.putString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, null);
                editor.apply();
                Logger.recordException(ignored);
            }
        }

        try {
            // Keeps the display on while the user works through pickers, crops and the upload.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.recordException(e);
        }
        // initViews reads stepText and stepNum, so it must run after the extras above are parsed.
        initViews();

    }

    /**
     * Sets the title and explanation according to the kind of upload, restores the caption draft,
     * and wires the done, cancel, gallery, camera and upload controls. The done and upload
     * controls both go through sendPic.
     */
    private void initViews() {

        TextView tv_title = findViewById(R.id.tv_title);
        if (stepText != null) {
            tv_title.setText("ارسال تصویر مرحله " + NumberFormatter.format(stepNum));
        } else {
            tv_title.setText("ارسال عکس غذا");
        }
        EditText et_picture_caption = findViewById(R.id.et_picture_caption);
        // load draft :)
        try {
            // The caption draft is restored on every entry path, unlike the title draft, which
            // onCreate restores only when fromMenu is set.
            String draft = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).getString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, null);
            if (draft != null) et_picture_caption.setText(draft);
        } catch (Exception ignored) {
            SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
            editor.putString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, null);
            editor.putString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, null);
            editor.apply();
            Logger.recordException(ignored);
        }

        TextView tv_exp = findViewById(R.id.tv_exp);
        // Only step uploads get the longer explanation that ends with the step number and text.
        if (stepText != null) {
            tv_exp.setText("از مراحل تهیه عکس بگیرید و برای ما ارسال کنید تا با نام خودتون در برنامه نمایش داده بشه\n" +
                    "تصاویر پس از تایید نمایش داده می شوند از ارسال تصاویر تکراری پرهیز کنید\n\n" +
                    "مرحله " + NumberFormatter.format(stepNum) + " : " + stepText);
        }

        // tinted action bar icons
        ImageView img_done = findViewById(R.id.img_done);
        DrawableTintUtil.setTintedImage(getApplicationContext(), img_done, R.drawable.done, Color.parseColor("#ffffff"));

        ImageView img_cancel = findViewById(R.id.img_cancel);
        DrawableTintUtil.setTintedImage(getApplicationContext(), img_cancel, R.drawable.shopingcart_delete_all, Color.parseColor("#ffffff"));

        // Cancel goes through onBackPressed, so a name or caption longer than three characters
        // opens the draft dialog instead of closing at once.
        findViewById(R.id.fr_acbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.fr_acbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPic();
            }
        });

        //---------------------------------------------------------------------------------
        //      ---- Buttons
        //---------------------------------------------------------------------------------
        //
        TextView profile_btn_sendwithgallery = findViewById(R.id.profile_btn_sendwithgallery);


        //---------------------------------------------------------->>Click Select picture with Gallery
        profile_btn_sendwithgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickFromGallery();

            }
        });
        //---------------------------------------------------------->>Click Camera

        TextView profile_btn_sendwithcamera = findViewById(R.id.profile_btn_sendwithcamera);
        profile_btn_sendwithcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                takePictureWithCamera();

            }
        });

        //---------------------------------------------------------->>Click SendPic Button
        TextView profile_btn_uploadpic = findViewById(R.id.profile_btn_uploadpic);
        profile_btn_uploadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPic();
            }
        });

        TextView tv_sendotpiclaw = findViewById(R.id.tv_sendotpiclaw);
        tv_sendotpiclaw.setMovementMethod(LinkMovementMethod.getInstance());
        tv_sendotpiclaw.setText("پیش از ارسال قوانین و نکات ارسال عکس را مطالعه کنید.", TextView.BufferType.SPANNABLE);
        // The cast holds because the text was set with BufferType.SPANNABLE.
        Spannable mySpannable = (Spannable) tv_sendotpiclaw.getText();
        ClickableSpan myClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipe-site.example/pub/terms/send_picture/")));
            }
        };

        // Offsets 13 to 26 are UTF-16 indices into the sentence set above. Editing that sentence
        // means moving them; otherwise the span covers the wrong words, or setSpan throws on an
        // out-of-range end.
        mySpannable.setSpan(myClickableSpan1, 13, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Mention support is optional here, so a failure is only recorded and the rest of the
        // screen still works.
        try {
            MentionAttacher mentionAttacher = new MentionAttacher(this, et_picture_caption);
            mentionAttacher.attach();
        } catch (Exception e) {
            Logger.recordException(e);
        }

    }

    /**
     * Checks connectivity, then that pictures were chosen and all of them cropped, then normalizes
     * and validates the caption and name. Only after all of that does it start the upload on the
     * thread-pool executor. Each failed check shows a toast and returns without uploading.
     */
    private void sendPic() {

        try {
            if (NetworkUtils.isOnline(getApplicationContext())) {

                // Both lists are null until a first pick and a first crop result, and they become
                // null again after a crop error.
                if (selectedUris != null && croppedUris != null) {
                    // Example: three pictures are picked and the second crop is cancelled.
                    // onActivityResult ignores cancelled crops, so croppedUris holds 1 against 3
                    // selected and the upload is refused.
                    if (selectedUris.size() == croppedUris.size()) {
                        String caption = ((EditText) findViewById(R.id.et_picture_caption)).getText().toString();
                        // An empty caption, or one with at most one non-space character, becomes
                        // null, which captionIsOk accepts. Example: " x " strips to "x", length 1,
                        // so it is dropped. "a b" strips to "ab", length 2, so it is kept and
                        // captionIsOk then rejects it as under 3.
                        if (caption.length() <= 0 || caption.replace(" ", "").length() <= 1) caption = null;
                        if (!fromMenu) {
                            String name = ((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString();
                            // The checks short-circuit from left to right, so each attempt shows
                            // at most one validation toast.
                            if (nameIsOk(name) && captionIsOk(caption) && hashtagsIsOk(caption)) {
                                // getHashtagJsonArray returns null when the caption is null or has
                                // no tags, and the task then leaves the hashtags field out.
                                new PictureUploadTask(name, caption, getHashtagJsonArray(caption)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            String name = ((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString();
                            if (nameIsOk(name) && captionIsOk(caption) && hashtagsIsOk(caption)) {
                                new PictureUploadTask(name, caption, getHashtagJsonArray(caption)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "همه عکس های انتخاب شده کراپ نشده اند، لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا عکس مورد نظر را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Offers save, discard or keep editing. Save stores a non-empty title and caption, writes
     * empty ones as null, and closes. Discard clears both keys and closes. The neutral button only
     * dismisses the dialog and leaves the screen open.
     */
    private void initAlertForDraft() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Ac_UploadPicture.this, R.style.AlertDialogCustom);
            // General dialog stuff
            builder.setTitle("ذخیره به عنوان پیش\u200c نویس؟");
            builder.setPositiveButton("ذخیره", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String title = ((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString();
                    String caption = ((EditText) findViewById(R.id.et_picture_caption)).getText().toString();
                    SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                    if (title.length() > 0)
                        editor.putString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, title);
                    else editor.putString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, null);
                    if (caption.length() > 0)
                        editor.putString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, caption);
                    else editor.putString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, null);
                    editor.apply();
                    Alerts.show(getApplicationContext(), "به عنوان پیش نویس ذخیره شد");
                    dialog.cancel();
                    Ac_UploadPicture.this.finish();
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                    editor.putString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, null);
                    editor.putString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, null);
                    editor.apply();
                    dialog.cancel();
                    Ac_UploadPicture.this.finish();
                }
            });
            builder.setNeutralButton("ادامه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Lets the user choose between the in-app multi-picture picker and the system single-picture
     * chooser. Each answers through onActivityResult with its own request code.
     */
    private void initAlertForPickGallery() {
        try {
            OptionListener callback = new OptionListener() {
                // system picker (single picture)
                @Override
                public void onOption2() {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    // ACTION_GET_CONTENT with CATEGORY_OPENABLE returns one content URI, which
                    // onActivityResult reads from getData.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_PICK_GALLERY_OLD_VERSION);
                }

                // in-app picker (multiple pictures)
                @Override
                public void onOption1() {
                    SharedPreferences utils = getSharedPreferences("utils", Context.MODE_PRIVATE);
                    // The picture limit comes from the "utils" preferences with a default of 10
                    // and is raised to at least 1. Multi-select is switched on only when the limit
                    // is above 1.
                    int max_pic_number_allowed = utils.getInt("mpmpn", 10);
                    if (max_pic_number_allowed < 1) max_pic_number_allowed = 1;
                    MultiPicturePicker.c(Ac_UploadPicture.this)
                            .a(PickerMimeType.of(PickerMimeType.JPEG, PickerMimeType.PNG, PickerMimeType.BMP)) // allowed types
                            .a(max_pic_number_allowed > 1) // multi select
                            .f(true) // show camera
                            .d(max_pic_number_allowed) // max count
                            .e(1) // min count
                            .g(0.85F) // compression quality
                            .c(new PickerImageEngine())
                            .b(REQUEST_PICK_GALLERY_MULTI_PIC);
                }
            };
            Dialog dialog = new ChooseDialog(this, "روش اول (با قابلیت انتخاب چندتایی)", "روش دوم", callback);
            // The dialog is shown only when it has a window, after that window's background has
            // been made transparent.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Opens the chooser only when the permission check returns true. After a grant,
     * onRequestPermissionsResult calls this method again with the same request code.
     */
    private void pickFromGallery() {
        if (Permissions.checkImagePermission(this, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY)) {
            initAlertForPickGallery();
        }
    }

    /**
     * Asks for one missing permission at a time and returns. After each grant,
     * onRequestPermissionsResult re-enters this method, which moves on to the next check. Only
     * when everything needed is granted does it create the output entry and launch the camera.
     * Write access is checked only below API 33 (TIRAMISU).
     */
    private void takePictureWithCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(Ac_UploadPicture.this, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(Ac_UploadPicture.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA);
                return;
            }
        }
        // create a file to save the image
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
        // The MediaStore row is inserted before launch so the camera writes into it through
        // EXTRA_OUTPUT. The result handler reads only this stored URI, never the returned intent.
        imgURI_TakePicture_With_Camera = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgURI_TakePicture_With_Camera);
        startActivityForResult(intent, REQUEST_TAKE_WITH_CAMERA);
    }

    /**
     * Replaces the placeholder image with a pager over a copy of croppedUris, sized by
     * updateViewPagerHeight. A page indicator is added only when there is more than one picture.
     */
    private void showPics() {
        try {
            findViewById(R.id.img_otpic).setVisibility(View.GONE);

            // setup viewpager
            ViewPager2 multi_pic_view_pager = findViewById(R.id.multi_pic_view_pager);
            MultiPicRecyclerViewAdapter multiPicRecyclerViewAdapter = new MultiPicRecyclerViewAdapter(
                    this,
                    null,
                    null,
                    new ArrayList<>(croppedUris),
                    null,
                    true
            );
            multi_pic_view_pager.setAdapter(multiPicRecyclerViewAdapter);
            multi_pic_view_pager.setOffscreenPageLimit(1);
            multi_pic_view_pager.setCurrentItem(0);

            updateViewPagerHeight(multi_pic_view_pager);

            findViewById(R.id.multi_pic_view_pager_parent).setVisibility(View.VISIBLE);
            multi_pic_view_pager.setVisibility(View.VISIBLE);

            // The indicator follows onPageSelected; the other two callbacks only defer to the
            // defaults.
            if (croppedUris.size() > 1) {
                final PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
                pageIndicatorView.setCount(croppedUris.size());
                pageIndicatorView.setSelection(0);
                pageIndicatorView.setVisibility(View.VISIBLE);
                multi_pic_view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        pageIndicatorView.setSelection(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }
                });
            } else {
                findViewById(R.id.pageIndicatorView).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * @param croptedUrisIndex index of the selected picture to crop
     */
    private void startCropActivity(@NonNull Uri uri, int croptedUrisIndex) {
        // Each crop writes to a cache file named by its index, so files from an earlier round are
        // overwritten index by index. Compression quality and the maximum output size come from
        // preferences through Helper, with defaults of 100 and 900 by 900.
        try {
            String destinationFileName = "SampleCropImage_" + croptedUrisIndex + ".jpg";
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
            // The first picture is cropped freely. Its output size then fixes the ratio for the
            // rest, so all pictures in one upload share a shape.
            if (croptedUrisIndex == 0) {
                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true); //just for first pic cropping
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_pic_compress_quality", 100));
                options.withMaxResultSize(
                        Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_pic_max_width", 900),
                        Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_pic_max_height", 900)
                );
                options.setAllowedGestures(1, 1, 1);
                options.setHideBottomControls(false);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));

                // The index travels in the output file name and comes back in handleCropResult
                // from UCrop.getOutput. That is how each result finds its place in selectedUris.
                uCrop = uCrop.withOptions(options);
            } else {
                // later pictures are cropped with the first picture's size as a fixed ratio
                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(false);
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_pic_compress_quality", 100));
                options.withMaxResultSize(
                        Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_pic_max_width", 900),
                        Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_pic_max_height", 900)
                );
                // croppedWidth and croppedHeight are already set here, because handleCropResult
                // records them from the index-0 result before it starts index 1.
                options.setAspectRatioOptions(0, new AspectRatio("FIXED", croppedWidth, croppedHeight));
                options.setAllowedGestures(1, 1, 1);
                options.setHideBottomControls(false);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));

                uCrop = uCrop.withOptions(options);
            }
            // UCrop answers through onActivityResult, either with UCrop.REQUEST_CROP or with
            // UCrop.RESULT_ERROR on failure.
            uCrop.start(this);
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Sets the pager height from the screen width and the first crop's width-over-height ratio,
     * clamped between 0.75 and 1.78. Examples on a 1080-wide screen: 900x600 gives ratio 1.5 and
     * height 1080*600/900 = 720. 1800x900 gives ratio 2.0, clamped to 1080/1.78 = 606. 450x900
     * gives ratio 0.5, clamped to 1080/0.75 = 1440.
     */
    private void updateViewPagerHeight(ViewPager2 viewPager2) {
        try {
            Display display = getWindowManager().getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = 0;
            int w = croppedWidth;
            int h = croppedHeight;
            // When the screen width or either crop dimension is zero, nothing is written and the
            // pager keeps its layout height.
            if (width != 0 && h != 0 && w != 0) {
                double aspectRatio = (double) w / h;
                if (aspectRatio > 1.78) {
                    height = (int) (width / 1.78);
                } else if (aspectRatio < 0.75) {
                    height = (int) (width / 0.75);
                } else {
                    height = (width * h) / w;
                }
                viewPager2.getLayoutParams().height = height;
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    //===============================================================================================
    //      ----------------------------------------------------------------------
    //          private class : AsyncTask  UploadPicture To Server
    //      ----------------------------------------------------------------------
    //===============================================================================================
    private class PictureUploadTask extends AsyncTask<Void, String, String> {


        /**
         * Modal spinner, created in onPreExecute and dismissed in showUploadResult.
         */
        ProgressDialog mProgressDialog;
        /**
         * Starts true and is cleared by a non-200 code or by any exception. message then carries
         * either the server's text or a generic text for the toast.
         */
        boolean success = true;
        String message;
        String name;
        String caption;
        String hashtags;


        /**
         * Takes the validated name, caption and hashtag JSON up front, so the background work
         * reads no views.
         */
        PictureUploadTask(
                String name,
                String caption,
                String hashtags
        ) {
            this.name = name;
            this.caption = caption;
            this.hashtags = hashtags;
        }

        /**
         * Runs on the worker thread. It builds the form fields and passes them, with croppedPaths,
         * to one HttpHelper.uploadImages call. caption and hashtags are left out when null, and
         * recipe_step is "-1" for uploads that are not tied to a step. The return value is always
         * null; the outcome travels in success and message.
         */
        protected String uploadPicture(Void... params) {
            try {

                HashMap<String, String> editValues = new HashMap<>();
                editValues.put("name", this.name);
                if (this.caption != null) editValues.put("caption", this.caption);
                editValues.put("recipe_hid", recipeHid);
                if (stepText != null) editValues.put("recipe_step", stepNum + "");
                else editValues.put("recipe_step", "-1");
                if (this.hashtags != null) editValues.put("hashtags", this.hashtags);

                // The count comes from croppedPaths, which grows one entry per crop result
                // alongside croppedUris.
                editValues.put("number_of_pics", croppedPaths.size() + "");

                JSONObject json = HttpHelper.uploadImages("https://api.recipe-app.example/v1/pic/send-multi-pic", Ac_UploadPicture.this, editValues, croppedPaths);
                // A response lacking "code" or "message" makes the JSON getters throw. The catch
                // below then records a failure with the generic message.
                int code = json.getInt("code");
                message = json.getString("message");
                if (code != 200) {
                    success = false;
                }
            } catch (Exception ex) {
                Logger.recordException(ex);
                success = false;
                message = "مشکلی پیش آمده است.";
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. On success, the draft keys are cleared
         * before the activity finishes with RESULT_OK. On failure, the screen stays open for a
         * retry and shows the server message, or a default alert when message is null.
         */
        protected void showUploadResult(String result) {
            try {
                if (success) {
                    SharedPreferences.Editor editor = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit();
                    editor.putString(KEY_DRAFT_UPLOAD_PICTURE_TITLE, null);
                    editor.putString(KEY_DRAFT_UPLOAD_PICTURE_CAPTION, null);
                    editor.apply();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    Ac_UploadPicture.this.setResult(Activity.RESULT_OK);
                    Ac_UploadPicture.this.finish();
                } else {
                    if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Alerts.showDefault(getApplicationContext());
                    }
                }
                mProgressDialog.dismiss();

            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Ac_UploadPicture.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("لطفا صبر کنید ...");
            mProgressDialog.setIndeterminate(true);
            // Back cannot dismiss the spinner; only showUploadResult does.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadPicture(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showUploadResult(result);
        }
    }

    //===============================================================================================
    //      ----------------------------------------------------------------------
    //          Request our needed Permissions
    //      ----------------------------------------------------------------------
    //===============================================================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For this screen's two request codes, a grant re-runs the original action, which
        // re-checks and asks for any further permission, while a denial does nothing. Any other
        // code goes to the superclass and shows an alert on denial. Reading grantResults[0] on an
        // empty array throws, and the catch records it.
        try {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromGallery();
                    }
                }
                break;

                case MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePictureWithCamera();
                    }
                }
                break;

                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Alerts.show(getApplicationContext(), "برای آپلود عکس باید اجازه دهید");
                    }
                }

            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    //-----------------------------------------------------------------------------------
    //      ---------- Helpers
    //-----------------------------------------------------------------------------------
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, the request waits behind a dialog
        // whose OK button asks for it. The cancel button has no listener, so it only closes the
        // dialog and nothing is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(
                    getString(R.string.permission_title_rationale),
                    rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Ac_UploadPicture.this, new String[]{permission}, requestCode);
                        }
                    },
                    getString(R.string.label_ok),
                    null,
                    getString(R.string.label_cancel)
            );
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Builds and shows a two-button dialog in the custom style. A null listener leaves its button
     * only dismissing the dialog.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Ac_UploadPicture.this, R.style.AlertDialogCustom);
        // Add the buttons
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);

        // Create the AlertDialog
        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Routes results by request code. The three picture sources each replace selectedUris and
        // start the crop of index 0, and crop results go to handleCropResult. Other result codes,
        // such as a cancelled picker or crop, are ignored and leave the state unchanged. The
        // exception is UCrop.RESULT_ERROR, which is handled whatever the request code.
        try {
            if (resultCode == RESULT_OK) {
                // request code for picking pics from gallery
                if (requestCode == REQUEST_PICK_GALLERY_MULTI_PIC) {
                    // selectedUris takes the picker's list even when it is null or empty; in that
                    // case only a toast follows.
                    selectedUris = MultiPicturePicker.f(resultData);
                    if (selectedUris != null && selectedUris.size() > 0) {
                        startCropActivity(selectedUris.get(0), 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "مشکلی در انتخاب عکس پیش آمد", Toast.LENGTH_SHORT).show();
                    }
                }

                // request code for taking a picture with the camera
                else if (requestCode == REQUEST_TAKE_WITH_CAMERA) {
                    // Relies on the URI stored before launch, or restored in onCreate, because the
                    // result intent is not read here.
                    if (imgURI_TakePicture_With_Camera != null) {
                        selectedUris = new ArrayList<>();
                        // A camera shot is a single-picture selection, so cropping ends after
                        // index 0 and showPics follows.
                        selectedUris.add(imgURI_TakePicture_With_Camera);
                        startCropActivity(selectedUris.get(0), 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "مشکلی در عکس گرفتن پیش آمد", Toast.LENGTH_SHORT).show();
                    }
                }

                else if (requestCode == REQUEST_PICK_GALLERY_OLD_VERSION) {
                    final Uri pickedUri = resultData.getData();
                    if (pickedUri != null) {
                        selectedUris = new ArrayList<>();
                        selectedUris.add(pickedUri);
                        startCropActivity(selectedUris.get(0), 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "مشکلی در انتخاب عکس پیش آمد", Toast.LENGTH_SHORT).show();
                    }
                }

                // request code for cropping picture
                else if (requestCode == UCrop.REQUEST_CROP) {
                    handleCropResult(resultData);
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {
                handleCropError(resultData);
            }
        } catch (Exception ignored) {
            Logger.recordException(ignored);
        }
    }

    /**
     * Recovers the picture index from the output file name written by startCropActivity; for
     * example, "SampleCropImage_2.jpg" gives 2. Index 0 starts fresh lists and records the crop
     * size. Every result is appended, which assumes crops arrive in index order. It then starts
     * the next index, or after the last one shows the pictures. Any failure, including an
     * unparsable name, clears all picture state and restores the placeholder.
     */
    private void handleCropResult(@NonNull Intent result) {
        try {
                final Uri resultUri = UCrop.getOutput(result);
                int croptedUrisIndex = Integer.parseInt(resultUri.getLastPathSegment()
                        .replace("SampleCropImage_", "").replace(".jpg", ""));
                String croptedBitmapPath = UriPaths.getPath(this, resultUri);

                if (croppedUris == null || croptedUrisIndex == 0) croppedUris = new ArrayList<>();
                croppedUris.add(resultUri);

                if (croppedPaths == null || croptedUrisIndex == 0) croppedPaths = new ArrayList<>();
                croppedPaths.add(croptedBitmapPath);
                if (croptedUrisIndex == 0) {
                    // UCrop may leave out a size, in which case -1 is stored. With both values at
                    // -1 the ratio is 1, so updateViewPagerHeight makes the pager as tall as it is
                    // wide.
                    croppedWidth = result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, -1);
                    croppedHeight = result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
                }

                if (selectedUris.size() > 1) {
                    // Example with three pictures: results 0 and 1 start crops 1 and 2. Result 2
                    // equals size minus 1, so it calls showPics.
                    if (croptedUrisIndex < selectedUris.size() - 1) {
                        startCropActivity(selectedUris.get(croptedUrisIndex + 1), croptedUrisIndex + 1);
                    } else {
                        showPics();
                    }
                } else {
                    showPics();
                }
        } catch (Exception ex) {
            Logger.recordException(ex);

            // Same reset as handleCropError, so sendPic refuses to upload until a new selection
            // has been cropped.
            selectedUris = null;
            croppedUris = null;
            croppedPaths = null;
            findViewById(R.id.img_otpic).setVisibility(View.VISIBLE);
            findViewById(R.id.multi_pic_view_pager).setVisibility(View.GONE);
            findViewById(R.id.multi_pic_view_pager_parent).setVisibility(View.GONE);
            findViewById(R.id.pageIndicatorView).setVisibility(View.GONE);

            Toast.makeText(getApplicationContext(), "مشکلی در کراپ عکس پیش آمد", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Logs the UCrop error when one is present, then drops all picked and cropped pictures and
     * restores the placeholder, so the user must start the selection again.
     */
    private void handleCropError(@NonNull Intent result) {
        try {
            final Throwable cropError = UCrop.getError(result);
            if (cropError != null) {
                AppUtils.logToCrashlyticsWithException("CROP_ERROR", "uCrop", cropError.toString());
                Log.e("crop", "handleCropError: ", cropError);
            }

            selectedUris = null;
            croppedUris = null;
            croppedPaths = null;
            findViewById(R.id.img_otpic).setVisibility(View.VISIBLE);
            findViewById(R.id.multi_pic_view_pager).setVisibility(View.GONE);
            findViewById(R.id.multi_pic_view_pager_parent).setVisibility(View.GONE);
            findViewById(R.id.pageIndicatorView).setVisibility(View.GONE);

            Toast.makeText(getApplicationContext(), "مشکلی در کراپ عکس پیش آمد", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
            Logger.recordException(ignored);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target, so a rebuilt activity can still pass a REQUEST_TAKE_WITH_CAMERA
        // result on to the cropper.
        outState.putParcelable("imgURI_TakePicture_With_Camera", imgURI_TakePicture_With_Camera);
    }

    @Override
    public void onBackPressed() {
        if (alertForDraft()) {
            initAlertForDraft();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Counts raw characters, spaces included. A name or caption of more than 3 characters triggers
     * the draft question, so "ab c" (4) does and "abc" (3) does not.
     */
    private boolean alertForDraft() {
        if (((EditText) findViewById(R.id.otpic_send_et_foodname)).getText().toString().length() > 3)
            return true;
        else {
            if (((EditText) findViewById(R.id.et_picture_caption)).getText().toString().length() > 3)
                return true;
        }
        return false;
    }

    /**
     * Counts characters without spaces and accepts 3 to 90 inclusive; for example, "a b" has 2 and
     * is rejected. Each rejection shows its own toast.
     */
    private boolean nameIsOk(String text) {
        int textLen = text.replace(" ", "").length();
        if (textLen < 3) {
            Toast.makeText(getApplicationContext(), "نام کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else if (textLen > 90) {
            Toast.makeText(getApplicationContext(), "نام بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * A null caption is allowed. Otherwise, the length without spaces must be 3 to 5000 inclusive.
     */
    private boolean captionIsOk(String text) {
        if (text == null) return true;
        int textLen = text.replace(" ", "").length();
        if (textLen < 3) {
            Toast.makeText(getApplicationContext(), "توضیحات کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else if (textLen > 5000) {
            Toast.makeText(getApplicationContext(), "توضیحات بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Extracts tags with the same scan as getHashtagJsonArray, except that here only a space ends
     * a tag, not a newline. A caption with more than 15 distinct tags is rejected. A parsing
     * failure is recorded and the caption is accepted.
     */
    private boolean hashtagsIsOk(String text) {
        if (text == null) return true;
        try {
            ArrayList<String> tags = new ArrayList();
            try {
                int startTag = -1;
                // A tag runs from a '#' to the next space, to the character before another '#', or
                // to the end of the text. Example: "#cake is #good" yields "cake" at the space at
                // index 5 and "good" at the last index, 13.
                for (int i = 0; i < text.length(); i++) {
                    if (text.charAt(i) == '#') {
                        startTag = i;
                    } else if (
                            text.charAt(i) == ' ' ||
                                    (i == text.length() - 1 && startTag != -1)
                    ) {
                        if (startTag != -1) {
                            // i == startTag + 1 means only one position follows the '#'. A bare
                            // '#' is skipped, and so is a one-character tag at the end of the text
                            // or right before another '#'. "#a b" keeps "a", but "#a" and "#a#b"
                            // yield nothing.
                            if (i != startTag + 1) {
                                if (i == text.length() - 1)
                                    tags.add(text.substring(startTag, i + 1).replace("#", ""));
                                else tags.add(text.substring(startTag, i).replace("#", ""));
                            }
                        }
                        startTag = -1;
                    } else if (i < text.length() - 1 && text.charAt(i + 1) == '#') {
                        if (startTag != -1) {
                            if (i != startTag + 1) {
                                if (i == text.length() - 1)
                                    tags.add(text.substring(startTag, i + 2).replace("#", ""));
                                else tags.add(text.substring(startTag, i + 1).replace("#", ""));
                            }
                        }
                        startTag = -1;
                    }
                }
                // LinkedHashSet drops repeated tags and keeps first-seen order. The comparison is
                // exact, so "Cake" and "cake" count as two tags.
                ArrayList<String> uniqueTags = new ArrayList<>(new LinkedHashSet<>(tags));
                int size = uniqueTags.size();
                if (size > 15) {
                    Toast.makeText(getApplicationContext(), "تعداد تگ ها بیشتر از حد مجاز می باشد", Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return true;
    }

    /**
     * Returns the caption's distinct tags as a JSON array string. It returns null when the caption
     * is null, has no tags or the scan throws, and the upload sends the field only when it is
     * non-null. Here both a space and a newline end a tag. Example: "#cake\n#good #cake" gives
     * ["cake","good"].
     */
    public String getHashtagJsonArray(String text) {
        try {
            if (text == null) return null;
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
        try {
            ArrayList<String> tags = new ArrayList();
            int startTag = -1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '#') {
                    startTag = i;
                } else if (
                        (text.charAt(i) == ' ' || text.charAt(i) == '\n') ||
                                (i == text.length() - 1 && startTag != -1)
                ) {
                    if (startTag != -1) {
                        if (i != startTag + 1) {
                            if (i == text.length() - 1)
                                tags.add(text.substring(startTag, i + 1).replace("#", ""));
                            else tags.add(text.substring(startTag, i).replace("#", ""));
                        }
                    }
                    startTag = -1;
                } else if (i < text.length() - 1 && text.charAt(i + 1) == '#') {
                    if (startTag != -1) {
                        if (i != startTag + 1) {
                            if (i == text.length() - 1)
                                tags.add(text.substring(startTag, i + 2).replace("#", ""));
                            else tags.add(text.substring(startTag, i + 1).replace("#", ""));
                        }
                    }
                    startTag = -1;
                }
            }
            ArrayList<String> uniqueTags = new ArrayList<>(new LinkedHashSet<>(tags));
            JSONArray jsonArray = new JSONArray(uniqueTags);
            Logger.logTag("tags", jsonArray.toString());
            int size = uniqueTags.size();
            if (size == 0) return null;
            return jsonArray.toString();
        } catch (Exception se) {
            return null;
        }
    }
}
