/*
 * Lets the user decorate a chosen photo with an animated theme overlay, stickers, text, a border
 * frame and music, preview the result, and render it to an MP4 with two FFmpeg passes. onCreate
 * unzips the bundled theme and sticker archives into app storage and scans them into
 * themeArrayList and the sticker lists. It then starts the frame-by-frame overlay through
 * manipulateEffect, and LockRunnable toggles that animation together with the shared MediaPlayer
 * mPlayer. When Next is tapped, the decorated container is captured to a 600x600 PNG and joinAudio
 * builds a repeated audio track. execFFmpegBinary then merges photo, theme frames and audio, and
 * its onFinish chains execFFmpegBinary_overlay, whose onFinish opens the player. Sticker and text
 * views added here are registered in the shared Utils.clgstickerviewsList.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.galbetix.photoanimation.photovideomaker.Adapter.FrameAdapter;
import com.galbetix.photoanimation.photovideomaker.Adapter.GalleryAdapter;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.Model.StickerCategoryModel;
import com.galbetix.photoanimation.photovideomaker.Model.Theme;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.ClgSingleFingerView;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.ClgTagView;
import com.galbetix.photoanimation.photovideomaker.TextStrickers.StickerData;
import com.galbetix.photoanimation.photovideomaker.Utill.AnimationsContainer;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.FileZipOperation;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;
import com.galbetix.photoanimation.photovideomaker.Utill.TaskDto;
import com.galbetix.photoanimation.photovideomaker.Utill.Utils;
import com.galbetix.photoanimation.photovideomaker.music.audio_activity_tab;
import com.galbetix.photoanimation.photovideomaker.themes.THEMES;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import photovideoinfotech.photovideomaker.R;

public class SelectEffectActivity extends AppCompatActivity implements FrameAdapter.FrameCallback {

    private static final String LOG_TAG = SelectEffectActivity.class.getName();

    /**
     * Concat list file that joinAudio rebuilds on each render (audio.txt in
     * FileUtils.TEMP_DIRECTORY); FFmpeg reads it to join the repeated track.
     */
    private File audioIp;
    LinearLayout iv_next_done, selectEffectLayout, stickerLayout, frameLayout;
    RecyclerView recyclerFrameEffect;
    LinearLayout ll_ivoverlay_click, ll_ibAddMusic_click, ll_ibAddStrickers, ll_text_click,
            ll_frame_click;
    TextView iv_textprocess;
    ImageView ivoverlay, ibAddMusic, ibAddStrickers, ivtextview, ivframeview;
    TextView txtOverlay, txtMusic, txtSticker, txtText, txtFrame;
    RelativeLayout effectPreviewLayout;
    View ivPlayPause;
    LayoutInflater inflater;
    FrameLayout llContainer;
    private Bitmap newbmp_framee;
    RecyclerView rvselect_strickers;
    /**
     * Frame sequence currently drawn into ivOverlay. manipulateEffect replaces it and stops the
     * old one first. LockRunnable.play and pause start and stop whichever sequence is current.
     */
    public AnimationsContainer.FramesSequenceAnimation playingAnimation;
    ImageView imgBack;
    ArrayList<Theme> themeArrayList;
    int musicPosition = 0;
    public String videoPath_final;
    /**
     * Full-screen rendering dialog built by initProcessDialog. It is shown when Next is tapped and
     * dismissed by either FFmpeg pass on failure, or after the overlay pass has opened the player.
     */
    Dialog processDialog;
    ArrayList<String> zip;
    MediaPlayer mPlayer;
    /**
     * Set only by the first FFmpeg pass's onSuccess and read in its onFinish, which decides from
     * it whether to chain the overlay pass.
     */
    boolean flag = false;
    private UnifiedNativeAd nativeAd;
    private ImageView ivOverlay, ivFootage, imgStore;
    /**
     * Arguments of the first FFmpeg pass, kept in a field so newshowFullscreenAds can run the same
     * render again when newflag is 4.
     */
    public String[] firstcmd;
    /**
     * Container captured into the overlay PNG when Next is tapped. It is assigned as the last step
     * of onCreate, so only clicks that arrive after onCreate returns can use it.
     */
    public RelativeLayout ll_bitmapSF;

    /**
     * Capture of ll_bitmapSF at 600x600, written to bitmap_temp.png and later laid over the
     * rendered video by the second FFmpeg pass.
     */
    public Bitmap final_last_bitmapoverlay;
    ClgSingleFingerView sfv, sfv2;
    private int fps = 20;
    /**
     * Main-thread handler on which LockRunnable reposts itself while playback is not paused.
     */
    Handler handler = new Handler();
    Handler handlerAds = new Handler();
    LockRunnable lockRunnable = new LockRunnable();
    /**
     * Multiplied by 30 to give LockRunnable's repost delay: Math.round(2.5 * 30) = 75 ms.
     */
    float seconds = 2.5F;
    public String photoPath;
    MyApplication application;
    /**
     * Length of the current theme in whole seconds (frame count / 20, integer division). Both
     * FFmpeg progress handlers divide by it, and they skip the percentage when it is 0, which
     * happens for themes with fewer than 20 frames.
     */
    public int videoDuration;
    public File audioFile;
    public GalleryAdapter galleryAdapter;
    StickerCategoryAdapter stickerCategoryAdapter;
    public ProgressDialog progressDialog;

    /**
     * Index into themeArrayList of the theme being previewed. Next also uses it to pick the frame
     * folder to render.
     */
    public int selectedIndex = 0;
    public Bitmap userSelectedBitmap;
    public String selectedPhotoPath;
    /**
     * Absolute paths of the stickers in the current category. loadStickerStorage clears and
     * refills this list in place, and each call that changes it is followed by
     * galleryAdapter.notifyDataSetChanged.
     */
    ArrayList<String> stickerArrayList = new ArrayList<>();
    /**
     * One entry per sticker category folder, each holding that folder's thumb.png path and a
     * selected flag. At most one entry is marked selected at a time.
     */
    ArrayList<StickerCategoryModel> stickerCategoryArrayList = new ArrayList<>();
    private InterstitialAd mInterstitialAdMob;

    /**
     * Builds the interstitial for the configured ad unit but neither loads nor shows it. Its
     * listener requests a fresh ad each time one is closed, so the next tap on Next can find a
     * loaded ad.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(SelectEffectActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Requests a new ad into mInterstitialAdMob, which must already have been assigned by
     * showAdmobFullAd; onCreate keeps that order.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only when one has finished loading. Otherwise nothing is shown and
     * the render flow that follows runs without an ad.
     */
    private void showAdmobInterstitial() {

        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Decodes each file in the assets Border folder into a Bitmap, in the order AssetManager.list
     * returns. Any exception ends the loop quietly and returns the bitmaps decoded so far,
     * possibly none. bind passes the result to FrameAdapter for the border strip.
     */
    public static ArrayList<Bitmap> borderArrayList(Activity activity) {
        ArrayList<Bitmap> dataList = new ArrayList<>();
        try {
            for (String str : activity.getAssets().list("Border")) {
                InputStream in = activity.getAssets().open("Border" + File.separator + str);
                dataList.add(BitmapFactory.decodeStream(in));
                in.close();
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    /**
     * Path of the last sticker tapped in the gallery. newshowFullscreenAds adds that sticker again
     * when newflag is 3.
     */
    public String newstr;

    /**
     * Appends one line to audio.txt in FileUtils.TEMP_DIRECTORY, creating the directory and file
     * on demand. joinAudio calls it once per concat entry. The writer opens in append mode, so
     * lines build up until the file is deleted. An IOException is printed and only that line is
     * lost.
     */
    public static void appendAudioLog(String text) {
        if (!FileUtils.TEMP_DIRECTORY.exists()) {
            FileUtils.TEMP_DIRECTORY.mkdirs();
        }
        File logFile = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever ConnectivityManager reports any active network, of whatever type, and
     * false when getActiveNetworkInfo returns null. The store button uses it as its connectivity
     * gate.
     */
    public boolean isWifiConnected(Context context) {
        boolean state = false;
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            state = true;
        }

        return state;
    }

    /**
     * newflag selects the action newshowFullscreenAds replays: 1 theme change, 2 border frame, 3
     * sticker, 4 render, and any other value does nothing. newposition is the FrameAdapter
     * position, where 0 clears the frame instead of applying newbitmap.
     */
    public int newposition, newflag = 0;

    /**
     * Runs the action recorded in newflag once and then resets newflag to 0, so a recorded action
     * is never replayed twice. onCreate calls it while newflag still holds its initial 0, so at
     * that point it only performs the reset.
     */
    public void newshowFullscreenAds() {
        if (this.newflag == 1) {
            manipulateEffect(this.newcurrentIndex);
            lockRunnable.play();
        } else if (this.newflag == 2) {
            if (this.newposition == 0) {
                setFrame(null);
            } else {
                setFrame(this.newbitmap);
            }
        } else if (this.newflag == 3) {
            // Same sticker insertion as the gallery tap handler in setClick, using the path
            // remembered in newstr instead of the tapped one.
            Bitmap mStickerbitmap = BitmapFactory.decodeFile(new File(this.newstr).getAbsolutePath());
            lockRunnable.stop();
            FrameLayout rlImageSticker = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
            sfv = (ClgSingleFingerView) rlImageSticker.getChildAt(rlImageSticker.getChildCount() - 1);
            sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
            Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
            Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
            sfv.setDrawable(new BitmapDrawable(getResources(), mStickerbitmap));
            sfv.showPushView();
            for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
            }
        } else if (this.newflag == 4) {
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + this.videoPath_final);
            execFFmpegBinary(this.firstcmd, this.videoPath_final);
        }
        this.newflag = 0;

    }

    /**
     * Returns null when the file is missing or cannot be decoded, so userSelectedBitmap can be
     * null after onCreate reads it.
     */
    private Bitmap getBitmapFromPath(String path) {
        File imgFile = new File(path);
        Bitmap myBitmap = null;
        if (imgFile.exists()) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return myBitmap;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);

        // The interstitial is created and loaded at startup so it has time to load before the user
        // taps Next.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        newshowFullscreenAds();
        // Spinner dialog that ProcessSelectedPhotoTask shows while it writes the scaled copy of
        // the photo.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(this);
        themeArrayList = new ArrayList<>();
        // The bundled theme must be on disk before loadThemes and initializeSelectionLayout list
        // the theme directory further down.
        loadStaticZip();
        // Views must be looked up before anything below touches them, including manipulateEffect,
        // which draws into ivOverlay.
        bind();

        // Photo path handed in by the previous screen. ProcessSelectedPhotoTask replaces
        // selectedPhotoPath with its 480x480 copy when it succeeds.
        selectedPhotoPath = getIntent().getStringExtra("processedImagePath");
        userSelectedBitmap = getBitmapFromPath(this.selectedPhotoPath);
        // The task runs asynchronously. The preview decode below still reads the original path,
        // and selectedPhotoPath changes only in onPostExecute.
        new ProcessSelectedPhotoTask().execute();


        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bmap = BitmapFactory.decodeFile(selectedPhotoPath, op);
        ivFootage = findViewById(R.id.ivFootage);
        ivFootage.setImageBitmap(bmap);
        ivOverlay = findViewById(R.id.ivOverlay);
        // themeArrayList must be filled before manipulateEffect indexes it with selectedIndex,
        // which starts at 0, so at least one theme folder has to exist here.
        loadThemes();
        manipulateEffect(selectedIndex);
        initializeSelectionLayout();
        imgBack = findViewById(R.id.ivBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_next_done = findViewById(R.id.iv_next_done);
        iv_next_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Render flow: show an ad if one is ready, stop the preview, capture the decorated
                // container, build the audio, then start the first FFmpeg pass.
                showAdmobInterstitial();

                // Push views of all stickers are hidden before ll_bitmapSF is drawn into the
                // capture below.
                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }

                lockRunnable.pause();
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                // The capture is saved to bitmap_temp.png right away, because the second FFmpeg
                // pass reads that file and not the in-memory bitmap.
                final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                method_save_bitmap(final_last_bitmapoverlay);
                if (final_last_bitmapoverlay != null) {
                    playingAnimation.stop();
                    processDialog.show();
                    // joinAudio sets audioFile synchronously before it starts its own FFmpeg job,
                    // so audioFile.getAbsolutePath() in the command below has a value.
                    joinAudio();
                    File trackData = new File(application.getMusicData().track_data);
                    Log.e("spidercommand: ", "imgepath ==" + selectedPhotoPath);
                    // Image-sequence pattern for FFmpeg, which substitutes the frame number for
                    // %d: for a theme folder t this reads t/d1.png, t/d2.png and so on.
                    Glob.zipPath =  themeArrayList.get(selectedIndex).getZip() + "/d%d.png";
                    Log.e("spidercommand: ", "zippath ==" + themeArrayList.get(selectedIndex).getZip() + "/d%d.png");
                    Log.e("spidercommand: ", "output==" + Glob.getExternalOutputFileName(SelectEffectActivity.this));
                    File animationDir = new File(FileUtils.APP_DIRECTORY, "Lastvideos");
                    if (!animationDir.exists()) {
                        animationDir.mkdirs();
                    }
                    videoPath_final = new File(animationDir, getVideoName()).getAbsolutePath();
                    // Input 0 is the photo looped as a still image, input 1 the theme frames
                    // looped at 20 fps, and input 2 the joined audio. overlay puts the frames over
                    // the photo and ends with the shorter stream. Only the filtered video and
                    // input 2's audio are mapped, -t 10 caps the output at 10 seconds, and -y
                    // overwrites an existing file.
                    firstcmd = new String[]{"-loop", "1", "-i", selectedPhotoPath, "-loop", "1", "-framerate", "20", "-i", Glob.zipPath, "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay=shortest=1[final_video]", "-y", "-map", "[final_video]", "-map", "2:a", "-t", "10", "-preset", "ultrafast", videoPath_final};
                    execFFmpegBinary(firstcmd, videoPath_final);
                }
            }
        });
        // processDialog must exist before a tap on Next calls show on it.
        initProcessDialog();
        imgStore = findViewById(R.id.imgStore);
        imgStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is opened only with an active network. Its result comes back as
                // request code 100 and is handled in onActivityResult.
                boolean network = isWifiConnected(SelectEffectActivity.this);
                if (network) {
                    lockRunnable.pause();
                    Intent intent = new Intent(SelectEffectActivity.this, StoreActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(application, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Unzips the bundled sticker set if needed, lists the category folders and loads the
        // stiker category. get(0) below requires at least one folder in the sticker directory and
        // throws IndexOutOfBoundsException otherwise.
        loadStaticSticker();
        loadStickerCategory();
        loadStickerStorage("stiker");
        stickerCategoryArrayList.get(0).setSelected(true);
        // Starts playback, either at once or after the theme music has been copied on a background
        // thread.
        setTheme();
        ll_bitmapSF = findViewById(R.id.ll_bitmapSF);
    }

    /**
     * Stops the music before leaving. Any exception from stop is printed and ignored, so
     * navigation back always proceeds.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Builds audio.mp3 of at least 10 seconds by writing the current track into the concat list
     * again and again, then runs FFmpeg on that list asynchronously. Example: for a 3000 ms track
     * the loop writes a line and checks 0, 3000, 6000 and 9000 ms, then writes a fifth line and
     * stops at 12000 ≥ 10000, giving five copies or 15 seconds of audio. The render command then
     * trims it with -t 10.
     */
    public void joinAudio() {
        audioIp = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
        audioFile = new File(FileUtils.APP_DIRECTORY, "audio.mp3");
        // Both files are deleted first. The list is appended to, so without this step entries from
        // an earlier render would pile up.
        audioFile.delete();
        audioIp.delete();
        Log.e("in_joinAudio", String.valueOf(10) + "_in_joinAudio");
        // Repeat the track in the concat list until it covers 10 seconds
        for (int i = 0; ; i++) {
            // A quote in the path is written as '\'' so the concat list reads it back.
            appendAudioLog(String.format("file '%s'", application.getMusicData().track_data.replace("'", "'\\''")));
            Log.e("audio", String.valueOf(i) + " is D  " + 10000.0F + "___" + (application.getMusicData().track_duration) * i);
            if (10000.0F <= ((application.getMusicData().track_duration) * i)) {
                Log.e("in_joinAudio1", String.valueOf(10) + "in_joinAudio1");
                if (FFmpeg.getInstance(this).isSupported()) {
                    try {
                        // -safe 0 lets the concat demuxer accept absolute file paths, and -c copy
                        // joins the copies without re-encoding them.
                        FFmpeg.getInstance(this).execute(new String[]
                                        {"-f", "concat", "-safe", "0", "-i", audioIp.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2",
                                                audioFile.getAbsolutePath()},
                                new ExecuteBinaryResponseHandler() {

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFinish() {
                                        Log.e("=*=*=*=*=*=*", "onFinish: Doneeeee");
                                    }

                                    @Override
                                    public void onSuccess(String message) {
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        Log.e("=*=*=*=*=*=*", "onFailure: " + message);
                                    }

                                    @Override
                                    public void onProgress(String message) {
                                        Log.e("=*=*=*=*=*=*", message);
                                    }
                                });
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
                }
                // The loop ends only through this return, after the single FFmpeg call has been
                // started or the device has been reported as unsupported.
                return;
            }
        }
    }

    /**
     * File name from the local time down to the second, in the form
     * LoveAnimation<yyyyMMdd>_<HHmmss>.mp4. Two renders in the same second get the same name, and
     * the -y flag in the command overwrites the earlier file.
     */
    public String getVideoName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return "LoveAnimation" + timeStamp + "" + ".mp4";
    }


    /**
     * Writes the bitmap as lossless PNG to bitmap_temp.png in FileUtils.APP_DIRECTORY, deleting
     * any earlier file first. Exceptions are printed and the file may then be absent for the
     * overlay pass.
     */
    public void method_save_bitmap(Bitmap bitmap) {
        File file = new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png");
        try {

            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Draws the view at its last measured size, then scales the drawing to cover a 600x600 square,
     * centred, so the longer relative side is cropped. Example: a 1080x1350 view gives scale =
     * max(0.556, 0.444) = 0.556, so it is drawn at 600x750 with y = -75, losing 75 px at the top
     * and bottom. A view not yet measured has width 0, and Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public Bitmap createBitmapFromView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        float photoWidth = bitmap.getWidth();
        float photoHeight = bitmap.getHeight();
        float targetSize = 600f;
        float scale = Math.max(targetSize / photoWidth, targetSize / photoHeight);

        float newWidth = photoWidth * scale;
        float newHeight = photoHeight * scale;
        float x = (targetSize - newWidth) / 2;
        float y = (targetSize - newHeight) / 2;


        RectF targetRect = new RectF(x, y, x + newWidth, y + newHeight);
        Bitmap reComposedBitmap = Bitmap.createBitmap((int) targetSize, (int) targetSize, bitmap.getConfig());
        Canvas canvas1 = new Canvas(reComposedBitmap);
        canvas1.drawBitmap(bitmap, null, targetRect, null);

        return reComposedBitmap;
    }

    /**
     * Looks up the views and wires the bottom toolbar. Each tool click first calls comon_color,
     * which turns every tool white and hides every panel, then highlights its own tool. It also
     * sets up the five-column sticker grid and the horizontal border strip built from
     * borderArrayList.
     */
    public void bind() {
        llContainer = findViewById(R.id.llContainer);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        ll_ivoverlay_click = findViewById(R.id.ll_ivoverlay_click);
        ll_ibAddMusic_click = findViewById(R.id.ll_ibAddMusic_click);
        ll_ibAddStrickers = findViewById(R.id.ll_ibAddStrickers);
        ll_text_click = findViewById(R.id.ll_text_click);
        ll_frame_click = findViewById(R.id.ll_frame_click);
        ivoverlay = findViewById(R.id.ivoverlay);
        ibAddMusic = findViewById(R.id.ibAddMusic);
        ibAddStrickers = findViewById(R.id.ibAddStrickers);
        ivtextview = findViewById(R.id.ivtextview);
        ivframeview = findViewById(R.id.ivframeview);
        txtOverlay = findViewById(R.id.txtOverlay);
        txtMusic = findViewById(R.id.txtMusic);
        txtSticker = findViewById(R.id.txtSticker);
        txtText = findViewById(R.id.txtText);
        txtFrame = findViewById(R.id.txtFrame);
        selectEffectLayout = findViewById(R.id.selectEffectLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        frameLayout = findViewById(R.id.frameLayout);
        rvselect_strickers = findViewById(R.id.rvselect_strickers);
        rvselect_strickers.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerFrameEffect = findViewById(R.id.recyclerFrameEffect);
        recyclerFrameEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The activity is passed as FrameAdapter's FrameCallback, so a tap on a border calls back
        // into FrameClick.
        recyclerFrameEffect.setAdapter(new FrameAdapter(this, borderArrayList(this)));
        recyclerFrameEffect.setItemAnimator(new DefaultItemAnimator());
        // mIvFrame is assigned here, and setFrame and setbitmap_method need it before any border
        // is tapped.
        mIvFrame = findViewById(R.id.mIvFrame);
        ll_ivoverlay_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comon_color();
                selectEffectLayout.setVisibility(View.VISIBLE);
                ivoverlay.setColorFilter(getResources().getColor(R.color.transparent));
                txtOverlay.setTextColor(getResources().getColor(R.color.blue));
            }
        });
        ll_ibAddMusic_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview and music are stopped before the music picker opens. Its choice returns
                // as request code 101.
                lockRunnable.pause();
                if (mPlayer != null) {
                    mPlayer.stop();
                }

                comon_color();

                ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
                txtMusic.setTextColor(getResources().getColor(R.color.blue));
                Intent i = new Intent(SelectEffectActivity.this, audio_activity_tab.class);
                startActivityForResult(i, 101);
                Toast.makeText(SelectEffectActivity.this, "clickonmusic", Toast.LENGTH_LONG).show();
            }
        });
        ll_ibAddStrickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comon_color();
                ibAddStrickers.setColorFilter(getResources().getColor(R.color.transparent));
                txtSticker.setTextColor(getResources().getColor(R.color.blue));
                stickerLayout.setVisibility(View.VISIBLE);
                // A new GalleryAdapter is built each time the sticker panel opens, so setClick has
                // to run next to attach the tap handler to this new instance.
                galleryAdapter = new GalleryAdapter(stickerArrayList, SelectEffectActivity.this);
                rvselect_strickers.setAdapter(galleryAdapter);
                setClick();

            }
        });
        ll_text_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comon_color();
                lockRunnable.pause();
                ivtextview.setColorFilter(getResources().getColor(R.color.transparent));
                txtText.setTextColor(getResources().getColor(R.color.blue));
                // The text editor's result returns as request code 5555, and onActivityResult
                // turns it into a sticker view.
                Intent in = new Intent(SelectEffectActivity.this, TextnewActivity.class);
                startActivityForResult(in, 5555);
            }
        });
        ll_frame_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comon_color();
                ivframeview.setColorFilter(getResources().getColor(R.color.transparent));
                txtFrame.setTextColor(getResources().getColor(R.color.blue));
                frameLayout.setVisibility(View.VISIBLE);
            }
        });
        effectPreviewLayout = findViewById(R.id.effectPreviewLayout);
        // Tapping the preview toggles playback according to LockRunnable's isPause flag.
        effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockRunnable.isPause()) {
                    lockRunnable.play();
                } else {
                    lockRunnable.pause();
                }
            }
        });

    }

    /**
     * Resets the toolbar: every icon and label turns white and the three panels are hidden. Each
     * tool click calls it first and then highlights only itself.
     */
    public void comon_color() {
        ivoverlay.setColorFilter(getResources().getColor(R.color.white));
        ibAddMusic.setColorFilter(getResources().getColor(R.color.white));
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.white));
        ivtextview.setColorFilter(getResources().getColor(R.color.white));
        ivframeview.setColorFilter(getResources().getColor(R.color.white));
        txtOverlay.setTextColor(getResources().getColor(R.color.white));
        txtMusic.setTextColor(getResources().getColor(R.color.white));
        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtText.setTextColor(getResources().getColor(R.color.white));
        txtFrame.setTextColor(getResources().getColor(R.color.white));
        selectEffectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds themeArrayList from the entries of Glob.getZipPath. Each entry gives a Theme with
     * the folder name, folder/thumb.png as icon and the folder path as zip.
     * initializeSelectionLayout walks listFiles of the same directory and uses each thumbnail's
     * position as the index into this list.
     */
    private void loadThemes() {

        themeArrayList.clear();
        File zipDir = new File(Glob.getZipPath(this));
        if (zipDir.isDirectory()) {
            for (File dir : zipDir.getAbsoluteFile().listFiles()) {
                themeArrayList.add(new Theme(dir.getAbsoluteFile().getName(), dir.getAbsoluteFile() + "/thumb.png", String.valueOf(dir.getAbsoluteFile())));
                for (int s = 0; s < themeArrayList.size(); s++) {
                    Log.e("loadThemes name = " + s, themeArrayList.get(s).getName());
                    Log.e("loadThemes icon = " + s, themeArrayList.get(s).getIcon());
                    Log.e("loadThemes zip = " + s, themeArrayList.get(s).getZip());
                }

            }
        }
    }

    /**
     * Extracts assets theme1.zip into the theme directory, but only when the theme1 folder is
     * missing, so later launches skip the extraction. An IOException is printed and logged.
     */
    private void loadStaticZip() {
        File file = new File(Glob.getZipPath(this) + "/theme1");
        if (!file.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("theme1.zip"), Glob.getZipPath(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the theme strip with one item_theme view per entry of the theme directory, each
     * showing that entry's thumb.png, and marks the item at selectedIndex as selected. The
     * directory must exist, otherwise listFiles returns null.
     */
    private void initializeSelectionLayout() {
        LinearLayout effectLayout = findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();
        LayoutInflater inflator = getLayoutInflater();
        ArrayList<Bitmap> effectBitmaps = new ArrayList<>();
        // Load each theme's thumb.png
        File thumbsDir = new File(Glob.getZipPath(this));
        File[] list = thumbsDir.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < list.length; i++) {
            Log.e("============>>>>>>>>>", list[i].getAbsolutePath() + "/thumb.png");
            effectBitmaps.add(BitmapFactory.decodeFile(list[i].getAbsolutePath() + "/thumb.png", options));
        }

        // Shared by every click listener below, so one tap can clear the selection on all items
        // before marking the tapped one.
        final ArrayList<ImageView> imageViews = new ArrayList<>(effectBitmaps.size());
        for (int i = 0; i < effectBitmaps.size(); i++) {
            View view = inflator.inflate(R.layout.item_theme, effectLayout, false);
            final ImageView imageView = view.findViewById(R.id.effectItem);
            imageView.setImageBitmap(effectBitmaps.get(i));
            if (i == selectedIndex) {
                imageView.setSelected(true);
            }
            // A final copy of the loop index for the listener; it is the themeArrayList position
            // passed to manipulateEffect.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (ImageView iv : imageViews) {
                        iv.setSelected(false);
                    }
                    imageView.setSelected(true);
                    manipulateEffect(finalI);
                    lockRunnable.play();
                }
            });
            imageViews.add(imageView);
            effectLayout.addView(view.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Create the exact animation required using all the frames/bitmaps
     * that are in the selected asset folder.
     */
    public void manipulateEffect(int zipPos) {

        // The previous sequence is stopped first so only one animation draws into ivOverlay.
        if (playingAnimation != null) {
            playingAnimation.stop();
        }
        this.selectedIndex = zipPos;
        // Collects every file in the theme folder whose absolute path does not contain thumb; only
        // their count is used to generate the frame names below.
        zip = new ArrayList<>();
        File assetsDir = new File(themeArrayList.get(zipPos).getZip());
        Log.e("========>>>>>>", assetsDir.getAbsolutePath());
        File[] list = assetsDir.listFiles();
        Log.e("========>>>>>>", list[0].getAbsolutePath());

        for (File file : list) {
            if (!file.getAbsolutePath().contains("thumb"))
                zip.add(file.getAbsolutePath());
        }
        Collections.sort(zip, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        ArrayList<String> frameAsset = new ArrayList<>();
        // Frame names are generated as d1 … dn for n non-thumb files. This assumes the files are
        // named d<number>.png, numbered consecutively from 1. For example, 200 files produce
        // d1.png to d200.png.
        for (int i = 1; i <= zip.size(); i++) {
            frameAsset.add(assetsDir.getAbsolutePath() + "/d" + i + ".png");
        }
        // Whole seconds at 20 frames per second, using integer division: 200 frames give 10, and
        // 39 frames give 1.
        videoDuration = zip.size() / 20;

        // The 20 here matches -framerate 20 in the render command, so the preview and the video
        // advance the frames at the same pace.
        playingAnimation = AnimationsContainer.getInstance(SelectEffectActivity.this)
                .createFrameByFrameAnimation(ivOverlay, frameAsset, 20);
        playingAnimation.start();
    }

    /**
     * Builds the non-cancellable full-screen dialog with a transparent background and a running
     * Lottie animation. It keeps iv_textprocess so the FFmpeg callbacks can write progress text
     * into it. Because back cannot cancel the dialog, only the FFmpeg callbacks close it.
     */
    public void initProcessDialog() {
        processDialog = new Dialog(this, R.style.dailogtheme);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        processDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        processDialog.setContentView(R.layout.dialog_creating_video);
        LottieAnimationView anim = processDialog.findViewById(R.id.iv_Loading);
        anim.playAnimation();
        processDialog.setCancelable(false);
        iv_textprocess =  processDialog.findViewById(R.id.iv_textprocess);


    }

    /**
     * First FFmpeg pass, which renders the photo, theme frames and audio. The success flag is
     * cleared here, set in onSuccess and read in onFinish, which fires afterwards. Only when it is
     * set does onFinish start the overlay pass on the rendered file.
     */
    public void execFFmpegBinary(final String[] command, String videoPath) {
        System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + videoPath);
        // Reset before each run, so a success from an earlier render cannot start the overlay pass
        // for this one.
        flag = false;
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg fFmpeg = FFmpeg.getInstance(this);
                fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        Log.e(" FFMPEG Failed :", s);
                        processDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("Success", "Video completed");
                        flag = true;
                    }

                    @Override
                    public void onProgress(String s) {

                        Log.e(" FFMPEG onProgress :", s);
                        String st;
                        // Pulls the "time=HH:MM:SS.ss" value from an FFmpeg progress line. Lines
                        // without it, or with "time=N/A", yield null and are skipped.
                        st = new Scanner(s).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (st != null) {
                            // Example: time=00:00:04.50 with videoDuration 10 gives 0*3600 + 0*60
                            // + 4.5 = 4.5 s, then 4.5 / 10 * 100 = 45.0, shown as 45%.
                            String[] timeArray = st.split(":");
                            float progress = 0;
                            if (videoDuration != 0) {
                                progress = Integer.parseInt(timeArray[0]) * 3600 + Integer.parseInt(timeArray[1]) * 60 + Float.parseFloat(timeArray[2]);
                                progress = progress / videoDuration * 100;
                                // Capped because the output can run past videoDuration; for
                                // example, the command caps the video at 10 seconds and a theme
                                // can be shorter.
                                if (progress > 100) {
                                    progress = 100;
                                }
                                st = String.valueOf(progress);
                                // Keeps only the digits before the decimal point of the float's
                                // text form, so 45.0 becomes 45 and 100.0 becomes 100.
                                st = st.substring(0, st.indexOf("."));
                                iv_textprocess.setText("Rendering Video (" + st + "%)...");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + progress);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.e(" FFMPEG onStart :", "ffmpeg comamnd run");
                    }

                    @Override
                    public void onFinish() {

                        if (flag) {
                            Log.d("Finish", "Video finished");
                            iv_textprocess.setText("Merging....");
                            // Final videos go into the Photo Video Maker folder under
                            // APP_DIRECTORY, which is created when missing.
                            File finalsDir = new File(FileUtils.APP_DIRECTORY, "Photo Video Maker");
                            if (!finalsDir.exists()) {
                                finalsDir.mkdirs();
                                finalsDir.mkdir();
                            }
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            File outputFile = new File(finalsDir, "lyrical.status" + timeStamp + "" + ".mp4");
                            // The PNG written by method_save_bitmap just before this render
                            // started.
                            File settemp = new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png");
                            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + outputFile);
                            // movie loads the PNG as a second video source, scale2ref resizes it
                            // to the rendered video's width and height, and setsar=1 gives it
                            // square pixels. overlay then places it at x = 1 and y = main_h -
                            // overlay_h - 1, one pixel in from the left and bottom. The result is
                            // re-encoded with libx264 at CRF 24.
                            SelectEffectActivity.this.execFFmpegBinary_overlay(new String[]{"-i", videoPath, "-filter_complex", "movie=" + settemp.getAbsolutePath() + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t,10,210)') ", "-c:v", "libx264", "-crf", "24", "-preset", "ultrafast", outputFile.getAbsolutePath()}, outputFile.getAbsolutePath());
                        }
                    }
                });

            } catch (Exception e) {
                // An exception from execute closes the dialog, so the user is not left behind a
                // screen that cannot be cancelled.
                processDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set only by the overlay pass's onSuccess and read in its onFinish to decide whether to open
     * the player.
     */
    public boolean videocreated = false;

    /**
     * Runs the overlay pass. On success, onFinish clears the .lastvideos folder and opens the
     * player with the output path passed as outputPath. The process dialog is dismissed there, or in
     * onFailure.
     */
    public void execFFmpegBinary_overlay(final String[] command, final String outputPath) {
        // Reset per run, for the same reason flag is reset in execFFmpegBinary.
        videocreated = false;
        if (FFmpeg.getInstance(this).isSupported()) {
            try {
                FFmpeg fFmpeg = FFmpeg.getInstance(this);
                fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        Log.e("tag", "FAILED with output : " + s);
                        processDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("tag", "SUCCESS with output : " + s);
                        videocreated = true;

                    }

                    @Override
                    public void onProgress(String s) {
                        Log.e(" FFMPEG_onProgress :", s);
                        String st;
                        // Same time= parsing and percentage as the first pass; only the label text
                        // differs.
                        st = new Scanner(s).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (st != null) {
                            String[] timeArray = st.split(":");
                            float progress = 0;
                            if (videoDuration != 0) {
                                progress = Integer.parseInt(timeArray[0]) * 3600 + Integer.parseInt(timeArray[1]) * 60 + Float.parseFloat(timeArray[2]);
                                progress = progress / videoDuration * 100;
                                if (progress > 100) {
                                    progress = 100;
                                }
                                st = String.valueOf(progress);
                                st = st.substring(0, st.indexOf("."));
                                iv_textprocess.setText("Exporting Video (" + st + "%)...");

                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + progress);
                            }
                        }

                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + command);

                    }

                    @Override
                    public void onFinish() {

                        if (videocreated) {
                            // Deletes the files directly inside the .lastvideos folder when that
                            // folder exists.
                            File lastVideosDir = new File(FileUtils.APP_DIRECTORY, ".lastvideos");
                            if (lastVideosDir.exists()) {
                                File[] files = lastVideosDir.listFiles();
                                for (File file : files)
                                    file.delete();
                            }

                            Intent intent = new Intent(SelectEffectActivity.this, VideoViewActivity.class);
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                            processDialog.dismiss();
                            Log.e("onFinish: ", "onFinish");
                        }
                    }
                });

            } catch (Exception e) {
                // An exception from execute is only logged here.
                Log.e("tag", "execFFmpegBinary_overlay: " + e.getMessage());
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the chosen border over the preview at 600x600. It is assigned in bind, and setFrame
     * clears it when passed null.
     */
    private ImageView mIvFrame;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Each branch below matches the request code of the
        // screen that was launched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5555) {
                // inflate with a non-null root attaches the layout and returns the root, so the
                // last child of llContainer is the sticker view just added.
                FrameLayout rlImageSticker = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                sfv2 = (ClgSingleFingerView) rlImageSticker.getChildAt(rlImageSticker.getChildCount() - 1);
                // TextnewActivity's static bmap_text_new becomes the drawable of a new sticker
                // view. The view is registered at index clgstickerviewsList.size() and becomes
                // Utils.selectedPos.
                sfv2.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                Utils.clgstickerviewsList.add(new StickerData(sfv2, Utils.clgstickerviewsList.size()));
                Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                sfv2.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.bmap_text_new));
                sfv2.showPushView();
                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }
            } else if (requestCode == 100) {
                // Themes are scanned again before the returned name is compared, ignoring case,
                // with each folder name. A match switches to that theme, rebuilds the strip and
                // resumes playback, and a name that matches no folder changes nothing.
                loadThemes();
                String result = data.getStringExtra("result");
                result = result.toLowerCase();
                for (int i = 0; i < themeArrayList.size(); i++) {
                    if (themeArrayList.get(i).getName().equalsIgnoreCase(result)) {
                        manipulateEffect(i);
                        initializeSelectionLayout();
                        lockRunnable.play();
                    }

                }
            } else if (requestCode == 101) {
                // The extra records whether the new track came from device storage. reinitMusic
                // rebuilds mPlayer for the track now held in the application's MusicData, and the
                // music tool stays highlighted afterwards.
                boolean result = data.getBooleanExtra("result", false);
                this.application.isFromSdCardAudio = result;
                musicPosition = 0;
                Log.e("onActivityResult: ", application.getMusicData().track_data);
                reinitMusic();

                comon_color();

                txtMusic.setTextColor(getResources().getColor(R.color.blue));
                ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
            } else if (requestCode == 444) {
                // Categories are reloaded, then every category whose thumb path contains the
                // returned name is selected and its stickers loaded. Each match deselects all the
                // others first, so with several matches the last one stays selected.
                loadStickerCategory();
                String cat_name = data.getStringExtra("result");
                for (int i = 0; i < stickerCategoryArrayList.size(); i++) {
                    if (stickerCategoryArrayList.get(i).getPath().contains(cat_name)) {
                        for (int j = 0; j < stickerCategoryArrayList.size(); j++) {
                            stickerCategoryArrayList.get(j).setSelected(false);
                        }
                        stickerCategoryArrayList.get(i).setSelected(true);

                        loadStickerStorage(cat_name);
                        galleryAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Extracts assets stiker.zip into the sticker directory only when the stiker folder is
     * missing; an IOException is printed.
     */
    private void loadStaticSticker() {
        File file = new File(Glob.getStickerPath(this) + "/stiker");
        if (!file.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("stiker.zip"), Glob.getStickerPath(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds one unselected StickerCategoryModel per entry in the sticker directory, holding that
     * entry's thumb.png path. The caller marks one entry as selected afterwards. The parent folder
     * of this path later serves as the category name.
     */
    private void loadStickerCategory() {
        stickerCategoryArrayList.clear();
        File zipDir = new File(Glob.getStickerPath(this));
        for (File dir : zipDir.listFiles()) {
            stickerCategoryArrayList.add(new StickerCategoryModel(dir.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", dir.getAbsolutePath() + "/thumb.png");
        }
    }

    private String stickername;

    /**
     * Fills stickerArrayList with the absolute path of each file in the named category folder,
     * except paths containing thumb; the test is made on the whole absolute path. A missing folder
     * leaves the list empty.
     */
    public void loadStickerStorage(String stickername) {

        this.stickername = stickername;
        stickerArrayList.clear();
        File zipDir = new File(Glob.getStickerPath(this) + "/" + this.stickername);
        if (zipDir.isDirectory()) {
            for (File file : zipDir.listFiles()) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    stickerArrayList.add(file.getAbsolutePath());
                }
            }

        }

    }

    /**
     * Only place the category adapter is created; notifyDataSetChanged on stickerCategoryAdapter
     * needs it to exist.
     */
    private void rvcat_strickers() {
        stickerCategoryAdapter = new StickerCategoryAdapter();
    }
    public int row_index=0;

    /**
     * Lists sticker categories by their thumb images and gives the selected one a white
     * background. Tapping a row takes the category name from the thumb's parent folder, moves the
     * selection to that row, reloads its stickers and refreshes both lists.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.item_sticker_category);
            }
        }

        @Override
        public int getItemCount() {
            return stickerCategoryArrayList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int i) {


            // The thumb is decoded from disk on every bind.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(stickerCategoryArrayList.get(i).getPath()).getAbsolutePath());
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The category name is the name of the folder that holds the thumb.
                    String name = new File(stickerCategoryArrayList.get(i).getPath()).getParentFile().getName();
                    Log.e("onClick: ", name);
                    for (int j = 0; j < stickerCategoryArrayList.size(); j++) {
                        stickerCategoryArrayList.get(j).setSelected(false);
                    }

                    // The selection is cleared on all rows before this one is set, keeping at most
                    // one category selected.
                    stickerCategoryArrayList.get(i).setSelected(true);
                    loadStickerStorage(name);
                    row_index=i;
                    notifyDataSetChanged();
                    // The gallery refresh needs galleryAdapter, which is created when the sticker
                    // panel opens.
                    galleryAdapter.notifyDataSetChanged();


                }
            });
            // The background is set in both branches because recycled rows would otherwise keep
            // the previous row's colour.
            if (stickerCategoryArrayList.get(i).isSelected()) {
                holder.imageView.setBackgroundColor(Color.WHITE);
            } else {
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }
    }

    /**
     * Attaches the sticker tap handler to the current galleryAdapter. A tap decodes the file,
     * stops playback (which also resets the music) and inflates raw_image_sticker into
     * llContainer. It then registers the new view with tag and index equal to the list size before
     * the add and makes it Utils.selectedPos. Example: with two stickers present, the new one gets
     * index 2 and selectedPos becomes 2.
     */
    public void setClick() {
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String str) {
                newstr = str;
                Bitmap mStickerbitmap = BitmapFactory.decodeFile(new File(str).getAbsolutePath());

                lockRunnable.stop();
                FrameLayout rlImageSticker = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                sfv = (ClgSingleFingerView) rlImageSticker.getChildAt(rlImageSticker.getChildCount() - 1);
                sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                sfv.setDrawable(new BitmapDrawable(getResources(), mStickerbitmap));
                sfv.showPushView();
                // After showPushView, the loop hides the push view of every registered sticker,
                // the new one included.
                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }
            }
        });

    }

    /**
     * Theme index that newshowFullscreenAds applies when newflag is 1.
     */
    public int newcurrentIndex;

    /**
     * Called by FrameAdapter when a border is tapped.
     */
    @Override
    public void FrameClick(int adapterPosition, Bitmap bm) {
        frameClick(adapterPosition, bm);
    }

    public Bitmap newbitmap;

    /**
     * Keeps the position and bitmap so newshowFullscreenAds can apply them again, then shows the
     * frame at once.
     */
    private void frameClick(int adapterPosition, Bitmap bm) {
        this.newposition = adapterPosition;
        this.newbitmap = bm;
        setFrame(bm);

    }

    /**
     * A null bitmap clears the frame. Any other bitmap is kept in newbmp_framee and shown scaled.
     */
    public void setFrame(Bitmap bm) {

        if (bm == null) {
            mIvFrame.setImageBitmap(null);
        } else {
            newbmp_framee = bm;
            setbitmap_method(bm);
        }
    }

    private void setbitmap_method(Bitmap bm) {
        if (bm != null) {
            // Scaled without filtering to 600x600, the same square size createBitmapFromView
            // produces.
            mIvFrame.setImageBitmap(Bitmap.createScaledBitmap(bm, 600, 600, false));
        }
    }

    /**
     * If the track came from device storage, playback resumes at once. Otherwise Mainttread first
     * copies the selected theme's bundled music to a temp file on a background thread, then calls
     * reinitMusic and play on the UI thread.
     */
    public void setTheme() {
        if (application.isFromSdCardAudio) {
            lockRunnable.play();
        } else {
            Mainttread main = new Mainttread();
            main.start();
        }
    }

    /**
     * Creates a looping player for the track in the application's MusicData. With no MusicData,
     * mPlayer keeps its previous value. Errors from prepare are printed and not rethrown.
     */
    public void reinitMusic() {
        MusicData data = application.getMusicData();
        if (data != null) {
            mPlayer = MediaPlayer.create(this, Uri.parse(data.track_data));
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts mPlayer only when it exists and is not already playing, so repeated play calls do not
     * restart the track.
     */
    public void playMusic() {
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
    }

    /**
     * Copies the theme's raw music resource to temp.mp3 in FileUtils.TEMP_DIRECTORY_AUDIO in 1 KB
     * chunks. It then prepares a MediaPlayer only to read the duration, and stores path, title and
     * duration as the application's MusicData. Any exception skips the remaining steps silently,
     * but the UI step at the end still runs.
     */
    class Mainttread extends Thread {
        @Override
        public void run() {
            THEMES themes = application.selectedTheme;
            try {
                FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
                File out = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp"+".mp3");
                // An earlier temp.mp3 is removed first so the copy starts from an empty file.
                if (out.exists())
                    FileUtils.deleteFile(out);
                int id = themes.getThemeMusic();
                InputStream inStream = getResources().openRawResource(id);
                FileOutputStream fout = new FileOutputStream(out);
                byte buffer[] = new byte[1024];
                int count = 0;
                // read returns -1 at the end of the resource, which ends the loop.
                while ((count = inStream.read(buffer)) > 0)
                    fout.write(buffer, 0, count);
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(out.getAbsolutePath());
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final MusicData data = new MusicData();
                data.track_data = out.getAbsolutePath();
                // The listener is attached before prepare(), so track_duration is filled when the
                // player reports preparation. joinAudio reads this value.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        data.track_duration = mp.getDuration();
                        mp.stop();
                    }
                });
                mp.prepare();
                data.track_Title = "temp";
                application.setMusicData(data);
            } catch (Exception e) {

            }

            // Player creation and playback start are posted to the UI thread, after MusicData has
            // been set or the copy has failed.
            runOnUiThread(new innerThread());
        }

        class innerThread implements Runnable {
            @Override
            public void run() {
                reinitMusic();
                lockRunnable.play();
            }
        }
    }

    /**
     * Pauses only a player that exists and is playing, so pausing twice does nothing.
     */
    public void pauseMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    /**
     * Play and pause controller for the preview. play starts the frame animation and the music and
     * fades the play/pause icon out. pause stops both and fades the icon in, and stop also
     * rebuilds the player so the track starts again from the beginning. run only keeps reposting
     * itself every 75 ms while isPause is false and does no other work.
     */
    class LockRunnable implements Runnable {
        boolean isPause = false;

        @Override
        public void run() {
            if (!isPause) {

                // Delay of Math.round(2.5 * 30.0) = 75 ms; once pause sets isPause, the next run
                // stops reposting.
                handler.postDelayed(lockRunnable, Math.round(seconds * 30.0F));
            }
        }

        public boolean isPause() {
            return isPause;
        }

        public void play() {
            if (playingAnimation != null)
                playingAnimation.start();


            isPause = false;
            playMusic();
            // Each play call also posts the runnable, so the repost chain starts again after a
            // pause.
            handler.postDelayed(lockRunnable, Math.round(seconds * 30.0F));

            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new PlayFadeListener());
            // PlayFadeListener shows the icon while it fades out and hides it when the fade ends.
            ivPlayPause.startAnimation(fadeOut);
        }

        public void pause() {
            if (playingAnimation != null) {
                playingAnimation.stop();
            }
            isPause = true;
            pauseMusic();

            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            // fillAfter keeps the icon at full opacity after the fade-in, and PauseFadeListener
            // makes it visible as the fade starts.
            ivPlayPause.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new PauseFadeListener());
        }

        /**
         * After pausing, mPlayer is stopped and replaced through reinitMusic, so the next play
         * starts a fresh player from the beginning of the track.
         */
        public void stop() {
            pause();
            musicPosition = 0;
            if (mPlayer != null)
                mPlayer.stop();
            reinitMusic();
        }

        /**
         * Makes the icon visible as soon as the fade-in starts.
         */
        class PauseFadeListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Shows the icon for the fade-out and hides it at the end, so the icon stays hidden while
         * the preview plays.
         */
        class PlayFadeListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivPlayPause.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }
    }

    /**
     * Shows progressDialog and, off the UI thread, writes a 480x480 copy of userSelectedBitmap as
     * tempPic.jpg in the private temp directory. On completion it either adopts that path as
     * selectedPhotoPath or, if the write failed, shows an error and finishes the activity.
     */
    class ProcessSelectedPhotoTask extends AsyncTask<Void, Integer, TaskDto> {

        @Override
        public void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public TaskDto doInBackground(Void... params) {
            TaskDto taskDto = new TaskDto();
            try {
                // Any failure, including a null userSelectedBitmap, is caught and leaves photoPath
                // null, which onPostExecute treats as the error case.
                photoPath = SelectEffectActivity.this.writeImageToInternalStorage(SelectEffectActivity.this,
                        scaleBitmap(userSelectedBitmap, 480, 480), "temp", "tempPic.jpg");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                this.publishProgress(100);
            } catch (Exception e) {
                taskDto.setError(e);
                publishProgress(1);
            }
            return taskDto;
        }

        @Override
        public void onPostExecute(TaskDto taskDto) {
            progressDialog.dismiss();
            // A non-null photoPath means the write succeeded.
            if (taskDto.hasError() || photoPath == null) {
                Toast.makeText(SelectEffectActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                selectedPhotoPath = photoPath;
            }
        }
    }

    /**
     * Compresses the bitmap as PNG at quality 100 into fileName inside the app-private directory
     * dirName and returns the file's path. The content is PNG whatever extension fileName has.
     * getDir creates the directory when it is missing, and exceptions from writing are rethrown to
     * the caller.
     */
    public static String
    writeImageToInternalStorage(Context context, Bitmap bitmapImage, String dirName, String fileName) throws Throwable {
        File file = new File(new ContextWrapper(context).getDir(dirName, Context.MODE_PRIVATE), fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return file.getPath();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                FileOutputStream o = null;
                if (o != null) {
                    o.close();
                }
            } catch (IOException io) {
                throw io;
            }

        }
    }

    /**
     * Stretches the bitmap to exactly newWidth x newHeight with independent x and y factors, so
     * the aspect ratio is not kept. Example: 960x1280 scaled to 480x480 gives xScale 0.5 and
     * yScale 0.375.
     */
    public static Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // Get the source image's dimensions
        int srcWidth = originalBitmap.getWidth();
        int srcHeight = originalBitmap.getHeight();
        // Compute the scaling factors to fit the new height and width, respectively.
        float xScale = (float) newWidth / srcWidth;
        float yScale = (float) newHeight / srcHeight;

        Matrix matrix = new Matrix();
        matrix.setScale(xScale, yScale, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the result of the scale.
        canvas.drawBitmap(originalBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
