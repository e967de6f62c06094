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
    public boolean isVideoCreated = false;
    public boolean isWatermark = true;
    LoadingDialog lodingAdsDialog;
    LottieAnimationView iv_loading;
    TextView dialog_sub;
    EffectClass effectClass;
    String createdVideoPath = "";
    String fileName = "";
    File mainFile;
    JSONObject jsonObject;
    int videoDuration = 23;
    private ArrayList<String> imageArray = new ArrayList<>();

    private class GetDataAsync extends AsyncTask<Void, Void, Void> {


        public void onPostExecute(Void aVoid) {
            isWatermark = false;
            createVideo();
        }


        public void onPreExecute() {
            super.onPreExecute();
        }


        public Void doInBackground(Void... voidArr) {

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
        dialog_sub = findViewById(R.id.dialog_sub);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        imageArray.addAll(ArrangeActivity.imagePath);
        effectClass = MyApplication.selectedEffectClass;
        getBitmapFromAsset(this);
        lodingAdsDialog = new LoadingDialog();
        lodingAdsDialog.setCancelable(false);
        initProcessDialog();
        new GetDataAsync().execute();
    }

    public void createVideo() {
        ArrayList<String> arrayList = new ArrayList<>();
        File file = new File(FileUtils.APP_DIRECTORY, "Magicallastvideos");
        if (!file.exists()) {
            file.mkdirs();
            file.mkdir();
        }

        String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        createdVideoPath = new File(file, "MagicalVideo" + format + ".mp4").getAbsolutePath();
        try {
            JSONArray jSONArray = jsonObject.getJSONArray("images");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                JSONArray jSONArray2 = jSONObject.getJSONArray("prefix");
                if (jSONArray2.length() > 0) {
                    for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                        arrayList.add(jSONArray2.getString(i2));
                    }
                }
                arrayList.add(imageArray.get(i));
                JSONArray jSONArray3 = jSONObject.getJSONArray("postfix");
                if (jSONArray3.length() > 0) {
                    for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                        arrayList.add(jSONArray3.getString(i3));
                    }
                }
            }
            JSONArray jSONArray4 = jsonObject.getJSONArray("initial_inputs");
            for (int i4 = 0; i4 < jSONArray4.length(); i4++) {
                JSONObject jSONObject2 = jSONArray4.getJSONObject(i4);
                JSONArray jSONArray5 = jSONObject2.getJSONArray("prefix");
                if (jSONArray5.length() > 0) {
                    for (int i5 = 0; i5 < jSONArray5.length(); i5++) {
                        arrayList.add(jSONArray5.getString(i5));
                    }
                }
                String str = Utils.getDataDirectoryPath(this) + fileName;
                arrayList.add(str + File.separator + jSONObject2.getString("name"));
                JSONArray jSONArray6 = jSONObject2.getJSONArray("postfix");
                if (jSONArray6.length() > 0) {
                    for (int i6 = 0; i6 < jSONArray6.length(); i6++) {
                        arrayList.add(jSONArray6.getString(i6));
                    }
                }
            }
            if (isWatermark) {
                arrayList.add("-i");
                arrayList.add(Utils.getDataDirectoryPath(this) + "watermark.png");
            }
            /*a*/
            JSONArray jSONArray7 = jsonObject.getJSONArray("a");
            if (jSONArray7.length() > 0) {
                for (int i7 = 0; i7 < jSONArray7.length(); i7++) {
                    arrayList.add(mkString(jSONArray7.getString(i7)));
                }
            }
            if (isWatermark) {
                /*b1*/
                JSONArray jSONArray8 = jsonObject.getJSONArray("b1");
                if (jSONArray8.length() > 0) {
                    for (int i8 = 0; i8 < jSONArray8.length(); i8++) {
                        arrayList.add(mkString(jSONArray8.getString(i8)));
                    }
                }
            } else {
                /*b*/
                JSONArray jSONArray8 = jsonObject.getJSONArray("b");
                if (jSONArray8.length() > 0) {
                    for (int i8 = 0; i8 < jSONArray8.length(); i8++) {
                        arrayList.add(mkString(jSONArray8.getString(i8)));
                    }
                }
            }
            /*c*/
            JSONArray jSONArray9 = jsonObject.getJSONArray("c");
            if (jSONArray9.length() > 0) {
                for (int i9 = 0; i9 < jSONArray9.length(); i9++) {
                    arrayList.add(mkString(jSONArray9.getString(i9)));
                }
            }
            /*d*/
            JSONArray jSONArray10 = jsonObject.getJSONArray("d");
            if (jSONArray10.length() > 0) {
                for (int i10 = 0; i10 < jSONArray10.length(); i10++) {
                    arrayList.add(mkString(jSONArray10.getString(i10)));
                }
            }
            arrayList.add("-preset");
            arrayList.add("ultrafast");
            arrayList.add(createdVideoPath);
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + createdVideoPath);
            execFFmpegBinary(arrayList.toArray(new String[arrayList.size()]));
        } catch (Throwable th) {
            Log.e("JSONParser>>>", Log.getStackTraceString(th));
            showFailure();
        }
    }

    public String mkString(String str) {
        return str.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map").replace("[final]", "[final_video]");
    }

    public void getBitmapFromAsset(Context context) {
        File file = new File(Utils.getDataDirectoryPath(this), "watermark.png");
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
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                    public void onFailure(String str) {
                        Log.e(" FFMPEG Failed :", str);
                    }

                    public void onSuccess(String str) {
                        Log.d("Success", "Video completed");
                        isVideoCreated = true;
                    }

                    public void onProgress(String str) {
                        try {
                            Log.e(" FFMPEG onProgress :", str);
                            Scanner scanner = new Scanner(str);
                            String time = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                            if (time != null) {
                                try {
                                    String[] split = time.split(":");
                                    try {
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

    public void onBackPressed() {
    }
}
