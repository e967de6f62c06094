package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.service.CreateVideoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import photovideoinfotech.photovideomaker.R;

/**
 * The render screen of the slideshow: it saves the preview's sticker, text and frame layer as
 * bitmap_temp.png, starts CreateVideoService and shows the progress the service writes into
 * iv_textprocess. The service closes it when the video is done.
 */
public class ProgressActivity extends AppCompatActivity {
    /**
     * Static so CreateVideoService can write the progress text into this screen's view.
     */
    public static TextView iv_textprocess;
    private static ProgressActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        iv_textprocess = findViewById(R.id.iv_textprocess);
        // Kept so closeActivity() can finish this screen from the service.
        activity = this;
        // The folder must exist before the PNG can be written into it.
        FileUtils.APP_DIRECTORY.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png"))) {
            // PNG keeps the layer's transparency, so the areas with no sticker, text or frame stay
            // clear.
            PreviewActivity.final_last_bitmapoverlay.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Started after the stream is closed, so the file is complete when the service reads it.
        startService(new Intent(this, CreateVideoService.class));
    }

    /**
     * Does nothing when no screen is open. Clearing the field makes a second call a no-op.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }
}
