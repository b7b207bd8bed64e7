/*
 * Lets the user pick a profile picture from the gallery (request 1) or camera (request 2), preview
 * it, upload it, or delete the current one. onActivityResult resolves a file path, decodes a
 * downscaled bitmap into picView and keeps it in bitmap, which upload requires. Upload and delete
 * both run PictureTask on the thread pool; a server code of 200 ends the screen with RESULT_OK.
 * photoUri is saved with the instance state, since the camera's result can reach a recreated
 * activity.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.tapsell.plus.Alerts;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Ac_UserPi extends Activity {

    /**
     * Preview of the picked picture; when online it first shows the current profile picture.
     */
    CIMG3 picView;
    /**
     * The picture to upload: null until a pick decodes, and reset to null when no file path is
     * found.
     */
    Bitmap bitmap;
    /**
     * Media-store entry the camera writes into; set by CameraClickListener and read for request 2.
     */
    Uri photoUri;
    /**
     * Created by PictureTask before the request and dismissed when it ends.
     */
    ProgressDialog progressDialog = null;

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_upload_user_pic);
        if (savedInstanceState != null) {
            // Without restoring it, a camera result arriving after recreation would find photoUri
            // null and be ignored.
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void setupViews() {
        Typeface appTypeFace = AppUtils.getFontTypeFace(getApplicationContext());

        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(appTypeFace);

        TextView delbtn = findViewById(R.id.profile_btn_delpic);
        delbtn.setTypeface(appTypeFace);

        TextView tvImgTitle = findViewById(R.id.profile_tv_underimg);
        tvImgTitle.setTypeface(appTypeFace);

        Button sendWithGalleryButton = findViewById(R.id.profile_btn_sendwithgallery);
        sendWithGalleryButton.setTypeface(appTypeFace);

        Button sendWithCameraButton = findViewById(R.id.profile_btn_sendwithcamera);
        sendWithCameraButton.setTypeface(appTypeFace);

        Button uploadPicButton = findViewById(R.id.profile_btn_uploadpic);
        uploadPicButton.setTypeface(appTypeFace);

        picView = findViewById(R.id.profile_img_pic_);
        if (NetUtil.isConnected(getApplicationContext())) {
            ImageLoader.LoadMyProfileImage(this, picView);
        }

        View backButton = findViewById(R.id.rel_acbar_back);
        backButton.setOnClickListener(new BackClickListener2(this));
        sendWithGalleryButton.setOnClickListener(new GalleryClickListener(this));
        sendWithCameraButton.setOnClickListener(new CameraClickListener(this));
        uploadPicButton.setOnClickListener(new UploadClickListener(this));

        // The delete button is hidden offline; its listener is attached either way.
        if (!NetUtil.isConnected(getApplicationContext())) {
            findViewById(R.id.profile_btn_delpic).setVisibility(View.GONE);
        } else {
            findViewById(R.id.profile_btn_delpic).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.profile_btn_delpic).setOnClickListener(new DeleteClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri sourceUri = null;
        // Codes match the listeners: 1 from the gallery, 2 from the camera. A cancelled result
        // leaves sourceUri null, so the current bitmap is kept.
        switch (requestCode) {
            // picked from the gallery
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    sourceUri = data.getData();
                }
                break;

            // taken with the camera
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    sourceUri = photoUri;
                }
                break;
        }
        if (sourceUri != null) {
            try {
                // The uri's own path is the fallback when the media store gives no file path.
                String uriString = sourceUri.getPath();

                String realPath = getRealPath(sourceUri);
                if (realPath != null) {
                    uriString = realPath;
                } else {
                    if (uriString == null) {
                        Toast.makeText(getApplicationContext(), "Unknown path", 1).show();
                        Log.e("Bitmap", "Unknown path");
                        uriString = null;
                    }
                }

                if (uriString != null) {
                    loadScaledBitmap(uriString);
                } else {
                    // Clearing bitmap makes the upload button refuse until a new pick decodes.
                    bitmap = null;
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Internal error", 1).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Asks the media store for the DATA column of the uri and returns its first row; a null cursor
     * gives null.
     */
    public String getRealPath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }

    public void loadScaledBitmap(String Path) {


        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first decode reads only the image bounds, without pixel data.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Path, o);
        int bw = o.outWidth;
        int bh = o.outHeight;
        int k = 1;
        // power-of-two sample size that keeps both sides below 1024
        while (bw >= 1024 || bh >= 1024) {
            bw /= 2;
            bh /= 2;
            k *= 2;
        }

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inSampleSize = k;
        bitmap = BitmapFactory.decodeFile(Path, ops);

        // The decoded bitmap goes through ImageOrientationFixer with its path, and that result is
        // what is shown and uploaded.
        bitmap = ImageOrientationFixer.fixOrientation(Path, bitmap);

        picView.setImageBitmap(bitmap);
    }

    static class BackClickListener2 implements View.OnClickListener {
        final Ac_UserPi activity;

        BackClickListener2(Ac_UserPi activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    }

    /** Picks a picture from the gallery: request 1. */
    static class GalleryClickListener implements View.OnClickListener {
        final Ac_UserPi activity;

        GalleryClickListener(Ac_UserPi activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The picker returns the chosen image's uri in the result intent's data.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    /**
     * Takes a picture with the camera: request 2. The camera writes it to a new media-store entry,
     * whose uri photoUri keeps for onActivityResult.
     */
    static class CameraClickListener implements View.OnClickListener {
        final Ac_UserPi activity;

        CameraClickListener(Ac_UserPi activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
            // The entry exists before the camera starts, so the result is read from photoUri
            // rather than from the returned intent.
            activity.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
            activity.startActivityForResult(intent, 2);
        }
    }

    /** Sends the picked picture as the user's profile picture. */
    static class UploadClickListener implements View.OnClickListener {
        final Ac_UserPi activity;

        UploadClickListener(Ac_UserPi activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (activity.bitmap == null) {
                Toast.makeText(activity, "ابتدا تصویری انتخاب کنید", Toast.LENGTH_LONG).show();
            } else if (NetworkUtils.ensureConnected(activity)) {
                new PictureTask(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /** Removes the user's profile picture. */
    static class DeleteClickListener implements View.OnClickListener {
        final Ac_UserPi activity;

        DeleteClickListener(Ac_UserPi activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (NetworkUtils.ensureConnected(activity))
                new PictureTask(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uploads the picked picture, or removes the picture, and shows the server's message. On
     * success the screen returns RESULT_OK and closes.
     */
    static class PictureTask extends AsyncTask<Void, Void, JSONObject> {
        final Ac_UserPi activity;
        /**
         * True for delete, false for upload.
         */
        final boolean remove;

        PictureTask(Ac_UserPi activity, boolean remove) {
            this.activity = activity;
            this.remove = remove;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the screen cannot be used until the task ends.
            activity.progressDialog = ProgressDialog.show(activity, null, "لطفا صبر کنید ...", true, false);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                if (remove)
                    return HttpHelper.postForJson("https://api.app-backend.example/v1/user/remove-pic", new HashMap(), activity);
                // The same cache file is overwritten on each upload, holding the bitmap as JPEG at
                // quality 90.
                File file = new File(activity.getCacheDir(), "user_pic.jpg");
                FileOutputStream out = new FileOutputStream(file);
                activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return HttpHelper.uploadFile("https://api.app-backend.example/v1/user/change-pic", activity, null, "image", file, "image/*");
            } catch (Exception e) {
                Logger.recordException(e);
                // A null result makes onPostExecute fail on json, which falls to its catch and
                // shows Alerts.showError.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            activity.progressDialog.dismiss();
            try {
                // The server's message is shown for every code; only 200 closes the screen.
                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();
                if (json.getInt("code") == 200) {
                    if (!remove)
                        UserSession.setPicUrl(activity, json.getString("pic_url"));
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
            } catch (Exception e) {
                Alerts.showError(activity);
            }
        }
    }
}
