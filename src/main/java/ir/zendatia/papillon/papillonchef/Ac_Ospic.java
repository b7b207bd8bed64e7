package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lets the user pick a photo for one recipe step, from the gallery or the camera, and previews it
 * before upload. Reads the extras "id", "nme", "stepNum" and "stepText".
 */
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

        // Without extras there is nothing to show, so the screen backs out and reports an error.
        // setupViews is skipped, so the views stay unset.
        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().getString("id");
            name = getIntent().getExtras().getString("nme");
            stepNum = getIntent().getExtras().getInt("stepNum");
            stepText = getIntent().getExtras().getString("stepText");
            setupViews();
        } else {
            onBackPressed();
            Ac_Splash.showError(getApplicationContext());
        }
    }

    private void setupViews() {
        Typeface typeface = AppUtils.getFontTypeFace(getApplicationContext());

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTypeface(typeface);
        titleView.setText("ارسال تصویر مرحله " + Ac_Splash.formatNumber(stepNum));

        preview = (ImageView) findViewById(R.id.profile_img_pic);
        messageEdit = (EditText)findViewById(R.id.otpic_send_et);
        messageEdit.setTypeface(typeface);
        TextView tv = (TextView) findViewById(R.id.tv_exp);
        tv.setTypeface(typeface);
        tv.setText("از مراحل تهیه عکس بگیرید و برای ما ارسال کنید تا با نام خودتون در برنامه نمایش داده بشه\nتصاویر پس از تایید نمایش داده می شوند از ارسال تصاویر تکراری پرهیز کنید\n" + stepText);

        /// back button set
        findViewById(R.id.rel_acbar_back).setOnClickListener(new PicBackClick(Ac_Ospic.this));

        Button btn_pickFromGallery = (Button)findViewById(R.id.profile_btn_sendwithgallery);
        btn_pickFromGallery.setTypeface(typeface);
        btn_pickFromGallery.setOnClickListener(new GalleryPickClick(Ac_Ospic.this));

        Button btn_pickFromCamera = (Button)findViewById(R.id.profile_btn_sendwithcamera);
        btn_pickFromCamera.setTypeface(typeface);
        btn_pickFromCamera.setOnClickListener(new CameraPickClick(Ac_Ospic.this));

        Button btn_uploadPic = (Button)findViewById(R.id.profile_btn_uploadpic);
        btn_uploadPic.setTypeface(typeface);
        btn_uploadPic.setOnClickListener(new UploadClick(Ac_Ospic.this));

        tv = (TextView) findViewById(R.id.tv_sendotpiclaw);
        tv.setTypeface(typeface);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText("پیش از ارسال قوانین و نکات ارسال عکس را مطالعه کنید", TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) tv.getText();
        // Makes characters 13 to 25 of the text clickable (end index 26 is exclusive). The indices
        // are tied to this exact string, so they must move if the text changes. The
        // LinkMovementMethod set above is what lets the span receive taps.
        spans.setSpan(new LawLinkSpan(this), 13, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Uri selectedImage = null;
        // Request 1 reads the URI from the returned intent, and request 2 reads pickedUri instead.
        // Any other code, or a result that is not OK, leaves selectedImage null, and nothing else
        // happens.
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
                String uriString = selectedImage.getPath();
                // Prefers the media-store file path and falls back to the URI's own path when the
                // query yields none.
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
                    // Cleared so bitmap never keeps an image from an earlier pick when this one
                    // could not be resolved.
                    bitmap = null;
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "مشکلی پیش امده لطفا تصویر دیگری را انتخاب کنید", Toast.LENGTH_LONG).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }

        }
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor.
     */
    public String resolvePath(Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        }
        return filePath;
    }

    public void setPreview(String path) {
        final BitmapFactory.Options bfo = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels.
        bfo.inJustDecodeBounds = true;
        int picWidth = 0;
        int picHeight = 0;
        BitmapFactory.decodeFile(path, bfo);
        picWidth = bfo.outWidth;
        picHeight = bfo.outHeight;
        int desW = 1024;
        int desH = 1024;
        int inSampleSize = 1;
        // Halves the size until both sides are under 1024. For example, 3000x2000 becomes
        // 1500x1000, then 750x500, giving inSampleSize 4. If the bounds decode fails, the sizes
        // are -1, the loop is skipped, and the sample size stays 1.
        while (picWidth >= desW || picHeight >= desH) {
            picWidth /= 2;
            picHeight /= 2;
            inSampleSize *= 2;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        bitmap = BitmapFactory.decodeFile(path, options);
        // Orientation is corrected after decoding, on the already downsampled bitmap.
        bitmap = ImageOrientationFixer.fixOrientation(path, bitmap);
        preview.setImageBitmap(bitmap);
    }
}
