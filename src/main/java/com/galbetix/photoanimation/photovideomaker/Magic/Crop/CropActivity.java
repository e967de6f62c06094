/*
 * Lets the user frame one image to the crop width and height of MyApplication.selectedEffectClass
 * and returns the saved file's path to the caller. onCreate reads the image location from the
 * "mUrl" extra and the save path from "imagePath", decodes the source bitmap, sizes layoutBlur to
 * the crop aspect ratio and opens in crop mode. setCropMode switches between an ImageCropView
 * locked to that ratio and a full mode that shows the whole image over a blurred copy made by
 * CropUtil. cropSelected records which mode is active, so the Done handler knows where to take the
 * bitmap from. The static helpers turn a content, document or file Uri into a filesystem path.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Crop;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import photovideoinfotech.photovideomaker.R;

public class CropActivity extends AppCompatActivity {
    AppCompatTextView btnCrop;
    AppCompatTextView btnFull;
    /**
     * True while crop mode is shown; it starts true, so onCreate opens in crop mode.
     */
    public boolean cropSelected = true;
    private Uri imageUri;
    ImageView imgBack;
    ImageCropView imgCropView;
    ImageView imgDone;
    ImageView imgView;
    ImageView imgViewBg;
    FrameLayout layoutBlur;
    LinearLayout layoutFull;
    private String filePath;
    SeekBar mSeekBarBlur;
    ProgressBar progress_crop;
    public String savepath;
    /**
     * sourceBitmap is the decoded original that feeds the blur; croppedBitmap is the final bitmap,
     * scaled to the crop size and saved on Done.
     */
    public Bitmap sourceBitmap, croppedBitmap;

    /**
     * Picks a lookup by the kind of Uri. On API 19 and later, document Uris are dispatched on
     * their authority. Other content Uris are queried for their _data column, file Uris give their
     * own path, and anything unmatched yields null.
     */
    public static String getPathFromURI(Context context, Uri imageUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, imageUri)) {
            if (isExternalStorageDocument(imageUri)) {
                // An id such as "primary:DCIM/a.jpg" becomes the external storage directory plus
                // "/DCIM/a.jpg"; ids on any other volume fall through to null.
                String[] split = DocumentsContract.getDocumentId(imageUri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(imageUri)) {
                // Newer systems give ids like "raw:<path>" or "msf:<number>"; only a bare number is a
                // row of the public downloads.
                String id = DocumentsContract.getDocumentId(imageUri);
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                // A numeric id such as "1234" is appended to the public downloads Uri and its
                // _data column read; any other id, such as one starting "msf:", yields null.
                return id.matches("\\d+") ? getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null) : null;
            } else if (isMediaDocument(imageUri)) {
                String[] split = DocumentsContract.getDocumentId(imageUri).split(":");
                String type = split[0];
                // An id such as "image:42" picks the images table and queries row _id 42; "video"
                // and "audio" pick their own tables, and any other type leaves uri null.
                Uri uri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                return getDataColumn(context, uri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            return getDataColumn(context, imageUri, null, null);
        } else {
            if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                return imageUri.getPath();
            }
        }
        return null;
    }

    /**
     * Reads the "_data" column of the first matching row. Returns null when the cursor is null or
     * empty, or the query fails.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            // getColumnIndexOrThrow throws when the column is absent, and the catch below turns
            // that into null.
            String string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            if (cursor != null) {
                cursor.close();
            }
            return string;
        } catch (Throwable e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * When canceled is true the result is RESULT_CANCELED (0) with no extra. Otherwise it is RESULT_OK
     * (-1) with the saved path in "cropUrl".
     */
    public void finishWithResult(String path, boolean canceled) {
        Intent intent = new Intent();
        int resultCode;
        if (canceled) {
            resultCode = RESULT_CANCELED;
        } else {
            intent.putExtra("cropUrl", path);
            resultCode = RESULT_OK;
        }
        setResult(resultCode, intent);
        finish();
    }

    public void setCropMode(boolean crop) {
        // Both buttons are first reset to the plain background, so only the chosen one ends up
        // highlighted.
        this.btnFull.setBackgroundResource(R.drawable.category_bg);
        this.btnCrop.setBackgroundResource(R.drawable.category_bg);
        if (crop) {
            this.btnCrop.setBackgroundResource(R.drawable.category_bg_full);
            this.imgCropView.setVisibility(View.VISIBLE);
            this.layoutFull.setVisibility(View.GONE);
            this.imgCropView.setImageFilePath(this.filePath);
            // The crop frame is locked to the effect's crop width to height, the same shape Done
            // later scales the result to.
            this.imgCropView.setAspectRatio(MyApplication.selectedEffectClass.getCrop_width(), MyApplication.selectedEffectClass.getCrop_height());
            return;

        }
        this.btnFull.setBackgroundResource(R.drawable.category_bg_full);
        this.imgCropView.setVisibility(View.GONE);
        this.layoutFull.setVisibility(View.VISIBLE);
        // The blur follows the seek bar, whose 0 (below API 26) is taken as 1 as in BlurSeekListener.
        CropUtil.create(getApplicationContext()).setSourceBitmap(this.sourceBitmap).setBlurRadius(Math.max(1, this.mSeekBarBlur.getProgress())).setAsync(true).applyTo(this.imgViewBg);
        // The sharp image goes into imgView; in full mode Done captures the whole of layoutBlur as
        // the result.
        this.imgView.setImageURI(this.imageUri);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancel to the caller, with no path.
        finishWithResult(null, true);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crop);
        this.btnCrop = findViewById(R.id.btnCrop);
        this.btnFull = findViewById(R.id.btnFull);
        this.imgBack = findViewById(R.id.imgBack);
        this.imgCropView = findViewById(R.id.imgCropView);
        this.imgDone = findViewById(R.id.imgDone);
        this.progress_crop = findViewById(R.id.progress_crop);
        this.imgView = findViewById(R.id.imgView);
        this.imgViewBg = findViewById(R.id.imgViewBg);
        this.layoutBlur = findViewById(R.id.layoutBlur);
        this.layoutFull = findViewById(R.id.layoutFull);
        this.mSeekBarBlur = findViewById(R.id.mSeekBarBlur);
        this.imageUri = Uri.parse(getIntent().getStringExtra("mUrl"));
        this.savepath = getIntent().getStringExtra("imagePath");
        String uri = this.imageUri.toString();
        // The Uri's string form is used directly as a file path, both here and for the crop view,
        // so "mUrl" must hold a plain path. If BitmapFactory cannot decode it, sourceBitmap is
        // null and CropUtil produces no blur.
        this.filePath = uri;
        this.sourceBitmap = BitmapFactory.decodeFile(uri, new BitmapFactory.Options());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.layoutBlur.getLayoutParams();
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The blur frame keeps the crop aspect ratio and fills the screen's shorter side. A
        // 720x1280 crop on a 1080x2340 portrait screen gives 1080 wide and 1280*1080/720 = 1920
        // high. Crop width and height must be nonzero, since both are used as divisors.
        if (screenWidth < screenHeight) {
            layoutParams.width = screenWidth;
            layoutParams.height = (MyApplication.selectedEffectClass.getCrop_height() * screenWidth) / MyApplication.selectedEffectClass.getCrop_width();
        } else {
            layoutParams.width = (MyApplication.selectedEffectClass.getCrop_width() * screenHeight) / MyApplication.selectedEffectClass.getCrop_height();
            layoutParams.height = screenHeight;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Width : ");
        stringBuilder.append(screenWidth);
        stringBuilder.append("\tHeight : ");
        stringBuilder.append(screenHeight);
        stringBuilder = new StringBuilder();
        stringBuilder.append("Width : ");
        stringBuilder.append(MyApplication.selectedEffectClass.getCrop_width());
        stringBuilder.append("\tHeight : ");
        stringBuilder.append(MyApplication.selectedEffectClass.getCrop_height());
        stringBuilder.append("\nF_Width : ");
        stringBuilder.append(layoutParams.width);
        stringBuilder.append("\tF_Height : ");
        stringBuilder.append(layoutParams.height);
        this.layoutBlur.setLayoutParams(layoutParams);
        // Opens in crop mode, which does not read the seek bar; the blur level that full mode
        // reads is set to 10 a few lines below.
        setCropMode(this.cropSelected);
        this.btnCrop.setOnClickListener(new CropClickListener());
        this.btnFull.setOnClickListener(new FullClickListener());
        this.imgDone.setOnClickListener(new DoneClickListener());
        this.imgBack.setOnClickListener(new BackClickListener());
        // SeekBar.setMin exists only from API 26, so below that the bar can reach 0. The blur
        // calls raise 0 to 1, because CropUtil.setBlurRadius treats 0 or less as the maximum
        // radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.mSeekBarBlur.setMin(1);
        }
        // 25 matches CropUtil's largest radius, which it also enforces by clamping.
        this.mSeekBarBlur.setMax(25);
        this.mSeekBarBlur.setProgress(10);
        this.mSeekBarBlur.setOnSeekBarChangeListener(new BlurSeekListener());
    }

    class CropClickListener implements View.OnClickListener {
        public void onClick(View view) {
            CropActivity.this.cropSelected = true;
            CropActivity.this.setCropMode(CropActivity.this.cropSelected);
        }
    }

    class FullClickListener implements View.OnClickListener {
        public void onClick(View view) {
            CropActivity.this.cropSelected = false;
            CropActivity.this.setCropMode(CropActivity.this.cropSelected);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The Done button is hidden and the progress bar shown while the bitmap is built and
            // saved.
            CropActivity.this.imgDone.setVisibility(View.GONE);
            CropActivity.this.progress_crop.setVisibility(View.VISIBLE);
            Bitmap bitmap;
            // cropSelected decides the source: the crop view's cut piece in crop mode, or a
            // snapshot of layoutBlur from Function.viewToBitmap in full mode.
            if (CropActivity.this.cropSelected) {
                bitmap = CropActivity.this.imgCropView.getCroppedImage();
            } else {
                bitmap = Function.viewToBitmap(CropActivity.this.layoutBlur);
            }
            // Either source is scaled with filtering to exactly the effect's crop width and height
            // before saving.
            croppedBitmap = Bitmap.createScaledBitmap(bitmap, MyApplication.selectedEffectClass.getCrop_width(), MyApplication.selectedEffectClass.getCrop_height(), true);
            MyApplication.cropMagic = true;
            // Returns the path given by Function.saveBitmap for savepath as a success, after
            // setting the shared MyApplication.cropMagic flag.
            finishWithResult(Function.saveBitmap(savepath, croppedBitmap), false);
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View view) {
            CropActivity.this.onBackPressed();
        }
    }

    /**
     * The blur is redone only when the user lets go of the thumb, not on each progress change, so
     * one RenderScript pass runs per drag.
     */
    class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            new StringBuilder().append("Progress: ").append(progress);
            // A progress of 0 is sent as 1, since CropUtil would turn 0 into its maximum radius of
            // 25.
            CropUtil.create(getApplicationContext()).setSourceBitmap(CropActivity.this.sourceBitmap).setBlurRadius(progress == 0 ? 1 : progress).setAsync(true).applyTo(CropActivity.this.imgViewBg);
        }
    }
}
