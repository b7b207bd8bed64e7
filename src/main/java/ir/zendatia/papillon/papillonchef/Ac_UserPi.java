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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Ac_UserPi extends Activity {

    CIMG picView;
    Bitmap bitmap;
    Uri photoUri;
    ProgressDialog progressDialog = null;

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_upic);
        setupViews();
    }

    private void setupViews() {
        Typeface appTypeFace = AppUtils.getFontTypeFace(getApplicationContext());

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTypeface(appTypeFace);

        TextView delbtn = (TextView) findViewById(R.id.profile_btn_delpic);
        delbtn.setTypeface(appTypeFace);

        TextView tvImgTitle = (TextView) findViewById(R.id.profile_tv_underimg);
        tvImgTitle.setTypeface(appTypeFace);

        Button sendWithGalleryButton = (Button) findViewById(R.id.profile_btn_sendwithgallery);
        sendWithGalleryButton.setTypeface(appTypeFace);

        Button sendWithCameraButton = (Button) findViewById(R.id.profile_btn_sendwithcamera);
        sendWithCameraButton.setTypeface(appTypeFace);

        Button uploadPicButton = (Button) findViewById(R.id.profile_btn_uploadpic);
        uploadPicButton.setTypeface(appTypeFace);

        picView = (CIMG) findViewById(R.id.profile_img_pic_);
        if (NetworkUtils.isConnected(getApplicationContext())) {
            ProfilePicLoader.load(getApplicationContext(), picView);
        }

        View backButton = (View) findViewById(R.id.rel_acbar_back);
        backButton.setOnClickListener(new BackClickListener2(this));
        sendWithGalleryButton.setOnClickListener(new GalleryClickListener(this));
        sendWithCameraButton.setOnClickListener(new CameraClickListener(this));
        uploadPicButton.setOnClickListener(new UploadClickListener(this));

        if (!NetworkUtils.isConnected(getApplicationContext())) {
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
                    bitmap = null;
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Internal error", 1).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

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

        bitmap = ImageOrientationFixer.fixOrientation(Path, bitmap);

        picView.setImageBitmap(bitmap);
    }

}
