/*
 * Runs the story-creation screen: the user picks a picture from the camera or the gallery,
 * decorates it in a PhotoEditor, and then either saves it to the device or uploads it.
 * currentState drives the screen, and changeState, which always runs on the UI thread, is the only
 * method that moves it between INITIAL, CAMERA_GALLERY, GALLERY and EDITOR and toggles the picker
 * and editor containers. onCreate must run init first, because initBottomSheetsAndOthers and
 * initViews use the editor, camera and bottom sheets that init creates. Permission grants come
 * back through onRequestPermissionsResult, and picked images come back through onActivityResult or
 * showImage. Uploading saves the canvas to a cache file and hands it to UploadStoryCallback.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.tapsell.plus.Alerts;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitImage;

import gun0912.tedbottompicker.TedBottomPicker;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.Permissions;
import ir.tapsell.plus.ChooseDialog;
import ir.tapsell.plus.OptionListener;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.ViewTag;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Ac_Create_Story extends AppCompatActivity {
    /**
     * Permission request codes. onRequestPermissionsResult acts on 50, 60 and 70 only; any other
     * code gets the generic denial alert.
     */
    private static final int MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY = 50;
    private static final int MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA_INITIAL = 60;
    private static final int REQUEST_PICK_GALLERY_1 = 1;
    /**
     * Request code for the system content chooser opened by the second option in pickFromGallery;
     * onActivityResult matches it.
     */
    private static final int REQUEST_PICK_GALLERY_2 = 2;
    private static final int MY_PERMISSIONS_REQUEST_FOR_SAVE_IMAGE = 70;
    /**
     * Holds only the latest dialog made by showLoading, because each call replaces it. hideLoading
     * dismisses this reference, and CompressedFileCallback passes the same reference to
     * StoryUploadTask.
     */
    ProgressDialog mProgressDialog;
    private CameraView cameraView;
    private MediaActionSound mShutterSound;
    /**
     * Null until init runs in onCreate. The listeners and the upload path all draw on this one
     * editor instance.
     */
    public PhotoEditor mPhotoEditor;
    PhotoEditorView mPhotoEditorView;
    private BottomSheetFragment_Properties mBottomSheetFragmentProperties;
    private BottomSheetFragment_Emoji mBottomSheetFragmentEmoji;
    private BottomSheetFragment_Sticker mBottomSheetFragmentSticker;
    public TextView mTxtCurrentTool;
    /**
     * onActivityResult expects a Place serialized as JSON in the extras_pick_location extra for
     * this code.
     */
    static final int REQUEST_CODE_PICK_LOCATION = 90;
    /**
     * Stays INITIAL until the camera permission outcome is known. It then becomes CAMERA_GALLERY
     * or GALLERY while picking, and EDITOR once a picture is shown. Only changeState writes it.
     */
    private int currentState = INITIAL;
    private static final int INITIAL = 0;
    private static final int CAMERA_GALLERY = 1;
    private static final int GALLERY = 2;
    private static final int EDITOR = 3;

    /**
     * Clears every overlay added in the editor, then returns to whichever picker mode was last
     * active.
     */
    private void backToPicker() {
        if (mPhotoEditor != null)
            mPhotoEditor.clearAllViews();

        // changeState hides imgCapture only in gallery-only mode, for example after the camera
        // permission is refused. A visible button therefore means the camera picker should come
        // back.
        if (findViewById(R.id.imgCapture).getVisibility() != View.INVISIBLE) {
            changeState(CAMERA_GALLERY);
        } else {
            changeState(GALLERY);
        }
    }

    /**
     * Plays the shutter sound and then captures a frame; the captured bitmap goes straight into
     * the editor.
     */
    private void captureImage() {
        try {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The sound plays only in normal ringer mode, so silent and vibrate modes stay quiet.
            // The player is created lazily once and released in onDestroy.
            if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (mShutterSound == null)
                    mShutterSound = new MediaActionSound();
                mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }

        // A failure while playing the sound is only logged and does not stop the capture.
        cameraView.captureImage(new CameraKitEventCallback() {
            @Override
            public void callback(CameraKitEvent event) {
                // Passes no Uri, so changeState takes its loadPic branch rather than the Glide
                // branch.
                changeState(EDITOR, ((CameraKitImage) event).getBitmap(), null);
            }
        });
    }

    /**
     * Shorthand for transitions that carry no image, such as switching between the picker modes.
     */
    private void changeState(int newState) {
        changeState(newState, null, null);
    }

    /**
     * Looks up the views and builds the editor and the three bottom sheets. The listeners wired
     * later in onCreate depend on these fields, so this must run first.
     */
    private void init() {
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mTxtCurrentTool = findViewById(R.id.txtCurrentTool);
        ImageView trash = findViewById(R.id.trash);
        // The trash view is handed to the editor together with the tool_plane controller pane.
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView, trash)
                .setPinchTextScalable(true)
                .setControllerPane(findViewById(R.id.tool_plane))
                .build();
        mBottomSheetFragmentProperties = new BottomSheetFragment_Properties();
        mBottomSheetFragmentEmoji = new BottomSheetFragment_Emoji();
        mBottomSheetFragmentSticker = new BottomSheetFragment_Sticker();

        cameraView = findViewById(R.id.camera);
    }

    private void initBottomSheetsAndOthers() {
        // A chosen emoji is added to the canvas and the tool label shows the emoji tool.
        mBottomSheetFragmentEmoji.setEmojiListener(new BottomSheetFragment_Emoji.OnEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                mPhotoEditor.addEmoji(emoji);
                mTxtCurrentTool.setText(R.string.label_emoji);
            }
        });

        // Each brush property change is applied to the editor at once and switches the label back
        // to the brush tool.
        mBottomSheetFragmentProperties.setPropertiesChangeListener(new BottomSheetFragment_Properties.PropertiesChangeListener() {
            @Override
            public void onOpacityChanged(int opacity) {
                mPhotoEditor.setOpacity(opacity);
                mTxtCurrentTool.setText(R.string.label_brush);
            }

            @Override
            public void onSizeChanged(int size) {
                mPhotoEditor.setBrushSize(size);
                mTxtCurrentTool.setText(R.string.label_brush);
            }

            @Override
            public void onColorSelected(int color) {
                mPhotoEditor.setBrushColor(color);
                mTxtCurrentTool.setText(R.string.label_brush);
            }
        });

        // Of the editor callbacks, only the text-edit one does anything; it reopens the text
        // dialog for an item already on the canvas.
        mPhotoEditor.setOnPhotoEditorListener(new OnPhotoEditorListener() {
            @Override
            public void onEditTextChangeListener(View view, String inputText, int textColor, int bgColor, boolean removePrev) {
                final ViewTag viewInfo = (ViewTag) view.getTag();
                // Opens the text dialog prefilled with the current text and the view's tag, so the
                // user edits rather than recreates.
                DialogFragment_TextEditor textEditorDialogFragment = DialogFragment_TextEditor.show(Ac_Create_Story.this, inputText, viewInfo);
                textEditorDialogFragment.setOnTextEditorListener(new DialogFragment_TextEditor.TextEditorListener() {
                    @Override
                    public void onTextSubmitted(boolean addedView, String inputText, int colorCode, int bgColor, String styleName) {
                        // Rebuilds the tag from the old one, keeping its view type, value and tag
                        // object. It takes the new color, background flag and style name from the
                        // dialog.
                        view.setTag(new ViewTag.Builder().setViewType(viewInfo.getViewType()).setValue(viewInfo.getValue())
                                .setTagObject(viewInfo.getTagObject()).setFontSize(bgColor).setColor(colorCode)
                                .setHasBackground(addedView).setExtra(styleName).build());

                        // viewInfo.getValue() must hold a decimal integer string, because
                        // Integer.parseInt throws on anything else.
                        mPhotoEditor.editText(addedView, view, inputText, colorCode, bgColor, Integer.parseInt(viewInfo.getValue()));
                        mTxtCurrentTool.setText(R.string.label_text);
                    }
                });
            }

            @Override
            public void onStopViewChangeListener(ViewType viewType) {

            }

            @Override
            public void onStartViewChangeListener(ViewType viewType) {

            }

            @Override
            public void onRemoveViewListener(int numberOfAddedViews) {

            }

            @Override
            public void onAddViewListener(ViewType viewType, int itemCount) {

            }
        });

        // Camera options are set once here; the view itself is only started by onResume or
        // changeState.
        cameraView.setPermissions(2);
        cameraView.setFocus(3);
        cameraView.setFlash(2);
        cameraView.setMethod(1);
        cameraView.setCropOutput(false);
    }

    /**
     * Wires every toolbar button. Most tools have both an icon and a text label that share one
     * listener.
     */
    private void initViews() {
        View.OnClickListener emojiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves brush mode before opening the sheet. The isAdded check matters because
                // showing a fragment that is already added throws in FragmentManager.
                mPhotoEditor.setBrushDrawingMode(false);
                if (!mBottomSheetFragmentEmoji.isAdded()) {
                    mBottomSheetFragmentEmoji.show(getSupportFragmentManager(), mBottomSheetFragmentEmoji.getTag());
                }
            }
        };
        findViewById(R.id.imgEmoji).setOnClickListener(emojiClickListener);
        findViewById(R.id.tvEmoji).setOnClickListener(emojiClickListener);

        View.OnClickListener stickerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.setBrushDrawingMode(false);

                if (!mBottomSheetFragmentSticker.isAdded())
                    mBottomSheetFragmentSticker.show(getSupportFragmentManager(), mBottomSheetFragmentSticker.getTag());
            }
        };
        findViewById(R.id.imgSticker).setOnClickListener(stickerClickListener);
        findViewById(R.id.tvSticker).setOnClickListener(stickerClickListener);


        View.OnClickListener brushClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the brush turns drawing on. initToWhite runs only when the sheet is
                // newly shown, so reopening it does not reset the chosen color.
                mPhotoEditor.setBrushDrawingMode(true);
                mTxtCurrentTool.setText(R.string.label_brush);
                if (!mBottomSheetFragmentProperties.isAdded()) {
                    mBottomSheetFragmentProperties.show(getSupportFragmentManager(), mBottomSheetFragmentProperties.getTag());
                    mBottomSheetFragmentProperties.initToWhite();
                }
            }
        };
        findViewById(R.id.imgPencil).setOnClickListener(brushClickListener);
        findViewById(R.id.tvBrush).setOnClickListener(brushClickListener);

        View.OnClickListener textClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.setBrushDrawingMode(false);
                // Unlike the edit path above, this dialog starts empty, and the submitted text
                // becomes a new item.
                DialogFragment_TextEditor textEditorDialogFragment = DialogFragment_TextEditor.show(Ac_Create_Story.this);
                textEditorDialogFragment.setOnTextEditorListener(new DialogFragment_TextEditor.TextEditorListener() {
                    @Override
                    public void onTextSubmitted(boolean addedView, String inputText, int colorCode, int bgColor, String styleName) {
                        mPhotoEditor.addText(addedView, inputText, colorCode, bgColor);
                        mTxtCurrentTool.setText(R.string.label_text);
                    }
                });
            }
        };
        findViewById(R.id.imgText).setOnClickListener(textClickListener);
        findViewById(R.id.tvText).setOnClickListener(textClickListener);

        View.OnClickListener eraserClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.brushEraser();
                mTxtCurrentTool.setText(R.string.label_eraser);
            }
        };
        findViewById(R.id.btnEraser).setOnClickListener(eraserClickListener);
        findViewById(R.id.tvEraser).setOnClickListener(eraserClickListener);

        findViewById(R.id.imgUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.undo();
            }
        });

        findViewById(R.id.imgRedo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.redo();
            }
        });

        findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoEditor.setBrushDrawingMode(false);
                // pickFromGallery runs at once only when Permissions.checkImagePermission returns true. Otherwise a grant
                // reported under MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY calls it later.
                if (Permissions.checkImagePermission(Ac_Create_Story.this, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY)) {
                    pickFromGallery();
                }
            }
        });

        findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 13 (TIRAMISU), saving needs WRITE_EXTERNAL_STORAGE. From 13 on it
                // saves directly. A grant under MY_PERMISSIONS_REQUEST_FOR_SAVE_IMAGE reruns
                // saveImage.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(Ac_Create_Story.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_SAVE_IMAGE);
                } else {
                    saveImage();
                }
            }
        });

        findViewById(R.id.imgRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap turns the shown source by a further 90 degrees, so four taps return
                    // it to its first orientation. Any failure, such as a source drawable that is
                    // not a BitmapDrawable, is logged and leaves the image unchanged.
                    ImageView img = mPhotoEditorView.getSource();
                    Bitmap preBitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();

                    Bitmap bmp = rotateBitmap(preBitmap, 90);
                    img.setImageBitmap(bmp);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }
        });

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any state other than INITIAL, leaving asks for confirmation first, because
                // work may be lost.
                if (currentState != INITIAL) {
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    showCloseAlertDialog(clickListener);
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.imgCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored without camera permission. This handler never asks for the
                // permission; onResume does.
                if (ContextCompat.checkSelfPermission(Ac_Create_Story.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    captureImage();
            }
        });

        findViewById(R.id.imgToggleFace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches between the front and back cameras and spins the button from 180 to 0
                // degrees over one second, but only with camera permission.
                if (ContextCompat.checkSelfPermission(Ac_Create_Story.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraView.toggleFacing();//toggle camera face
                    View view = findViewById(R.id.imgToggleFace);
                    RotateAnimation rotateAnimation = new RotateAnimation(180, 0, view.getPivotX(), view.getPivotY());
                    rotateAnimation.setDuration(1000);
                    view.startAnimation(rotateAnimation);
                }

            }
        });

        findViewById(R.id.ll_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload starts only after the user confirms in the send dialog.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadStory();
                    }
                };

                showSendStoryAlertDialog(clickListener);
            }
        });

        mPhotoEditorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Used for pictures that have no Uri, such as camera captures. It sets the source, fits the
     * brush layer to it, and colors the background from the bitmap's palette.
     */
    private void loadPic(Bitmap bitmap) {
        mPhotoEditorView.getSource().setImageBitmap(bitmap);
        mPhotoEditorView.fitBrushToSource();
        mPhotoEditorView.setBackgroundColorWithPalette(bitmap);
    }

    /**
     * Offers two ways to pick a picture. Both end in showImage, which decodes the picture and
     * moves to EDITOR.
     */
    private void pickFromGallery() {
        OptionListener listener = new OptionListener() {

            @Override
            public void onOption1() {
                // Option one opens an in-app bottom picker, which has no camera or gallery tiles
                // and no title.
                TedBottomPicker.Builder tedBottomPicker = new TedBottomPicker.Builder(Ac_Create_Story.this).setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {

                    @Override
                    public void onImageSelected(Uri uri) {
                        showImage(uri, Ac_Create_Story.this);
                    }
                }).setPreviewMaxCount(-1).showCameraTile(false).showGalleryTile(false).showTitle(false).setPeekHeight(1200);

                tedBottomPicker.create().show(getSupportFragmentManager());
            }

            @Override
            public void onOption2() {
                // Option two hands the choice to the system content chooser for any image type.
                // The result arrives in onActivityResult under REQUEST_PICK_GALLERY_2.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_PICK_GALLERY_2);
            }
        };

        Dialog dialog = new ChooseDialog(this, "انتخاب تصویر با روش اول",
                "انتخاب تصویر با روش دوم", listener);
        // The dialog is shown only when it has a window, which is needed to make its background
        // transparent.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Saves the edited image as a JPEG at quality 100 in the public Pictures folder, under the
     * QuabeMex_Stories subfolder. Every exit path hides the loading dialog: both callbacks
     * and the outer catch.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        try {
            showLoading("در حال ذخیره ...");


            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                    File.separator + "QuabeMex_Stories";
            File dir = new File(path);
            // Creates the folder when it is absent. mkdirs returns false when the folder already
            // exists, and the result is not checked.
            dir.mkdirs();


            String outName;
            try {
                // Locale.US keeps the digits ASCII on any device locale. The pattern gives a
                // 15-character stamp, so names look like yyyyMMdd_HHmmss.jpg.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                Date date = new Date();
                String timeStamp = sdf.format(date);


                outName = timeStamp + ".jpg";
            } catch (Exception e) {
                Logger.logSilently(e);
                // If formatting throws, the fixed name 1.jpg is used; a later save with that name
                // targets the same path.
                outName = "1.jpg";
            }


            String file = path + File.separator + outName;


            // Keeps the overlays on screen after saving, so the user can go on editing or upload
            // the same composition.
            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(false)
                    .setProcessBitmapEnabled(false)
                    .build();
            mPhotoEditor.saveAsFile(file, saveSettings, Bitmap.CompressFormat.JPEG, 100, new PhotoEditor.OnSaveListener() {
                @Override
                public void onFailure(Exception exception) {
                    hideLoading();

                    showSnackbar("مشکلی در ذخیره تصویر پیش آمد.");
                }

                @Override
                public void onSuccess(String imagePath) {
                    hideLoading();

                    showSnackbar("تصویر ذخیره شد.");
                }
            });
        } catch (Exception e) {
            Logger.recordException(e);
            showSnackbar("مشکلی در ذخیره تصویر پیش آمد.");
            hideLoading();
        }
    }

    /**
     * Asks for confirmation before closing. The negative button only cancels, and the positive one
     * runs the caller's listener.
     */
    private void showCloseAlertDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setMessage("آیا مطمئن هستید؟");
        builder.setPositiveButton("بله", listener);
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Warns that going back drops the edits; the positive button runs the caller's listener.
     */
    private void showDiscardAlertDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("بازگشت");
        builder.setMessage("آیا از بازگشت مطمئن هستید؟ در صورت تایید تغییرات ذخیره نخواهند شد.");
        builder.setPositiveButton("بله", listener);
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Static and given the activity, because it is called both from an anonymous picker listener
     * and from onActivityResult.
     */
    private static void showImage(Uri lastImageSelectedUri, Ac_Create_Story activity) {
        new AsyncTask<Void, Void, String>() {

            Bitmap bitmap;

            @Override
            protected String doInBackground(Void... urls) {
                try {
                    // Decodes the full bitmap off the UI thread. changeState posts its work back
                    // to the UI thread, so calling it here is allowed, and the Uri sends it down
                    // the Glide branch.
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), lastImageSelectedUri);
                    activity.changeState(EDITOR, bitmap, lastImageSelectedUri);
                } catch (Exception e) {
                    // On a decode failure the error is logged and the state stays where it was.
                    Logger.recordException(e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
    }

    /**
     * Confirms the upload; the positive button runs uploadStory.
     */
    private void showSendStoryAlertDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("ارسال استوری");
        builder.setMessage("آیا از ارسال استوری مطمئن هستید؟");
        builder.setPositiveButton("بله", listener);
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }


    @SuppressLint("MissingPermission")
    private void uploadStory() {
        try {
            showLoading("در حال آپلود استوری");

            SaveSettings saveSettings = new SaveSettings.Builder()
                    .setClearViewsEnabled(false)
                    .setProcessBitmapEnabled(false)
                    .build();

            // The on-screen items are captured as JSON before saving. They travel with the image
            // through UploadStoryCallback into StoryUploadTask.
            final JSONObject views = mPhotoEditor.getClickablesAndOnScreenItems();

            // Uses a fixed name in the app cache, so each upload overwrites the previous temporary
            // image.
            File tempFile = new File(getCacheDir(), "SampleStoryImage.jpg");
            String path = tempFile.getAbsolutePath();

            mPhotoEditor.saveAsFile(path, saveSettings, Bitmap.CompressFormat.JPEG, 100, new UploadStoryCallback(this, views));
        } catch (Exception e) {
            Logger.recordException(e);
            hideLoading();

            showSnackbar("مشکلی در ارسال استوری پیش آمد.");
        }

    }

    /**
     * Null-safe, so error paths may call it even if showLoading never ran.
     */
    void hideLoading() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * requestWindowFeature must run before setContentView, so onCreate calls this first.
     */
    public void makeFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results and other request codes are ignored. Any exception while parsing is
        // logged.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQUEST_CODE_PICK_LOCATION) {
                    // The extra holds a Place as JSON. A null string or a null parse result adds
                    // nothing.
                    String result = data.getStringExtra("extras_pick_location");

                    if (result != null) {
                        Type type = new com.google.gson.reflect.TypeToken<Place>() {
                        }.getType();

                        Place place = new Gson().fromJson(result, type);

                        if (place != null) {
                            // Removes the previous location item first, so the canvas never holds
                            // more than one.
                            mPhotoEditor.deleteOldLocation();

                            // The place is stored as text with its title shown, and the full Place
                            // is serialized again as JSON so the item keeps every field.
                            mPhotoEditor.addText(false, null, place.title, android.graphics.Color.parseColor("#cf306e"), Gravity.CENTER, 5, new Gson().toJson(place));
                        }
                    }
                } else if (requestCode == REQUEST_PICK_GALLERY_2) {
                    // A successful result without a Uri shows an error toast rather than changing
                    // state.
                    Uri uri = data.getData();
                    if (uri != null) {
                        showImage(uri, this);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "مشکلی در انتخاب عکس پیش آمد", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    /**
     * In EDITOR, a discard confirmation comes first when getAddedViewsSize() is positive. Otherwise back returns
     * straight to the picker. Any exception falls back to the default back behavior, so back is
     * never stuck.
     */
    @Override
    public void onBackPressed() {
        try {
            if (currentState == EDITOR && mPhotoEditor != null && mPhotoEditor.getAddedViewsSize() > 0) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToPicker();
                    }
                };
                showDiscardAlertDialog(clickListener);
            } else if (currentState == EDITOR) {
                backToPicker();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Logger.recordException(e);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        makeFullScreen();
        setContentView(R.layout.story_create_a_create);

        init();

        initBottomSheetsAndOthers();

        initViews();
    }

    @Override
    protected void onDestroy() {
        if (mShutterSound != null) {
            mShutterSound.release();
            mShutterSound = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            cameraView.stop();
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Empty results, as when a request is interrupted, are treated like an unknown code:
            // default handling plus an alert.
            if (grantResults.length > 0) {
                if (requestCode == MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromGallery();
                    }
                } else if (requestCode == MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA_INITIAL) {
                    // Deciding the initial camera permission fixes the picker mode. A refusal
                    // gives gallery-only mode with the capture buttons hidden.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        changeState(CAMERA_GALLERY);
                    } else {
                        changeState(GALLERY);
                    }
                } else if (requestCode == MY_PERMISSIONS_REQUEST_FOR_SAVE_IMAGE) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        saveImage();
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    Alerts.show(getApplicationContext(), "برای آپلود عکس باید اجازه دهید");
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                Alerts.show(getApplicationContext(), "برای آپلود عکس باید اجازه دهید");
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (currentState == INITIAL) {
                if (ContextCompat.checkSelfPermission(Ac_Create_Story.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_read_storage_rationale),
                            MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA_INITIAL);
                } else {
                    changeState(CAMERA_GALLERY);
                }
            } else if (currentState == CAMERA_GALLERY) {
                cameraView.start();
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * When Android says a rationale should be shown, a dialog explains it first and OK makes the
     * real request. Otherwise the request goes out at once.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(Ac_Create_Story.this, new String[]{permission}, requestCode);
                }
            };
            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the rationale for the initial camera request still moves the
                    // screen out of INITIAL, into gallery-only mode. For other codes nothing
                    // happens.
                    if (requestCode == MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA_INITIAL)
                        changeState(GALLERY);
                }
            };
            showAlertDialog(
                    getString(R.string.permission_title_rationale),
                    rationale,
                    ok,
                    getString(R.string.label_ok),
                    cancel,
                    getString(R.string.label_cancel)
            );
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Returns a new bitmap and leaves the original untouched.
     */
    public Bitmap rotateBitmap(Bitmap original, float degrees) {
        int w = original.getWidth();
        int h = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        // Bitmap.createBitmap with a rotation matrix sizes its output to the rotated bounds, so a
        // 1080x1920 source turned by 90 degrees gives 1920x1080. true enables filtering.
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, w, h, matrix, true);

        return rotatedBitmap;
    }

    /**
     * A generic two-button dialog; the listeners may be null, and a null listener just dismisses
     * the dialog.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener postivieOnCLickListener,
                                   @NonNull String postiveText, @Nullable DialogInterface.OnClickListener negativeOnCLickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(postiveText, postivieOnCLickListener);
        builder.setNegativeButton(negativeText, negativeOnCLickListener);
        builder.show();
    }

    void showLoading(@NonNull String message) {
        // Builds a new dialog on every call. It cannot be cancelled, so only hideLoading or the
        // upload task can close it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    void showSnackbar(@NonNull String message) {
        // Prefers a Snackbar on the content view and falls back to a Toast if that view is
        // missing.
        View container = findViewById(android.R.id.content);
        if (container != null) {
            Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(Ac_Create_Story.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to the UI thread so that background callers such as showImage can use it. It acts on
     * the pair of old and new state, then records newState. If an exception is thrown, the state
     * is left unchanged.
     */
    private void changeState(final int newState, final Bitmap image, final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (currentState) {
                        case INITIAL:
                            // From INITIAL, only the move to gallery-only mode changes any views,
                            // by hiding the capture and flip buttons.
                            if (newState == GALLERY) {
                                findViewById(R.id.imgCapture).setVisibility(View.INVISIBLE);
                                findViewById(R.id.imgToggleFace).setVisibility(View.INVISIBLE);
                            }
                            break;
                        case CAMERA_GALLERY:
                            // With a Uri, Glide loads the picture into the source view and
                            // fitBrushToSource runs once it is ready. The decoded bitmap is still
                            // used for the palette background.
                            if (newState == EDITOR) {
                                // With a Uri, Glide loads the picture into the source view and fitBrushToSource()
                                // runs once it is ready. The decoded bitmap is still used for the
                                // palette background.
                                if (uri != null && image != null) {

                                    // The Glide branch changes views only while
                                    // Helper.isActivityPresent returns true. currentState still
                                    // becomes EDITOR either way.
                                    if (Helper.isActivityPresent(Ac_Create_Story.this)) {

                                        Glide.with(Ac_Create_Story.this)
                                                .load(uri)
                                                .listener(
                                                        new RequestListener<Drawable>() {
                                                            @Override
                                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                mPhotoEditorView.fitBrushToSource();
                                                                return false;
                                                            }
                                                        })
                                                .into(mPhotoEditorView.getSource());

                                        mPhotoEditorView.setBackgroundColorWithPalette(image);

                                        findViewById(R.id.picker_container).setVisibility(View.GONE);
                                        findViewById(R.id.editor_container).setVisibility(View.VISIBLE);
                                    }
                                } else if (image != null) {

                                    loadPic(image);
                                    findViewById(R.id.picker_container).setVisibility(View.GONE);
                                    findViewById(R.id.editor_container).setVisibility(View.VISIBLE);

                                }
                            } else if (newState == GALLERY) {
                                findViewById(R.id.imgCapture).setVisibility(View.INVISIBLE);
                                findViewById(R.id.imgToggleFace).setVisibility(View.INVISIBLE);
                            }

                            break;

                        case GALLERY:
                            if (newState == EDITOR) {
                                // Same loading logic as the CAMERA_GALLERY case, for pictures
                                // picked in gallery-only mode.
                                if (uri != null && image != null) {

                                    if (Helper.isActivityPresent(Ac_Create_Story.this)) {
                                        Glide.with(Ac_Create_Story.this)
                                                .load(uri)
                                                .listener(
                                                        new RequestListener<Drawable>() {
                                                            @Override
                                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                mPhotoEditorView.fitBrushToSource();
                                                                return false;
                                                            }
                                                        })
                                                .into(mPhotoEditorView.getSource());

                                        mPhotoEditorView.setBackgroundColorWithPalette(image);

                                        findViewById(R.id.picker_container).setVisibility(View.GONE);
                                        findViewById(R.id.editor_container).setVisibility(View.VISIBLE);
                                    }
                                } else if (image != null) {
                                    loadPic(image);
                                    findViewById(R.id.picker_container).setVisibility(View.GONE);
                                    findViewById(R.id.editor_container).setVisibility(View.VISIBLE);

                                }
                            } else if (newState == CAMERA_GALLERY) {
                                // Going back to camera mode shows the capture and flip buttons
                                // again.
                                findViewById(R.id.imgCapture).setVisibility(View.VISIBLE);
                                findViewById(R.id.imgToggleFace).setVisibility(View.VISIBLE);
                            }

                            break;
                        case EDITOR:
                            // Leaving the editor shows the picker again. Any camera restart is
                            // left to the check after the switch.
                            if (newState != EDITOR) {
                                findViewById(R.id.picker_container).setVisibility(View.VISIBLE);
                                findViewById(R.id.editor_container).setVisibility(View.GONE);
                            }

                            break;
                    }


                    // Any move into CAMERA_GALLERY starts the camera, whatever the previous state
                    // was.
                    if (newState == CAMERA_GALLERY) {
                        cameraView.start();
                    }

                    currentState = newState;
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }
        });
    }
}
