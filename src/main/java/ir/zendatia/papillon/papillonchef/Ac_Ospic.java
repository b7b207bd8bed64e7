/*
 * Lets the user pick a picture for one recipe step from the gallery, or take one with the camera,
 * then previews a downsampled copy and uploads it with a caption. The extras give the recipe id, a
 * name under key "nme", the step number and the step text; without extras the screen backs out and
 * shows an error. Picking starts another activity for request 1 (gallery) or 2 (camera).
 * onActivityResult turns the returned uri into a file path and decodes it into bitmap through
 * setPreview. UploadClick sends that bitmap only once it is set.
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
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.tapsell.plus.Alerts;
import ir.tapsell.plus.NumberFormatter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Ac_Ospic extends Activity {
    TextView titleView;
    EditText messageEdit;
    Bitmap bitmap;
    private ImageView preview;
    String id, name;
    int stepNum;
    String stepText;
    Uri pickedUri;

    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_otpic_send);
        // pickedUri is saved in onSaveInstanceState and restored here. If the activity is
        // recreated while the camera is open, request 2 still knows where the photo was written.
        if (savedInstanceState != null)
            pickedUri = savedInstanceState.getParcelable("pickedUri");

        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().getString("id");
            name = getIntent().getExtras().getString("nme");
            stepNum = getIntent().getExtras().getInt("stepNum");
            stepText = getIntent().getExtras().getString("stepText");
            setupViews();
        } else {
            onBackPressed();
            Alerts.showError(getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pickedUri", pickedUri);
    }

    private void setupViews() {
        Typeface typeface = AppUtils.getFontTypeFace(getApplicationContext());

        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(typeface);
        // The title shows the step number formatted by NumberFormatter.
        titleView.setText("ارسال تصویر مرحله " + NumberFormatter.format(stepNum));

        preview = findViewById(R.id.profile_img_pic);
        messageEdit = findViewById(R.id.otpic_send_et);
        messageEdit.setTypeface(typeface);
        TextView tv = findViewById(R.id.tv_exp);
        tv.setTypeface(typeface);
        // stepText is added on its own line after the fixed notice.
        tv.setText("از مراحل تهیه عکس بگیرید و برای ما ارسال کنید تا با نام خودتون در برنامه نمایش داده بشه\nتصاویر پس از تایید نمایش داده می شوند از ارسال تصاویر تکراری پرهیز کنید\n" + stepText);

        /// back button set
        findViewById(R.id.rel_acbar_back).setOnClickListener(new PicBackClick(Ac_Ospic.this));

        Button btn_pickFromGallery = findViewById(R.id.profile_btn_sendwithgallery);
        btn_pickFromGallery.setTypeface(typeface);
        btn_pickFromGallery.setOnClickListener(new GalleryPickClick(Ac_Ospic.this));

        Button btn_pickFromCamera = findViewById(R.id.profile_btn_sendwithcamera);
        btn_pickFromCamera.setTypeface(typeface);
        btn_pickFromCamera.setOnClickListener(new CameraPickClick(Ac_Ospic.this));

        Button btn_uploadPic = findViewById(R.id.profile_btn_uploadpic);
        btn_uploadPic.setTypeface(typeface);
        btn_uploadPic.setOnClickListener(new UploadClick(Ac_Ospic.this));

        tv = findViewById(R.id.tv_sendotpiclaw);
        tv.setTypeface(typeface);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText("پیش از ارسال قوانین و نکات ارسال عکس را مطالعه کنید", TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) tv.getText();
        // The span covers characters 13 through 25 of the notice, because 26 is exclusive. The
        // LinkMovementMethod set above is what lets it receive taps. Changing the notice text
        // means moving these offsets.
        spans.setSpan(new LawLinkSpan(this), 13, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Uri selectedImage = null;
        // Gallery results carry the uri in the returned intent. The camera was given EXTRA_OUTPUT,
        // so its photo is found through pickedUri instead. Any other request code, or a result
        // other than RESULT_OK, leaves selectedImage null and nothing changes.
        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    selectedImage = imageReturnedIntent.getData();
                }
                break;
            case 2:
                if(resultCode == RESULT_OK){
                    selectedImage = pickedUri;
                }
                break;
        }

        if (selectedImage != null) {
            try {
                // The media-store DATA column is tried first and the uri's own path second. When
                // both are null the user is told and the bitmap is cleared.
                String uriString = selectedImage.getPath();
                String pic_path = resolvePath(selectedImage);
                if (pic_path == null) {
                    if (uriString != null)
                        pic_path = uriString;
                    else {
                        Toast.makeText(getApplicationContext(), "مشکلی پیش امده لطفا تصویر دیگری را انتخاب کنید", Toast.LENGTH_LONG).show();
                        Log.e("Bitmap", "Unknown path");
                        pic_path = null;
                    }
                }
                if (pic_path != null) {
                    setPreview(pic_path);
                } else {
                    // Clearing bitmap makes the upload button refuse to send instead of sending an
                    // earlier picture.
                    bitmap = null;
                }
            } catch (Exception e) {
                bitmap = null;
                Toast.makeText(getApplicationContext(), "مشکلی پیش امده لطفا تصویر دیگری را انتخاب کنید", Toast.LENGTH_LONG).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }

        }
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor, no such
     * column or no row.
     */
    public String resolvePath(Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // managedQuery hands the cursor to the activity to manage, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // getColumnIndex returns -1 when the column is absent, and moveToFirst fails on an
            // empty result; either case leaves null.
            if (columnIndex >= 0 && cursor.moveToFirst())
                filePath = cursor.getString(columnIndex);
        }
        return filePath;
    }

    public void setPreview(String path) {
        final BitmapFactory.Options bfo = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        bfo.inJustDecodeBounds = true;
        int picWidth = 0;
        int picHeight = 0;
        BitmapFactory.decodeFile(path, bfo);
        picWidth = bfo.outWidth;
        picHeight = bfo.outHeight;
        int desW = 1024;
        int desH = 1024;
        int inSampleSize = 1;
        // The loop halves both sides until both fall below 1024, doubling the sample size each
        // time. For example, 4000x3000 becomes 2000x1500 and then 1000x750, giving inSampleSize 4.
        // A side of exactly 1024 still halves, and an unreadable file reports -1, so the sample
        // size stays 1.
        while (picWidth >= desW || picHeight >= desH) {
            picWidth /= 2;
            picHeight /= 2;
            inSampleSize *= 2;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        bitmap = BitmapFactory.decodeFile(path, options);
        bitmap = ImageOrientationFixer.fixOrientation(path, bitmap);
        preview.setImageBitmap(bitmap);
    }

    static class PicBackClick implements View.OnClickListener {
        final Ac_Ospic activity;

        PicBackClick(Ac_Ospic activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    }

    /** Picks a picture from the gallery: request 1. */
    static class GalleryPickClick implements View.OnClickListener {
        final Ac_Ospic activity;

        GalleryPickClick(Ac_Ospic activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    /**
     * Takes a picture with the camera: request 2. The camera writes it to a new media-store entry,
     * whose uri pickedUri keeps for onActivityResult.
     */
    static class CameraPickClick implements View.OnClickListener {
        final Ac_Ospic activity;

        CameraPickClick(Ac_Ospic activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
            // insert creates an empty media-store entry and returns its uri, and the camera writes
            // the photo into it.
            activity.pickedUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.pickedUri);
            activity.startActivityForResult(intent, 2);
        }
    }

    /** Sends the previewed picture, once one is picked and the device is online. */
    static class UploadClick implements View.OnClickListener {
        final Ac_Ospic activity;

        UploadClick(Ac_Ospic activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // bitmap is null until setPreview has decoded a picture.
            if (activity.bitmap == null) {
                Toast.makeText(activity, "ابتدا تصویری انتخاب کنید", Toast.LENGTH_LONG).show();
            } else if (NetworkUtils.ensureConnected(activity)) {
                // The progress dialog shown in onPreExecute is modal and not cancelable, which
                // keeps further taps out while an upload runs.
                new UploadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Sends the picture as the one picture of the step: the food's hid and name, the step number
     * and the user's text as caption. The screen closes once the server accepts it.
     */
    static class UploadTask extends AsyncTask<Void, Void, JSONObject> {
        final Ac_Ospic activity;
        final String caption;

        UploadTask(Ac_Ospic activity) {
            this.activity = activity;
            // The caption is read here, on the UI thread, rather than in doInBackground, which
            // runs on a worker thread.
            caption = activity.messageEdit.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            activity.progressDialog = ProgressDialog.show(activity, null, "در حال ارسال ...", true, false);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The picture is re-encoded as JPEG at quality 90 into one fixed cache file, which
                // each upload overwrites.
                File file = new File(activity.getCacheDir(), "otpic_send.jpg");
                FileOutputStream out = new FileOutputStream(file);
                activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();

                HashMap<String, String> data = new HashMap<>();
                data.put("name", activity.name);
                data.put("caption", caption);
                data.put("recipe_hid", activity.id);
                data.put("recipe_step", String.valueOf(activity.stepNum));
                // One file is sent, under field "image0", hence the count "1".
                data.put("number_of_pics", "1");
                return HttpHelper.uploadFile("https://api.recipe-app.example/v1/pic/send-multi-pic", activity, data, "image0", file, "image/*");
            } catch (Exception e) {
                Logger.recordException(e);
                // A null result makes json.getString throw in onPostExecute, which lands in the
                // generic error alert.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            activity.progressDialog.dismiss();
            try {
                // The server's message is shown whatever the code; only code 200 closes the
                // screen.
                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();
                if (json.getInt("code") == 200)
                    activity.finish();
            } catch (Exception e) {
                Alerts.showError(activity);
            }
        }
    }

    /** The link to the rules of sending pictures. */
    static class LawLinkSpan extends ClickableSpan {
        final Activity activity;

        LawLinkSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.recipe-site.example/pub/terms/send_picture/")));
        }
    }
}
