/*
 * Builds an ffmpeg command from a JSON template stored with the chosen effect's assets, runs it
 * and opens the result. onCreate copies the user's image paths from ArrangeActivity.imagePath,
 * reads the effect from MyApplication.selectedEffectClass and writes watermark.png into the data
 * directory, then starts GetDataAsync. In the background, that task finds the effect's asset
 * folder and parses its system_log file into jsonObject; back on the UI thread it clears
 * isWatermark and calls createVideo. createVideo appends the inputs and filter arrays in a fixed
 * order. execFFmpegBinary then runs the command, updates a percent label from ffmpeg's time output
 * and, when ffmpeg finishes, opens VideoViewActivity or calls showFailure.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Dialogs.LoadingDialog;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.JsonFileManager;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import photovideoinfotech.photovideomaker.R;

public class VideoEditActivity extends AppCompatActivity {
    /**
     * Set only by onSuccess. onFinish reads it to choose between opening the result and
     * showFailure.
     */
    public boolean isVideoCreated = false;
    /**
     * In createVideo, this decides whether the watermark input is added and whether filter array
     * b1 or b is used.
     */
    public boolean isWatermark = true;
    LoadingDialog lodingAdsDialog;
    LottieAnimationView iv_loading;
    TextView dialog_sub;
    EffectClass effectClass;
    /**
     * Filled by createVideo and sent to VideoViewActivity as the filepath extra.
     */
    String createdVideoPath = "";
    /**
     * Name of the effect's asset folder under the data directory. doInBackground and createVideo
     * both resolve paths against it.
     */
    String fileName = "";
    File mainFile;
    JSONObject jsonObject;
    /**
     * Length in seconds used as the progress denominator. It is replaced by the effect's duration
     * in doInBackground before ffmpeg starts.
     */
    int videoDuration = 23;
    /**
     * Entry i fills the i-th element of the template's images array.
     */
    private ArrayList<String> imageArray = new ArrayList<>();

    private class GetDataAsync extends AsyncTask<Void, Void, Void> {


        public void onPostExecute(Void aVoid) {
            // Cleared before createVideo, so a video started from this task takes the
            // non-watermark branches: no watermark input, and array b instead of b1.
            isWatermark = false;
            createVideo();
        }


        public void onPreExecute() {
            super.onPreExecute();
        }


        public Void doInBackground(Void... voidArr) {

            // If the asset folder is missing, the task returns with jsonObject still null.
            // createVideo then throws inside its try block and ends in showFailure.
            fileName = Utils.getFileNameFromPath(effectClass.getNew_assets());
            //DURATION OF VIDEO
            videoDuration = effectClass.getDuration();

            mainFile = new File(Utils.getDataDirectoryPath(VideoEditActivity.this) + fileName);
            if (!mainFile.exists()) {
                return null;
            }
            File[] fileList = mainFile.listFiles();
            int length = fileList.length;
            for (int i = 0; i < length; i++) {
                File file = fileList[i];
                // Every file whose name contains system_log is parsed, and the last one read wins.
                // A parse error is ignored and leaves jsonObject as it was.
                if (file.getName().contains("system_log")) {
                    try {
                        jsonObject = new JSONObject(JsonFileManager.readJsonFile(file.getAbsolutePath()));
                    } catch (Throwable th) {
                    }
                }
            }
            return null;
        }
    }

    public void initProcessDialog() {
        // The percent label that onProgress updates as ffmpeg runs.
        dialog_sub = findViewById(R.id.dialog_sub);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // Copies the paths now, so later changes to the static list do not change this run.
        imageArray.addAll(ArrangeActivity.imagePath);
        effectClass = MyApplication.selectedEffectClass;
        // Runs before GetDataAsync starts, so watermark.png is on disk by the time createVideo may
        // reference it.
        getBitmapFromAsset(this);
        lodingAdsDialog = new LoadingDialog();
        lodingAdsDialog.setCancelable(false);
        initProcessDialog();
        new GetDataAsync().execute();
    }

    public void createVideo() {
        ArrayList<String> command = new ArrayList<>();
        File file = new File(FileUtils.APP_DIRECTORY, "Magicallastvideos");
        if (!file.exists()) {
            file.mkdirs();
            file.mkdir();
        }

        String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        createdVideoPath = new File(file, "MagicalVideo" + format + ".mp4").getAbsolutePath();
        try {
            // Argument order: for each image, its prefix tokens, the image path and its postfix
            // tokens; then initial_inputs resolved inside the asset folder; then the optional
            // watermark input; then arrays a, b1 or b, c and d passed through mkString; then the
            // preset and the output path last. For example, the entry {prefix:[p], postfix:[q]} at
            // index 0 adds p, imageArray[0], q.
            JSONArray images = jsonObject.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                JSONArray prefix = image.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        command.add(prefix.getString(j));
                    }
                }
                // If the template lists more images than the user chose, this throws an index
                // error, which the Throwable catch turns into showFailure.
                command.add(imageArray.get(i));
                JSONArray postfix = image.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int j = 0; j < postfix.length(); j++) {
                        command.add(postfix.getString(j));
                    }
                }
            }
            JSONArray initialInputs = jsonObject.getJSONArray("initial_inputs");
            for (int i = 0; i < initialInputs.length(); i++) {
                JSONObject input = initialInputs.getJSONObject(i);
                JSONArray prefix = input.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        command.add(prefix.getString(j));
                    }
                }
                String folder = Utils.getDataDirectoryPath(this) + fileName;
                // Template input names are relative to the effect's asset folder.
                command.add(folder + File.separator + input.getString("name"));
                JSONArray postfix = input.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int j = 0; j < postfix.length(); j++) {
                        command.add(postfix.getString(j));
                    }
                }
            }
            if (isWatermark) {
                command.add("-i");
                command.add(Utils.getDataDirectoryPath(this) + "watermark.png");
            }
            /*a*/
            JSONArray a = jsonObject.getJSONArray("a");
            if (a.length() > 0) {
                for (int i = 0; i < a.length(); i++) {
                    command.add(mkString(a.getString(i)));
                }
            }
            if (isWatermark) {
                /*b1*/
                JSONArray b = jsonObject.getJSONArray("b1");
                if (b.length() > 0) {
                    for (int i = 0; i < b.length(); i++) {
                        command.add(mkString(b.getString(i)));
                    }
                }
            } else {
                /*b*/
                JSONArray b = jsonObject.getJSONArray("b");
                if (b.length() > 0) {
                    for (int i = 0; i < b.length(); i++) {
                        command.add(mkString(b.getString(i)));
                    }
                }
            }
            /*c*/
            JSONArray c = jsonObject.getJSONArray("c");
            if (c.length() > 0) {
                for (int i = 0; i < c.length(); i++) {
                    command.add(mkString(c.getString(i)));
                }
            }
            /*d*/
            JSONArray d = jsonObject.getJSONArray("d");
            if (d.length() > 0) {
                for (int i = 0; i < d.length(); i++) {
                    command.add(mkString(d.getString(i)));
                }
            }
            command.add("-preset");
            command.add("ultrafast");
            command.add(createdVideoPath);
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + createdVideoPath);
            // The list is converted to an array because the FFmpeg wrapper takes String[]
            // arguments.
            execFFmpegBinary(command.toArray(new String[command.size()]));
        } catch (Throwable th) {
            Log.e("JSONParser>>>", Log.getStackTraceString(th));
            showFailure();
        }
    }

    public String mkString(String str) {
        // Chained replacements run left to right and swap template placeholders for ffmpeg words.
        // For example, "{system}" becomes "-filter_complex", "{pythoncomplex}" becomes
        // "filter_complex" with no dash, and "[final]" becomes "[final_video]". Text without
        // placeholders is returned unchanged.
        return str.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map").replace("[final]", "[final_video]");
    }

    public void getBitmapFromAsset(Context context) {
        File file = new File(Utils.getDataDirectoryPath(this), "watermark.png");
        // The asset is copied only once; later runs reuse the existing file. PNG output is
        // lossless, so the quality value 100 has no effect.
        if (!file.exists()) {
            try (InputStream asset = context.getAssets().open("watermark.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(asset);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    public void execFFmpegBinary(String[] command) {
        // Unsupported devices get a toast and the screen closes; no command is run.
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                    public void onFailure(String str) {
                        Log.e(" FFMPEG Failed :", str);
                    }

                    public void onSuccess(String str) {
                        Log.d("Success", "Video completed");
                        // Only records success here; onFinish decides what happens next.
                        isVideoCreated = true;
                    }

                    public void onProgress(String str) {
                        try {
                            Log.e(" FFMPEG onProgress :", str);
                            Scanner scanner = new Scanner(str);
                            // The lookbehind keeps the digits, colons and dots after "time=". For
                            // example, "time=00:00:11.50" gives 0*3600 + 0*60 + 11.5 = 11.5
                            // seconds; with videoDuration 23 that is 0.5, shown as 50%. Ratios
                            // above 1 are capped at 100%.
                            String time = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                            if (time != null) {
                                try {
                                    String[] split = time.split(":");
                                    try {
                                        // A zero duration skips the update instead of dividing by
                                        // zero.
                                        if (videoDuration != 0) {
                                            float seconds = (Integer.parseInt(split[0]) * 3600) + (Integer.parseInt(split[1]) * 60) + Float.parseFloat(split[2]);
                                            float f = seconds / videoDuration;
                                            // Progress percentage, capped at 100
                                            float progress = 100.0f;
                                            if (f * 100.0f <= 100.0f) {
                                                progress = f * 100.0f;
                                            }
                                            dialog_sub.setText(Math.round(progress) + "%");
                                            Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + progress);
                                        }
                                    } catch (Exception e) {
                                        Log.e("=))=11:", e.getMessage());
                                    }
                                } catch (Exception e2) {
                                    Log.e("=))=22:", e2.getMessage());
                                }
                            }
                        } catch (Exception e3) {
                            Log.e("=))=33:", e3.getMessage());
                        }
                    }

                    public void onStart() {
                        Log.e(" FFMPEG onStart :", "");
                    }

                    public void onFinish() {
                        Log.d("Finish", "Video finished");
                        // onFinish runs after success or failure, so the flag set in onSuccess is
                        // what separates the two outcomes.
                        if (isVideoCreated) {
                            startActivity(new Intent(VideoEditActivity.this, VideoViewActivity.class).putExtra("filepath", createdVideoPath));
                        } else {
                            showFailure();
                        }
                    }
                });
            } catch (Exception unused) {
                showFailure();
            }
        } else {
            Toast.makeText(this, "Your Device is not support this function.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /** Tells the user that no video was made and closes the screen, whose back key does nothing. */
    void showFailure() {
        Toast.makeText(this, "Something Went wrong", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Empty override: the back key does not close the screen while the video is built. Only finish
     * in showFailure or the unsupported-device branch closes it.
     */
    public void onBackPressed() {
    }
}
