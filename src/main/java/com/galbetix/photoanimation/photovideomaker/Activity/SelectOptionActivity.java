/*
 * Offers three ways into the app: several photos through GalleryActivity, one photo through a
 * square crop, or one video through VideoPreviewActivity. For a single photo, EasyImage returns
 * the picked file to onActivityResult, onPhotosReturned hands it to UCrop, and handleCropResult
 * passes the cropped file's path to SelectEffectActivity. A picked video comes back as request
 * 444, is turned into a file path by PathUtil and opens VideoPreviewActivity.
 * ProcessSelectedPhotoTask is another way to that same screen: it stretches userSelectedBitmap to
 * 480x480 with scaleBitmap, saves it with writeImageToInternalStorage and shares the resulting
 * path through the photoPath field.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.PathUtil;
import com.galbetix.photoanimation.photovideomaker.Utill.TaskDto;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

import photovideoinfotech.photovideomaker.R;

import pl.aprilapps.easyphotopicker.EasyImage;

public class SelectOptionActivity extends AppCompatActivity {
    /**
     * Tag for the log lines of writeImageToInternalStorage.
     */
    private static final String LOG_TAG = "com.galbetix.photoanimation.photovideomaker.Activity.SelectOptionActivity";

    RelativeLayout multipleRL;
    RelativeLayout singleRL;
    ImageView ivBack;

    /**
     * Built once in onCreate; ProcessSelectedPhotoTask shows it before its background work and
     * dismisses it afterwards.
     */
    protected ProgressDialog progressDialog;

    /**
     * Input of ProcessSelectedPhotoTask and must be set before that task runs; with null,
     * scaleBitmap throws inside doInBackground and the task ends with the error toast unless
     * photoPath already holds a path.
     */
    public Bitmap userSelectedBitmap;
    /**
     * Written on the task's background thread and read in onPostExecute, which runs after
     * doInBackground returns.
     */
    public String photoPath;
    /**
     * Last file EasyImage returned; the same file is handed straight to onPhotosReturned.
     */
    public File newImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_option);

        // The dialog has a title and a spinner but no message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ivBack = findViewById(R.id.ivBack);
        singleRL = findViewById(R.id.singleRL);
        multipleRL = findViewById(R.id.multipleRL);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        multipleRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the shared break flag and clears the application's music data before the
                // multi-photo flow opens.
                MyApplication.isBreak = false;
                MyApplication.getInstance().setMusicData(null);
                Intent intent = new Intent(SelectOptionActivity.this, GalleryActivity.class);
                startActivity(intent);

            }
        });

        singleRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back through the final else branch of onActivityResult,
                // which sends it on to cropping.
                EasyImage.openGallery(SelectOptionActivity.this, 0);
            }
        });

        findViewById(R.id.videoRL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked video comes back as request 444 in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 444);
            }
        });
    }

    /**
     * Saves bitImage as a PNG file called name inside the app-private directory named path and
     * returns that file's path. Any failure is logged and rethrown to the caller. The stream is
     * closed in every case; if closing fails, that exception replaces any earlier one.
     */
    public static String writeImageToInternalStorage(Context context, Bitmap bitImage, String path, String name) throws Throwable {
        Log.i(LOG_TAG, "Start to save image to internal storage (mode private)...");
        FileOutputStream fos = null;
        File storagePath = null;
        try {
            ContextWrapper cw = new ContextWrapper(context);

            // getDir creates the directory on first use, so callers need not create it.
            File directory = cw.getDir(path, Context.MODE_PRIVATE);
            storagePath = new File(directory, name);

            fos = new FileOutputStream(storagePath);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error while closing file output stream!", e);
            throw e;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while saving image to internal storage!", e);
            throw e;
        } finally {
            try {
                // fos stays null when the FileOutputStream constructor itself threw, so there is
                // nothing to close.
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error while closing file output stream!", e);
                throw e;
            }
        }
        return storagePath.getPath();
    }

    /**
     * Stretches bitmap to exactly newWidth by newHeight, scaling each axis on its own, so the
     * aspect ratio is not kept: 960x480 to 480x480 gives ratioX 0.5 and ratioY 1.0, squeezing only
     * the width.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // The float cast avoids integer division: 480 / 960 would be 0 and blank the output.
        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        // Scaling about the origin (0, 0) keeps the drawn image anchored at the top-left corner of
        // the new bitmap.
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the image while it is scaled instead of picking nearest
        // pixels.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no cursor. The
     * cursor is closed before returning, and an empty result is not checked before getString.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null/* selection */
                , null/* selectionArgs */
                , null/* sortOrder */);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * File in the cache directory where UCrop writes the crop; each new crop overwrites it.
     */
    public static String CROPPED_IMAGE_NAME = "CropImage.jpg";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are dispatched by request code; a crop error is handled
        // separately below.
        if (resultCode == RESULT_OK) {
            // UCrop.REQUEST_CROP is the code UCrop.start uses when onPhotosReturned launches the
            // cropper.
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else if (requestCode == 444) {
                // A video was picked: open its preview
                try {
                    // A null path opens nothing; a URISyntaxException is only printed.
                    String path = PathUtil.getPath(this, data.getData());
                    if (path != null) {
                        Intent intent = new Intent(SelectOptionActivity.this, VideoPreviewActivity.class);
                        intent.putExtra("path", path);
                        startActivity(intent);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                // Every other request code goes to EasyImage, which resolves the picked image to a
                // File and reports back through these callbacks.
                EasyImage.handleActivityResult(requestCode, resultCode, data, SelectOptionActivity.this, new EasyImage.Callbacks() {

                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                        newImageFile = imageFile;
                        onPhotosReturned(Collections.singletonList(newImageFile));
                    }

                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        // A cancelled camera capture can leave an empty file behind, so
                        // EasyImage's record of it is deleted.
                        if (source == EasyImage.ImageSource.CAMERA) {
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(SelectOptionActivity.this);
                            if (photoFile != null) photoFile.delete();
                        }
                    }
                });
            }
        }
        // Checked on its own, because UCrop.RESULT_ERROR does not equal RESULT_OK and so never
        // reaches the branch above.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        // The output Uri is the file Uri built in onPhotosReturned, so getPath() gives the cache
        // file path; without an output nothing opens.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri == null) {
            return;
        }
        Intent intent = new Intent(SelectOptionActivity.this, SelectEffectActivity.class);
        intent.putExtra("processedImagePath", resultUri.getPath());
        startActivity(intent);
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        Log.i("Photos to Collage", cropError.getMessage());
    }

    /**
     * Returns null when no file exists at str; BitmapFactory.decodeFile also returns null for a
     * file it cannot decode.
     */
    private Bitmap getBitmapFromPath(String str) {
        File file = new File(str);
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Scales and saves userSelectedBitmap off the main thread behind the progress dialog, then
     * opens SelectEffectActivity with the saved path or shows an error toast.
     */
    class ProcessSelectedPhotoTask extends AsyncTask<Void, Integer, TaskDto> {
        @Override
        public void onPreExecute() {

            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public TaskDto doInBackground(Void... params) {

            TaskDto responseDto = new TaskDto();
            try {

                // Output is 480x480 whatever the source shape, stored in the app-private "temp"
                // directory.
                photoPath = writeImageToInternalStorage(SelectOptionActivity.this, scaleBitmap(userSelectedBitmap, 480, 480), "temp", "tempPic.jpg");
            } catch (Throwable e1) {

                // A save failure is only printed; photoPath keeps its earlier value, which
                // onPostExecute checks for null.
                e1.printStackTrace();
            }

            try {
                // onProgressUpdate is empty, so this progress value has no visible effect.
                publishProgress(100);
            } catch (Exception e) {
                responseDto.setError(e);

                publishProgress(1);
            }
            return responseDto;
        }

        @Override
        public void onPostExecute(TaskDto responseDto) {
            progressDialog.dismiss();
            // Runs on the main thread, so the toast and the new activity are safe to start here.
            if (responseDto.hasError() || photoPath == null) {

                Toast.makeText(SelectOptionActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
            } else {

                Intent intent = new Intent(SelectOptionActivity.this, SelectEffectActivity.class);
                intent.putExtra("processedImagePath", photoPath);
                startActivity(intent);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Only the first file is used; an empty list throws IndexOutOfBoundsException. The crop result
     * returns to onActivityResult under UCrop.REQUEST_CROP.
     */
    public void onPhotosReturned(List<File> returnedPhotos) {
        Uri sourceUri = Uri.fromFile(returnedPhotos.get(0));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), CROPPED_IMAGE_NAME));

        // basisConfig applies first, then advancedConfig adds the output options before the
        // cropper starts.
        advancedConfig(basisConfig(UCrop.of(sourceUri, destinationUri))).start(SelectOptionActivity.this);
    }

    /**
     * Locks the crop to a square and caps the saved result at 1440x1440 pixels.
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {

        return uCrop.withAspectRatio(1, 1)
                .withMaxResultSize(1440, 1440);
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // JPEG output matches the .jpg name of the destination file.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);

        return uCrop.withOptions(options);
    }
}
