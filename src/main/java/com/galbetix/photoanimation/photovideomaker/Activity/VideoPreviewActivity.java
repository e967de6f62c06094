/*
 * Turns the video given by the "path" intent extra into a square temporary clip with FFmpeg, then
 * builds an editor over that clip where the user picks an animated theme, stickers, text and a
 * border frame. A theme is a folder of numbered PNG frames that plays over the looping VideoView.
 * The user's stickers, text and frame are captured from the ll_bitmapSF container. Saving runs two
 * more FFmpeg passes: the theme frames are laid over the temporary clip, and then the captured
 * bitmap is laid over that result before VideoViewActivity opens it. Interstitial ads gate the
 * editor setup and each later action: after a 15 second timer, a gated action shows a ready ad and
 * stores itself in newflag, and the ad's closed or failed callback replays it.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galbetix.photoanimation.photovideomaker.Adapter.FrameAdapter;
import com.galbetix.photoanimation.photovideomaker.Adapter.GalleryAdapter;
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
import com.galbetix.photoanimation.photovideomaker.Utill.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import photovideoinfotech.photovideomaker.R;

/**
 * Implements FrameAdapter.FrameCallback, so the border list built in setUpVideo reports taps
 * through FrameClick.
 */
public class VideoPreviewActivity extends AppCompatActivity implements FrameAdapter.FrameCallback {

    /**
     * A new instance is built and loaded on each call to newshowFullscreenAds, so a reference here
     * is replaced after every closed ad.
     */
    public InterstitialAd mGoogleInterstitialAd;
    /**
     * Posts the LockRunnable ticks; handlerAds is kept apart so the 15 second ad timer is never
     * mixed with playback ticks.
     */
    Handler handler = new Handler();
    Handler handlerAds = new Handler();
    StickerCategoryAdapter stickerCategoryAdapter;
    ImageView ibAddStrickers;
    TextView txtOverlay, txtSticker, txtText, txtFrame;
    ImageView ivoverlay, ivtextview, ivframeview;
    LinearLayout ll_ivoverlay_click, ll_ibAddStrickers, ll_text_click, ll_frame_click;
    LinearLayout selectEffectLayout, stickerLayout, frameLayout;
    /**
     * The one playback controller; every play, pause and stop on the video and theme animation
     * goes through this instance.
     */
    LockRunnable lockRunnable = new LockRunnable();
    /**
     * Tick interval source: Math.round(2.5f * 30) gives a 75 ms delay between LockRunnable posts.
     */
    float seconds = 2.5f;
    String videoInputPath;
    /**
     * Output of the first FFmpeg pass; the VideoView plays it and the save pass reads it as its
     * main input.
     */
    public String videoTemp_final;
    ClgSingleFingerView sfv, sfv2;
    /**
     * final_last_bitmapoverlay holds the last capture of ll_bitmapSF; newbitmap holds the tapped
     * border so an ad callback can apply it later.
     */
    public Bitmap final_last_bitmapoverlay, newbitmap;
    public String savedPath;
    /**
     * videoLengthInSec is the input length in whole seconds and the divisor of every progress
     * figure; newposition is the tapped border index kept for replay.
     */
    public int videoLengthInSec, newposition;
    ImageView imgBack;
    FrameLayout llContainer;
    LayoutInflater inflater;
    public RelativeLayout ll_bitmapSF;
    RecyclerView rvcat_strickers, rvselect_strickers;
    public GalleryAdapter galleryAdapter;
    ImageView stickerMore;
    RecyclerView recyclerFrameEffect;
    private ImageView mIvFrame;
    private ImageView imgStore;
    /**
     * Set true by runnableAds 15 seconds after hendelarAds runs; the next gated action tries to
     * show an ad and clears it again.
     */
    public boolean mFulladsTimerBoolean = false;
    /**
     * newflag records the action waiting behind a shown ad: 1 theme, 2 border, 3 sticker, 4 save,
     * 5 editor setup, 0 none; newcurrentIndex is the theme index for flag 1.
     */
    public int newflag = 0, row_index = 0, newcurrentIndex;
    /**
     * Absolute path of the overlay.png copy in the app directory; getBitmapFromAsset sets it
     * before the first pass reads it.
     */
    private String overlay;
    /**
     * Path of the tapped sticker file, kept so flag 3 can add it after an ad.
     */
    public String newstr;
    private RelativeLayout effectPreviewLayout;
    /**
     * The theme animation now running over the video; manipulateEffect stops it before replacing
     * it.
     */
    public AnimationsContainer.FramesSequenceAnimation playingAnimation;
    public VideoView videoView;
    private ImageView ivOverlay;
    private String flipH = "";
    View ivPlayPause;
    private Bitmap newbmp_framee;

    /**
     * Only raises the flag; no ad is shown until a later gated action checks it.
     */
    Runnable runnableAds = new Runnable() {
        @Override
        public void run() {
            mFulladsTimerBoolean = true;
        }
    };

    /**
     * Decodes every file in the assets Border folder in the order the asset list returns; an
     * exception ends the loop and returns the bitmaps decoded so far, so the list can be shorter
     * than the folder.
     */
    public static ArrayList<Bitmap> borderArrayList(Activity activity) {
        ArrayList<Bitmap> gImages = new ArrayList<>();
        AssetManager assetManager = activity.getAssets();
        try {
            String[] files = assetManager.list("Border");
            for (String sn : files) {
                InputStream is = assetManager.open("Border" + File.separator + sn);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                gImages.add(bitmap);
            }
        } catch (Exception ignored) {
        }
        return gImages;
    }

    /**
     * Copies overlay.png from the assets into the app directory, so FFmpeg can read it from a file
     * path as its second input.
     */
    public void getBitmapFromAsset(Context activity) {
        File file = new File(FileUtils.APP_DIRECTORY, "overlay.png");
        overlay = file.getAbsolutePath();

        // The copy runs only when the file is missing, so later launches reuse the same file.
        if (!file.exists()) {
            // Creates the app directory first, since FileOutputStream cannot create missing parent
            // folders.
            file.getParentFile().mkdirs();
            InputStream istr = null;
            try {
                istr = activity.getAssets().open("overlay.png");
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
                FileOutputStream outStream;
                try {
                    outStream = new FileOutputStream(file);
                    // The asset is decoded and encoded again as PNG; the quality value 100 has no
                    // effect on PNG output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the ad timer, prepares the overlay and the temp folder, and launches the first FFmpeg
     * pass; the editor is built only after that pass finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        // Starts the 15 second timer and begins loading the first interstitial before any
        // processing.
        hendelarAds();
        inflater = LayoutInflater.from(this);
        getBitmapFromAsset(this);
        // Created here because loadThemes only clears and refills this list.
        themeArrayList = new ArrayList<>();
        // When the extra is missing, nothing below runs, so neither the dialog nor the editor is
        // ever set up.
        videoInputPath = getIntent().getStringExtra("path");

        // Emptying the folder removes the fixed-name output of an earlier run; the first-pass
        // command has no -y, so FFmpeg would otherwise meet an existing file.
        File dir = new File(FileUtils.APP_DIRECTORY, ".Tempvideos");
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                // Only files directly inside the folder are deleted; dir.list() gives names, which
                // are resolved against dir again.
                for (String child : children) {
                    new File(dir, child).delete();
                }
            }
        }

        // getVideoName returns the same name every time, so this is one fixed temp file.
        File outputFile = new File(dir, getVideoName());
        videoTemp_final = outputFile.getAbsolutePath();

        if (videoInputPath != null) {
            // The dialog must exist before execFFmpegBinary calls show on it.
            initProcessDialog();
            // Runs before the command array is built, because -to and the progress figures read
            // videoLengthInSec.
            getVideoLength();
            // This pass makes a square base video. The input is scaled so its shorter side is 400
            // and split once: [vo] is center-cropped to 400x400 and box-blurred as a background,
            // [vo2] is fitted inside 400 and centered over that blurred background. flipH and extraFilter are
            // appended to the filter chain before the overlay PNG is laid at 0:0. Both are ""
            // unless set elsewhere. The -to value is the length from getVideoLength(), rounded up
            // to whole seconds, so the whole clip is kept.
            String[] commande = {"-hwaccel", "auto", "-i", videoInputPath, "-vsync", "2", "-i", overlay, "-ss", "0", "-to", String.valueOf(videoLengthInSec), "-vcodec", "libx264", "-crf", "18", "-b:v", "3500k", "-preset", "ultrafast", "-c:a", "aac", "-b:a", "128k", "-filter_complex", "[0:v]scale='if(gt(iw,ih),-1,400)':'if(gt(iw,ih),400,-1)',split[vo][vo2]; [vo]crop=400:400,boxblur=30[bg];[vo2]scale=w='if(gte(iw,ih),400,-1)':h='if(gte(iw,ih),-1,400)'[vd];[bg][vd]overlay=(main_w/2)-(overlay_w/2):(main_h/2)-(overlay_h/2)" + flipH + extraFilter + "[v]; [v][1:v] overlay=0:0[v]", "-map", "[v]", "-map", "0:a?", "-preset", "ultrafast", "-threads", "4", "-copyts", videoTemp_final};
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + videoTemp_final);
            // Returns at once; editor setup follows in the onFinish callback.
            execFFmpegBinary(commande);
        }
    }

    /**
     * Shown only during the first pass and dismissed by its callbacks.
     */
    Dialog processDialog;
    public TextView progressText;

    /**
     * Builds the non-cancelable progress dialog for the first pass; onProgress writes into
     * progressText.
     */
    public void initProcessDialog() {
        processDialog = new Dialog(this);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        processDialog.setContentView(R.layout.dialog_creating_video2);
        processDialog.setCancelable(false);
        progressText = processDialog.findViewById(R.id.progressText);
        LottieAnimationView iv_loading = processDialog.findViewById(R.id.iv_Loading);
        iv_loading.setAnimation("rander_animation.json");
        iv_loading.playAnimation();
        progressText.setText("0%");
    }

    Dialog saveDialog;
    public TextView saveProgressText;

    /**
     * Builds the full-screen, non-cancelable dialog for the two save passes; it is created during
     * editor setup, so it exists before the save button can be pressed.
     */
    public void initSavesDialog() {
        saveDialog = new Dialog(this, R.style.dailogtheme);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        saveDialog.setContentView(R.layout.dialog_creating_video);
        saveDialog.setCancelable(false);
        LottieAnimationView iv_loading = saveDialog.findViewById(R.id.iv_Loading);
        iv_loading.setAnimation("rander_animation.json");
        iv_loading.playAnimation();
        saveProgressText = saveDialog.findViewById(R.id.iv_textprocess);
        saveProgressText.setText("0%");
    }

    /**
     * Runs the first pass through the FFmpeg wrapper and, when it ends, either shows an ad or
     * builds the editor directly.
     */
    private void execFFmpegBinary(final String[] command) {

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // On an unsupported device only a toast appears; the dialog is not shown and the editor is
        // never built.
        if (ffmpeg.isSupported()) {
            try {
                processDialog.show();
                // execute runs asynchronously; the callbacks below report start, progress, the
                // result and finish.
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.e(" FFMPEG onStart :", "=====>>");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("Finish", "Video finished");
                        processDialog.dismiss();
                        // A failed pass has closed the screen, so there is no editor to set up.
                        if (isFinishing()) {
                            return;
                        }

                        // With the timer elapsed and an ad ready, setup is stored as flag 5 and
                        // runs from the ad callback; otherwise it runs right here.
                        if (mFulladsTimerBoolean) {
                            if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                                newflag = 5;
                                mGoogleInterstitialAd.show();
                            } else {
                                // Setup order matters: setUpVideo looks up the views the later
                                // calls use, the bundled theme and stickers are unzipped before
                                // their folders are listed, and manipulateEffect needs
                                // themeArrayList filled.
                                initSavesDialog();
                                setUpVideo();
                                loadStaticZip();
                                loadThemes();
                                loadStaticSticker();
                                loadStickerCategory();
                                loadStickerStorage("stiker");
                                // Needs at least one folder under the sticker path;
                                // loadStaticSticker just above creates the stiker folder from the
                                // bundled zip when it is missing.
                                stickerCategoryArrayList.get(0).setSelected(true);
                                rvcat_strickers();
                                manipulateEffect(selectedIndex);
                                initializeSelectionLayout();
                            }
                            // Cleared whether or not an ad was shown; the timer is restarted only
                            // by onAdClosed.
                            mFulladsTimerBoolean = false;
                        } else {
                            initSavesDialog();
                            setUpVideo();
                            loadStaticZip();
                            loadThemes();
                            loadStaticSticker();
                            loadStickerCategory();
                            loadStickerStorage("stiker");
                            stickerCategoryArrayList.get(0).setSelected(true);
                            rvcat_strickers();
                            manipulateEffect(selectedIndex);
                            initializeSelectionLayout();
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("Success", "Video completed");
                        processDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.e(" FFMPEG Failed :", s);
                        processDialog.dismiss();
                        Toast.makeText(VideoPreviewActivity.this, "ERROR: Cannot manipulate the selected video!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // Turns the time= value in an FFmpeg log line into a percentage of
                    // videoLengthInSec for the dialog.
                    @Override
                    public void onProgress(String s) {
                        try {
                            Log.e(" FFMPEG onProgress :", s);
                            Scanner sc = new Scanner(s);
                            // The lookbehind returns only what follows time=; for time=N/A it
                            // returns an empty string, whose parse below throws and is caught, so
                            // that line changes nothing.
                            String duration = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                            if (duration == null) {
                                return;
                            }
                            String[] data = duration.split(":");
                            try {
                                // With a length of zero the text is left unchanged rather than
                                // dividing by zero.
                                if (videoLengthInSec == 0)
                                    return;

                                // progress percentage, capped at 100
                                float percent = 100;
                                // Example: time=00:00:04.50 with videoLengthInSec 10 gives (0 + 0
                                // + 4.5) / 10 * 100 = 45.0.
                                float value = ((Integer.parseInt(data[0]) * 3600) + (Integer.parseInt(data[1]) * 60) + Float.parseFloat(data[2])) / videoLengthInSec * 100;
                                if (value <= 100) {
                                    percent = value;
                                }
                                duration = String.valueOf(percent);

                                // Drops the decimals: "45.0" becomes "45"; String.valueOf on a
                                // float always contains a dot here.
                                duration = duration.substring(0, duration.indexOf("."));
                                progressText.setText("Please Wait \nVideo Fixing...." + duration + "%");

                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception ignored) {

            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unzips the bundled stiker.zip into the sticker path once; a failure only logs, leaving the
     * folder missing.
     */
    public void loadStaticSticker() {
        File dir = new File(Glob.getStickerPath(this) + "/" + "stiker");
        if (!dir.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("stiker.zip"), Glob.getStickerPath(this) + "/" + "stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the 15 second flag timer and loads a fresh interstitial; onCreate and onAdClosed
     * call it.
     */
    public void hendelarAds() {
        handlerAds.postDelayed(runnableAds, 15000);
        newshowFullscreenAds();
    }

    /**
     * Creates and loads a new interstitial whose listener replays the action stored in newflag
     * once the ad closes or fails to load.
     */
    public void newshowFullscreenAds() {

        mGoogleInterstitialAd = new InterstitialAd(getApplicationContext());
        mGoogleInterstitialAd.setAdUnitId(MyApplication.sgoogle_full);
        mGoogleInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded: ", "Admopb ad ;load");
            }

            // Replays the pending action the same way onAdClosed does, but does not restart the 15
            // second timer.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mFulladsTimerBoolean = false;

                // Flag 1 applies the theme index saved by the tapped thumbnail and resumes
                // playback.
                if (newflag == 1) {
                    manipulateEffect(newcurrentIndex);
                    lockRunnable.play();
                } else if (newflag == 2) {
                    // Border index 0 means no border, so the frame image is cleared.
                    if (newposition == 0) {
                        setFrame(null);
                    } else {
                        setFrame(newbitmap);
                    }
                } else if (newflag == 3) {
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(newstr).getAbsolutePath());
                    lockRunnable.stop();
                    // With a root given, inflate attaches the new view to llContainer and returns
                    // llContainer, so its last child is the new sticker.
                    FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                    sfv = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    // The tag and StickerData use the list size before adding, so both equal the
                    // new entry's position in the list.
                    sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                    Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;

                    sfv.setDrawable(new BitmapDrawable(getResources(), bitmap));
                    sfv.showPushView();

                    // Runs over every entry, the new one included, so afterwards no sticker shows
                    // its push view.
                    for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                        Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                    }
                } else if (newflag == 4) {
                    saveDialog.show();
                    final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                    method_save_bitmap(final_last_bitmapoverlay);
                    // The %d pattern makes FFmpeg read d1.png, d2.png and so on from the chosen
                    // theme folder as an image sequence.
                    Glob.zipPath = themeArrayList.get(selectedIndex).getZip() + "/d%d.png";
                    File file = new File(FileUtils.APP_DIRECTORY, "Lastvideos");
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File outputFile = new File(file, getVideoName());
                    savedPath = outputFile.getAbsolutePath();
                    // -loop 1 repeats the frame sequence, overlay=shortest=1 ends the output with
                    // the video, and -y replaces an earlier file of the same name.
                    String[] commande = {"-i", videoTemp_final, "-framerate", "20", "-loop", "1", "-i", Glob.zipPath, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", savedPath};
                    execFFmpegBinaryFinal(commande, savedPath);
                } else if (newflag == 5) {
                    initSavesDialog();
                    setUpVideo();
                    loadStaticZip();
                    loadThemes();
                    loadStaticSticker();
                    loadStickerCategory();
                    loadStickerStorage("stiker");
                    stickerCategoryArrayList.get(0).setSelected(true);
                    rvcat_strickers();
                    manipulateEffect(selectedIndex);
                    initializeSelectionLayout();
                }
                // Cleared so a later close or failure does not replay the same action.
                newflag = 0;
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // The flag is cleared and the timer restarted, so the next ad can come no sooner
                // than 15 seconds after this one closed.
                mFulladsTimerBoolean = false;
                hendelarAds();

                // The replay branches below match those in onAdFailedToLoad, keyed by the same
                // newflag codes.
                if (newflag == 1) {
                    manipulateEffect(newcurrentIndex);
                    lockRunnable.play();
                } else if (newflag == 2) {
                    if (newposition == 0) {
                        setFrame(null);
                    } else {
                        setFrame(newbitmap);
                    }
                } else if (newflag == 3) {
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(newstr).getAbsolutePath());
                    lockRunnable.stop();
                    // Inflating into llContainer returns the container, and the newest child is
                    // the sticker just added.
                    FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                    sfv = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    // Tag and list entry take the list size before the add, matching the new
                    // entry's index.
                    sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                    Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;

                    sfv.setDrawable(new BitmapDrawable(getResources(), bitmap));
                    sfv.showPushView();

                    for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                        Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                    }
                } else if (newflag == 4) {
                    // The save dialog stays open through both save passes until the last one
                    // finishes or a pass fails.
                    saveDialog.show();
                    final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                    method_save_bitmap(final_last_bitmapoverlay);
                    // Theme frames are read as the d%d.png sequence of the selected theme.
                    Glob.zipPath = themeArrayList.get(selectedIndex).getZip() + "/d%d.png";
                    File file = new File(FileUtils.APP_DIRECTORY, "Lastvideos");
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File outputFile = new File(file, getVideoName());
                    savedPath = outputFile.getAbsolutePath();
                    // Same second-pass command as the save button builds.
                    String[] commande = {"-i", videoTemp_final, "-framerate", "20", "-loop", "1", "-i", Glob.zipPath, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", savedPath};
                    execFFmpegBinaryFinal(commande, savedPath);
                } else if (newflag == 5) {
                    // Deferred editor setup, in the same order as the direct path in
                    // execFFmpegBinary.
                    initSavesDialog();
                    setUpVideo();
                    loadStaticZip();
                    loadThemes();
                    loadStaticSticker();
                    loadStickerCategory();
                    loadStickerStorage("stiker");
                    stickerCategoryArrayList.get(0).setSelected(true);
                    rvcat_strickers();
                    manipulateEffect(selectedIndex);
                    initializeSelectionLayout();
                }
                newflag = 0;

            }
        });


        AdRequest adRequest = new AdRequest.Builder().build();
        mGoogleInterstitialAd.loadAd(adRequest);
    }

    /**
     * One entry per item under the sticker path, holding that item's thumb.png path and a selected
     * flag used for highlighting.
     */
    ArrayList<StickerCategoryModel> stickerCategoryArrayList = new ArrayList<>();

    /**
     * Rebuilds the category list from the sticker path in the order listFiles returns, which the
     * platform does not fix.
     */
    public void loadStickerCategory() {
        stickerCategoryArrayList.clear();
        File stickerDir = new File(Glob.getStickerPath(this));
        File[] list = stickerDir.listFiles();
        for (File file : list) {
            stickerCategoryArrayList.add(new StickerCategoryModel(file.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    private String stickername;
    ArrayList<String> stickerArrayList = new ArrayList<>();

    /**
     * Refills stickerArrayList in place with every file of the category whose absolute path does
     * not contain "thumb"; callers then refresh galleryAdapter.
     */
    public void loadStickerStorage(String stickername) {
        this.stickername = stickername;
        stickerArrayList.clear();
        File categoryDir = new File(Glob.getStickerPath(this) + "/" + stickername);
        if (categoryDir.isDirectory()) {
            File[] list = categoryDir.listFiles();
            for (File file : list) {
                if (!file.getAbsolutePath().contains("thumb")) {
                    stickerArrayList.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Sets up the horizontal category list and the store button; it uses views that setUpVideo
     * looks up, so it runs after it.
     */
    public void rvcat_strickers() {
        rvcat_strickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerCategoryAdapter();
        rvcat_strickers.setAdapter(stickerCategoryAdapter);

        stickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result from the store comes back with request code 444 and is handled in
                // onActivityResult.
                if (isWifiConnected(VideoPreviewActivity.this)) {
                    lockRunnable.pause();
                    startActivityForResult(new Intent(VideoPreviewActivity.this, StickerStoreActivity.class), 444);
                } else {
                    Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows one thumb per sticker category; a tap marks that category selected and reloads the
     * sticker grid from its folder.
     */
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Decodes the thumb file on every bind; a missing file decodes to null and shows
            // nothing.
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(new File(stickerCategoryArrayList.get(position).getPath()).getAbsolutePath()));
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String strpath = stickerCategoryArrayList.get(position).getPath();
                    // The category name is the name of the folder that holds the thumb.
                    String category = new File(strpath).getParentFile().getName();
                    Log.e("onClick: ", category);

                    // Clears every flag first, so exactly one category is selected after the tap.
                    for (int i = 0; i < stickerCategoryArrayList.size(); i++) {
                        stickerCategoryArrayList.get(i).setSelected(false);
                    }
                    stickerCategoryArrayList.get(position).setSelected(true);
                    loadStickerStorage(category);
                    row_index = position;
                    notifyDataSetChanged();
                    // galleryAdapter is created when the sticker tab opens, so this refresh needs
                    // that tab to have been opened.
                    galleryAdapter.notifyDataSetChanged();

                }
            });

            // Bind sets the background each time, because recycled holders keep the previous
            // item's color.
            if (stickerCategoryArrayList.get(position).isSelected()) {
                holder.imageView.setBackgroundColor(Color.WHITE);
            } else {
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return stickerCategoryArrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * One Theme per folder under the zip path; selectedIndex indexes this list and the save passes
     * read its folder path.
     */
    ArrayList<Theme> themeArrayList;
    public int selectedIndex = 0;

    /**
     * Clears and refills the theme list; each folder gives its name, its thumb.png path and its
     * own path.
     */
    public void loadThemes() {
        themeArrayList.clear();
        File zipDir = new File(Glob.getZipPath(this));
        // When the zip path is not a directory the list stays empty.
        if (zipDir.isDirectory()) {
            File[] list = zipDir.listFiles();
            for (File file : list) {
                themeArrayList.add(new Theme(file.getAbsoluteFile().getName(), file.getAbsoluteFile() + "/thumb.png", String.valueOf(file.getAbsoluteFile())));
                for (int i = 0; i < themeArrayList.size(); i++) {
                    Log.e("loadThemes name = " + i, themeArrayList.get(i).getName());
                    Log.e("loadThemes icon = " + i, themeArrayList.get(i).getIcon());
                    Log.e("loadThemes zip = " + i, themeArrayList.get(i).getZip());
                }
            }
        }
    }

    /**
     * Unzips the bundled theme1.zip once, so at least one theme folder exists before loadThemes
     * lists them.
     */
    public void loadStaticZip() {
        File dir = new File(Glob.getZipPath(this) + "/" + "theme1");
        if (!dir.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("theme1.zip"), Glob.getZipPath(this) + "/" + "theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    private String extraFilter = "";

    /**
     * Rebuilds the row of theme thumbnails from the folders under the zip path; a thumbnail's
     * index i is passed to manipulateEffect, which indexes themeArrayList, so both listings of the
     * same folder must agree.
     */
    public void initializeSelectionLayout() {

        LinearLayout frame = findViewById(R.id.effectLayout);
        // Cleared first so that rebuilding after a store return does not append a second row.
        frame.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        ArrayList<Bitmap> bmpList = new ArrayList<>();

        File dir = new File(Glob.getZipPath(this));
        File[] files = dir.listFiles();

        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();

        for (int i = 0; i < files.length; i++) {
            // decodeFile returns null for a missing thumb.png, and that item then shows no image.
            bmp = BitmapFactory.decodeFile(files[i].getAbsolutePath() + "/thumb.png", options);
            bmpList.add(bmp);
        }

        View v;

        final ArrayList<ImageView> frameItemViews = new ArrayList<>(bmpList.size());

        for (int i = 0; i < bmpList.size(); i++) {
            // This field ends up holding the last theme index; a click that waits for an ad sets
            // it to its own finalI, which the ad callbacks apply.
            newcurrentIndex = i;

            v = inflater.inflate(R.layout.item_theme, frame, false);
            final ImageView iv = v.findViewById(R.id.effectItem);
            iv.setImageBitmap(bmpList.get(i));

            // Marks the current theme so the row opens with it highlighted.
            if (i == selectedIndex) {
                iv.setSelected(true);
            }

            final int finalI = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deselects every thumbnail before selecting the tapped one, so only one stays
                    // selected.
                    for (ImageView frameItem : frameItemViews) {
                        frameItem.setSelected(false);
                    }

                    iv.setSelected(true);


                    // Same ad gate as the other actions: with the timer elapsed and an ad ready,
                    // the index is saved and applied from the ad callback.
                    if (mFulladsTimerBoolean) {
                        if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                            newflag = 1;
                            newcurrentIndex = finalI;
                            mGoogleInterstitialAd.show();
                        } else {
                            manipulateEffect(finalI);
                            lockRunnable.play();
                        }
                        mFulladsTimerBoolean = false;

                    } else {
                        manipulateEffect(finalI);
                        lockRunnable.play();
                    }
                }
            });

            // The list collects each thumbnail so later clicks can deselect all of them.
            frameItemViews.add(iv);
            frame.addView(v.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Stops the running animation, records index as selectedIndex, counts the theme's frame files
     * and starts a new frame animation over the video.
     */
    public void manipulateEffect(int index) {
        if (playingAnimation != null) {
            playingAnimation.stop();
        }
        selectedIndex = index;
        zip = new ArrayList<>();
        File dir = new File(themeArrayList.get(index).getZip());
        // Any file whose absolute path contains "thumb" is left out of the frame count.
        for (final File f : dir.listFiles()) {
            if (!f.getAbsolutePath().contains("thumb")) {
                zip.add(f.getAbsolutePath());
            }
        }

        Collections.sort(zip, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        File file1 = new File(themeArrayList.get(index).getZip());
        ArrayList<String> frameAsset = new ArrayList<>();
        // Frames are named d1.png, d2.png, and so on inside the theme folder. zip counts every
        // non-thumb file, so a folder with d1..d10 plus thumb.png gives zip.size() = 10 and
        // frames d1..d10.
        for (int i = 1; i <= zip.size(); i++) {
            frameAsset.add(file1.getAbsolutePath() + "/d" + i + ".png");
        }

        // ivOverlay is looked up in setUpVideo, so this method must not run before it.
        playingAnimation = AnimationsContainer.getInstance(this).createFrameByFrameAnimation(
                ivOverlay, frameAsset, 20);
        playingAnimation.start();
    }


    /**
     * Paths of the current theme's non-thumb files; only its size is read when the frame paths are
     * built.
     */
    ArrayList<String> zip;
    LinearLayout iv_next_done;

    /**
     * Looks up the editor views, starts the looping preview and wires every button; every later
     * call that touches these views depends on it running first.
     */
    public void setUpVideo() {
        ivOverlay = findViewById(R.id.ivOverlay);
        videoView = findViewById(R.id.viFootage);
        // Plays the square clip written by the first pass.
        videoView.setVideoPath(videoTemp_final);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping keeps the preview running under the theme animation.
                mediaPlayer.setLooping(true);
            }
        });

        // Looked up before play, because play animates this view.
        ivPlayPause = findViewById(R.id.ivPlayPause);
        // At this point playingAnimation is still null, so only the video and the tick start.
        lockRunnable.play();
        effectPreviewLayout = findViewById(R.id.effectPreviewLayout);
        effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview toggles between play and pause.
                if (lockRunnable.isPause)
                    lockRunnable.play();
                else
                    lockRunnable.pause();
            }
        });

        imgBack = findViewById(R.id.ivBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockRunnable.pause();
                onBackPressed();
            }
        });

        imgStore = findViewById(R.id.imgStore);
        imgStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWifiConnected(VideoPreviewActivity.this)) {
                    lockRunnable.pause();
                    // A store result comes back with request code 100 and reloads the themes.
                    startActivityForResult(new Intent(VideoPreviewActivity.this, StoreActivity.class), 100);
                } else {
                    Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }

            }
        });


        ll_bitmapSF = findViewById(R.id.ll_bitmapSF);
        iv_next_done = findViewById(R.id.iv_next_done);
        iv_next_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This capture happens before push views are hidden; each save branch captures
                // again after the loop, and that later bitmap is the one written.
                final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }

                lockRunnable.pause();

                // With the timer elapsed and an ad ready, saving is stored as flag 4 and runs from
                // the ad callback.
                if (mFulladsTimerBoolean) {
                    if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                        newflag = 4;
                        mGoogleInterstitialAd.show();
                    } else {
                        saveDialog.show();
                        // Captured again after the push views were hidden so they do not appear in
                        // the saved overlay.
                        final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                        method_save_bitmap(final_last_bitmapoverlay);
                        // The d%d.png pattern makes FFmpeg read the selected theme's numbered
                        // frames as an image sequence.
                        Glob.zipPath = themeArrayList.get(selectedIndex).getZip() + "/d%d.png";
                        File file = new File(FileUtils.APP_DIRECTORY, "Lastvideos");
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        File outputFile = new File(file, getVideoName());
                        savedPath = outputFile.getAbsolutePath();
                        // The theme frames loop at 20 per second over the temp clip, and
                        // shortest=1 ends the output when the clip ends.
                        String[] commande = {"-i", videoTemp_final, "-framerate", "20", "-loop", "1", "-i", Glob.zipPath, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", savedPath};
                        execFFmpegBinaryFinal(commande, savedPath);
                    }
                    mFulladsTimerBoolean = false;

                } else {
                    saveDialog.show();
                    final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
                    method_save_bitmap(final_last_bitmapoverlay);
                    // Same save steps as the branch above, run when the ad timer has not elapsed.
                    Glob.zipPath = themeArrayList.get(selectedIndex).getZip() + "/d%d.png";
                    File file = new File(FileUtils.APP_DIRECTORY, "Lastvideos");
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File outputFile = new File(file, getVideoName());
                    savedPath = outputFile.getAbsolutePath();
                    // Output goes to the fixed name inside Lastvideos, replaced by -y on each
                    // save.
                    String[] commande = {"-i", videoTemp_final, "-framerate", "20", "-loop", "1", "-i", Glob.zipPath, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", savedPath};
                    execFFmpegBinaryFinal(commande, savedPath);
                }

            }
        });

        ll_ivoverlay_click = findViewById(R.id.ll_ivoverlay_click);
        ivoverlay = findViewById(R.id.ivoverlay);
        txtOverlay = findViewById(R.id.txtOverlay);
        ll_ibAddStrickers = findViewById(R.id.ll_ibAddStrickers);
        ibAddStrickers = findViewById(R.id.ibAddStrickers);
        txtSticker = findViewById(R.id.txtSticker);
        ll_text_click = findViewById(R.id.ll_text_click);
        ivtextview = findViewById(R.id.ivtextview);
        txtText = findViewById(R.id.txtText);
        ll_frame_click = findViewById(R.id.ll_frame_click);
        ivframeview = findViewById(R.id.ivframeview);
        txtFrame = findViewById(R.id.txtFrame);
        llContainer = findViewById(R.id.llContainer);
        selectEffectLayout = findViewById(R.id.selectEffectLayout);
        stickerLayout = findViewById(R.id.stickerLayout);
        frameLayout = findViewById(R.id.frameLayout);
        rvcat_strickers = findViewById(R.id.rvcat_strickers);
        rvselect_strickers = findViewById(R.id.rvselect_strickers);
        // The sticker grid shows five columns.
        rvselect_strickers.setLayoutManager(new GridLayoutManager(this, 5));
        stickerMore = findViewById(R.id.stickerMore);
        recyclerFrameEffect = findViewById(R.id.recyclerFrameEffect);
        recyclerFrameEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Decodes every border asset now, once per setUpVideo call.
        recyclerFrameEffect.setAdapter(new FrameAdapter(this, borderArrayList(this)));
        recyclerFrameEffect.setItemAnimator(new DefaultItemAnimator());

        mIvFrame = findViewById(R.id.mIvFrame);
        // Each tab first resets all tabs with comon_color, then highlights itself and shows its
        // own panel.
        ll_ivoverlay_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comon_color();
                selectEffectLayout.setVisibility(View.VISIBLE);
                ivoverlay.setColorFilter(getResources().getColor(R.color.transparent));
                txtOverlay.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        ll_ibAddStrickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comon_color();
                ibAddStrickers.setColorFilter(getResources().getColor(R.color.transparent));
                txtSticker.setTextColor(getResources().getColor(R.color.blue));
                stickerLayout.setVisibility(View.VISIBLE);

                // A new adapter over stickerArrayList is made on each open, so setClick must
                // follow to attach the listener to it.
                galleryAdapter = new GalleryAdapter(stickerArrayList, VideoPreviewActivity.this);
                rvselect_strickers.setAdapter(galleryAdapter);
                setClick();
            }
        });
        ll_text_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comon_color();
                // Playback pauses while the text editor is open; its result returns with request
                // code 5555.
                lockRunnable.pause();
                ivtextview.setColorFilter(getResources().getColor(R.color.transparent));
                txtText.setTextColor(getResources().getColor(R.color.blue));
                startActivityForResult(new Intent(VideoPreviewActivity.this, TextnewActivity.class), 5555);
            }
        });
        ll_frame_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comon_color();
                ivframeview.setColorFilter(getResources().getColor(R.color.transparent));
                txtFrame.setTextColor(getResources().getColor(R.color.blue));
                frameLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Attaches the sticker-tap listener to the current galleryAdapter; each tap adds the sticker
     * at once or after an ad.
     */
    public void setClick() {
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String str) {
                // Saved before the ad check, so flag 3 can add the same sticker later.
                newstr = str;

                if (mFulladsTimerBoolean) {
                    if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                        newflag = 3;
                        mGoogleInterstitialAd.show();
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(new File(str).getAbsolutePath());
                        // stop pauses the video and animation while the sticker is placed.
                        lockRunnable.stop();
                        // Inflating with llContainer as root attaches the sticker view and returns
                        // the container.
                        FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                        sfv = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                        // The index given to the tag and list entry is the list size before the
                        // add.
                        sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                        Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                        Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                        sfv.setDrawable(new BitmapDrawable(getResources(), bitmap));
                        sfv.showPushView();

                        // Every sticker, the new one included, has its push view hidden after this
                        // loop.
                        for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                            Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                        }
                    }
                    mFulladsTimerBoolean = false;

                } else {
                    // Same insertion steps as above, run when the ad timer has not elapsed.
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(str).getAbsolutePath());
                    lockRunnable.stop();
                    FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                    sfv = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                    Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;

                    sfv.setDrawable(new BitmapDrawable(getResources(), bitmap));
                    sfv.showPushView();

                    for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                        Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                    }
                }
            }
        });
    }

    /**
     * Callback from the border list; it forwards to frameClick.
     */
    @Override
    public void FrameClick(int position, Bitmap bitmap) {
        frameClick(position, bitmap);
    }

    /**
     * Saves the tapped border, then applies it now or after an ad; position 0 stands for no
     * border.
     */
    private void frameClick(int position, Bitmap bitmap) {
        newposition = position;
        newbitmap = bitmap;

        if (mFulladsTimerBoolean) {
            if (mGoogleInterstitialAd != null && mGoogleInterstitialAd.isLoaded()) {
                newflag = 2;
                mGoogleInterstitialAd.show();
            } else {
                if (position == 0) {
                    setFrame(null);
                } else {
                    setFrame(bitmap);
                }
            }
            mFulladsTimerBoolean = false;

        } else {
            if (position == 0) {
                setFrame(null);
            } else {
                setFrame(bitmap);
            }
        }
    }

    /**
     * null clears the frame image; any other bitmap is kept and shown scaled to the output size.
     */
    public void setFrame(Bitmap bmp_framee) {
        if (bmp_framee == null) {
            mIvFrame.setImageBitmap(null);

        } else {
            this.newbmp_framee = bmp_framee;
            setbitmap_method(bmp_framee);
        }
    }

    /**
     * Scales the border to MyApplication.sqare_V_width by sqare_V_hight without bilinear
     * filtering, so a border of another aspect ratio is stretched.
     */
    private void setbitmap_method(Bitmap bmp_framee) {
        if (bmp_framee != null) {
            Bitmap resized = Bitmap.createScaledBitmap(
                    bmp_framee,
                    MyApplication.sqare_V_width,
                    MyApplication.sqare_V_hight,
                    false);
            mIvFrame.setImageBitmap(resized);
        }
    }

    /**
     * Resets all four tab icons and labels to grey and hides all three panels, so the caller can
     * then highlight one tab.
     */
    public void comon_color() {
        ivoverlay.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        ivtextview.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        ivframeview.setColorFilter(getResources().getColor(R.color.main_mini_gray));

        txtOverlay.setTextColor(getResources().getColor(R.color.main_mini_gray));
        txtSticker.setTextColor(getResources().getColor(R.color.main_mini_gray));
        txtText.setTextColor(getResources().getColor(R.color.main_mini_gray));
        txtFrame.setTextColor(getResources().getColor(R.color.main_mini_gray));

        selectEffectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);

    }

    /**
     * Writes the bitmap to bitmap_temp.png in the app directory, replacing any earlier file; the
     * last save pass reads it as its overlay. Failures are only logged.
     */
    public void method_save_bitmap(Bitmap mBitmaps) {
        File imageFolder = new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png");
        FileOutputStream out;
        try {
            if (imageFolder.exists()) {
                imageFolder.delete();
            }
            out = new FileOutputStream(imageFolder);
            mBitmaps.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the view into a bitmap of its measured size and center-crops that into an output-sized
     * bitmap.
     */
    public Bitmap createBitmapFromView(View view) {
        // The new layout params apply only at the next layout, so the size used below is the one
        // measured in the last layout pass.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // A view not laid out yet has a measured size of zero, and createBitmap throws for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        int resizedWidth = MyApplication.sqare_V_width;
        int resizedHeight = MyApplication.sqare_V_hight;
        float ratioX = resizedWidth / (float) bitmap.getWidth();
        float ratioY = resizedHeight / (float) bitmap.getHeight();

        // center-crop the captured view into the output size
        float scale = Math.max(ratioX, ratioY);

        // Example: a 1080 x 1000 view into 720 x 720 gives ratios 0.667 and 0.72; scale 0.72
        // yields 777.6 x 720, left -28.8 and top 0, so 28.8 px are cut from each side.
        float scaledWidth = scale * bitmap.getWidth();
        float scaledHeight = scale * bitmap.getHeight();
        float left = (resizedWidth - scaledWidth) / 2;
        float top = (resizedHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap outputBitmap = Bitmap.createBitmap(resizedWidth, resizedHeight, bitmap.getConfig());

        Canvas canvas1 = new Canvas(outputBitmap);
        // A null source rect draws the whole bitmap into targetRect; parts outside the output are
        // cut off.
        canvas1.drawBitmap(bitmap, null, targetRect, null);
        return outputBitmap;
    }

    /**
     * Second pass: lays the theme frames over the temp clip; when it succeeds, onFinish starts the
     * third pass with the captured overlay.
     */
    public void execFFmpegBinaryFinal(final String[] command, final String finalpath) {
        // Cleared here so a success flag left by an earlier pass cannot trigger the next step.
        videocreated = false;
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        if (ffmpeg.isSupported()) {
            try {

                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {
                        Log.e("FAILED with output : ", s);
                        // On failure only the dialog closes; no message is shown and no further
                        // pass runs.
                        saveDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("SUCCESS with  ", s);
                        videocreated = true;
                    }

                    @Override
                    public void onProgress(String s) {
                        try {
                            Log.e(" FFMPEG_onProgress :", s);
                            Scanner sc = new Scanner(s);
                            // Reads the time= value from the log line; an empty match throws in
                            // the parse below and is caught.
                            String duration = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                            if (duration == null) {
                                return;
                            }
                            String[] data = duration.split(":");
                            try {
                                if (videoLengthInSec == 0)
                                    return;

                                float percent = 100;
                                // Progress is measured against the input length; for example
                                // time=00:00:07.00 with videoLengthInSec 14 shows 50.
                                float value = ((Integer.parseInt(data[0]) * 3600) + (Integer.parseInt(data[1]) * 60) + Float.parseFloat(data[2])) / videoLengthInSec * 100;
                                if (value <= 100) {
                                    percent = value;
                                }
                                duration = String.valueOf(percent);

                                duration = duration.substring(0, duration.indexOf("."));
                                saveProgressText.setText("Rendering Video (" + duration + "%)...");

                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.e("Started command ", " ffmpeg ");
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after onSuccess or onFailure. videocreated is cleared when
                        // each run starts and set only in onSuccess, so the merge step starts only
                        // after a successful render.
                        if (videocreated) {
                            // Third pass: movie= loads bitmap_temp.png, scale2ref stretches it to
                            // the video's size, setsar=1 sets square pixels and overlay places it
                            // 1 px from the left and bottom edges.
                            saveProgressText.setText("Merging....");
                            String outputPath = Glob.getExternalOutputFileName(VideoPreviewActivity.this);
                            File imageFolder = new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png");
                            String watermarkPath = imageFolder + "";
                            // enable turns the overlay off while t lies between videoLengthInSec
                            // and 210 seconds, so in a clip of that rounded length it is drawn for
                            // the whole clip.
                            String[] commande = {
                                    "-i", finalpath,
                                    "-filter_complex"
                                    , "movie=" + watermarkPath + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t," + videoLengthInSec + ",210)') "
                                    , "-c:v"
                                    , "libx264"
                                    , "-crf", "24"
                                    , "-preset"
                                    , "ultrafast"
                                    , outputPath};

                            execFFmpegBinary_overlay(commande, outputPath);

                        }
                    }
                });
            } catch (Exception e) {
                Log.e("execFFmpegBinary: ", e.getMessage());
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Third pass: when it succeeds, the intermediate files are removed and VideoViewActivity opens
     * with the output path.
     */
    public void execFFmpegBinary_overlay(final String[] command, final String outputPath) {
        // Reset for this pass so only its own onSuccess can let onFinish continue.
        videocreated = false;
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        if (ffmpeg.isSupported()) {
            try {
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                        Log.e("tag", "FAILED with output : " + s);
                        saveDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("tag", "SUCCESS with output : " + s);
                        videocreated = true;
                    }

                    @Override
                    public void onProgress(String s) {
                        Log.e(" FFMPEG_onProgress :", s);
                        Scanner sc = new Scanner(s);
                        // "time=N/A" has no number and yields null, like a line without a time.
                        String duration = sc.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (duration != null) {
                            String[] data = duration.split(":");
                            // With a length of zero no progress text is set.
                            if (videoLengthInSec == 0)
                                return;

                            float percent = 100;
                            // Example: time=00:01:30.00 with videoLengthInSec 120 gives 90 / 120 *
                            // 100 = 75.0, shown as 75.
                            float value = ((Integer.parseInt(data[0]) * 3600) + (Integer.parseInt(data[1]) * 60) + Float.parseFloat(data[2])) / videoLengthInSec * 100;
                            if (value <= 100) {
                                percent = value;
                            }
                            duration = String.valueOf(percent);

                            duration = duration.substring(0, duration.indexOf("."));
                            saveProgressText.setText("Exporting Video (" + duration + "%)...");

                            Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg ");
                    }


                    @Override
                    public void onFinish() {
                        if (videocreated) {
                            // Lastvideos, where the second pass wrote its file, is emptied once
                            // the final file exists.
                            File file = new File(FileUtils.APP_DIRECTORY, "Lastvideos");
                            if (file.exists()) {
                                File[] listFile = file.listFiles();
                                for (File f : listFile) {
                                    f.delete();
                                }
                            }
                            Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                            // The viewer receives the output under the "filepath" extra.
                            intent.putExtra("filepath", outputPath);
                            startActivity(intent);
                            Log.e("onFinish: ", "onFinish");
                            saveDialog.dismiss();
                        }
                    }

                });
            } catch (Exception e) {
                Log.e("tag", "execFFmpegBinary_overlay: " + e.getMessage());
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shared by the second and third passes; each clears it on start and sets it only in
     * onSuccess.
     */
    public boolean videocreated = false;

    /**
     * Only RESULT_OK results are handled: 100 from the theme store, 444 from the sticker store and
     * 5555 from the text editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The theme list is reloaded so a newly downloaded folder can be matched by name.
                loadThemes();
                String s = data.getStringExtra("result").toLowerCase();
                // Each theme whose name equals the result, ignoring case, is applied, the row is
                // rebuilt and playback resumes.
                for (int i = 0; i < themeArrayList.size(); i++) {
                    if (themeArrayList.get(i).getName().equalsIgnoreCase(s)) {
                        manipulateEffect(i);
                        initializeSelectionLayout();
                        lockRunnable.play();
                    }
                }
            } else if (requestCode == 444) {
                // Categories are reloaded so a downloaded folder shows up, then any category whose
                // path contains the result string is selected.
                loadStickerCategory();
                String s = data.getStringExtra("result");
                for (int i = 0; i < stickerCategoryArrayList.size(); i++) {
                    if (stickerCategoryArrayList.get(i).getPath().contains(s)) {
                        for (int j = 0; j < stickerCategoryArrayList.size(); j++) {
                            stickerCategoryArrayList.get(j).setSelected(false);
                        }
                        stickerCategoryArrayList.get(i).setSelected(true);
                        loadStickerStorage(s);
                        // galleryAdapter comes from the sticker tab, so this refresh needs that
                        // tab to have been opened before.
                        galleryAdapter.notifyDataSetChanged();
                        stickerCategoryAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 5555) {
                // Adds the text bitmap from TextnewActivity.bmap_text_new as a sticker, with the
                // same inflate, tag and list steps as an image sticker.
                FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                sfv2 = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                sfv2.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                Utils.clgstickerviewsList.add(new StickerData(sfv2, Utils.clgstickerviewsList.size()));
                Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;

                sfv2.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.bmap_text_new));

                sfv2.showPushView();

                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }
            }
        }
    }

    /**
     * Fixed name used for both the temp clip and the second-pass file, so each run overwrites the
     * previous one.
     */
    public String getVideoName() {
        return "Temp_Video.mp4";
    }

    /**
     * Returns true for any active network, of whatever type; null from getActiveNetworkInfo means
     * none.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Controls playback of the video and theme animation together and fades the play/pause icon;
     * isPause holds the current state.
     */
    class LockRunnable implements Runnable {
        boolean isPause = false;

        @Override
        public void run() {
            // While playing, run only posts itself again every 75 ms; the pause flag ends the
            // chain.
            if (isPause == false) {
                handler.postDelayed(lockRunnable, Math.round(seconds * 30));
            }
        }

        public boolean isPause() {
            return isPause;
        }

        /**
         * Starts the video and animation when they exist, clears isPause, posts the first tick and
         * fades the icon out.
         */
        public void play() {
            if (videoView != null) {
                videoView.start();
            }

            if (playingAnimation != null) {
                playingAnimation.start();
            }
            isPause = false;
            handler.postDelayed(lockRunnable, Math.round(seconds * 30));
            // Fades the icon from fully visible to clear over 500 ms, then marks it invisible.
            AlphaAnimation animSet = new AlphaAnimation(1.0f, 0.0f);
            animSet.setDuration(500);
            animSet.setFillAfter(true);
            animSet.setAnimationListener(new Animation.AnimationListener() {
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
            });
            ivPlayPause.startAnimation(animSet);
        }

        /**
         * Pauses the video and stops the animation, sets isPause, and fades the icon in over 500
         * ms; fillAfter keeps it visible.
         */
        public void pause() {
            if (videoView != null) {
                videoView.pause();
            }
            if (playingAnimation != null) {
                playingAnimation.stop();
            }
            isPause = true;
            AlphaAnimation animSet = new AlphaAnimation(0.0f, 1.0f);
            animSet.setDuration(500);
            animSet.setFillAfter(true);
            ivPlayPause.startAnimation(animSet);
            animSet.setAnimationListener(new Animation.AnimationListener() {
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
            });
        }

        /**
         * Same as pause; the video keeps its position and play later resumes from there.
         */
        public void stop() {
            pause();
        }
    }

    /**
     * Reads the input's length with a temporary MediaPlayer and stores it, rounded up to whole
     * seconds, in videoLengthInSec.
     */
    private void getVideoLength() {
        // The path string from the intent is parsed as a Uri for MediaPlayer.create.
        Uri uri = Uri.parse(videoInputPath);
        MediaPlayer mp = MediaPlayer.create(this, uri);
        // getDuration returns milliseconds.
        int duration = mp.getDuration();
        // The length is rounded up to whole seconds, so 9.2 s becomes 10 and a clip shorter than
        // 1 s gives 1. Progress can therefore end slightly below 100%.
        videoLengthInSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration + 999);

        // The player is only used to read the length, so it is released right away.
        mp.release();
    }

}
