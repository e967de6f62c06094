/*
 * Previews a slideshow built from frames that ImageCreatorService writes into
 * application.videoImages, and lets the user change the overlay theme, border frame, per-image
 * duration, music, stickers and text before rendering. Playback runs on a LockRunnable posted to
 * the main Handler: each tick calls displayImage, which loads the next generated frame through
 * Glide, moves the seek bar and time labels, and reposts itself until paused. Overlay themes are
 * folders of numbered PNGs under Glob's zip path, and manipulateEffect plays the chosen folder as
 * a frame-by-frame animation on ivOverlay. Stickers and text become ClgSingleFingerView children
 * of llContainer, registered in the shared Utils.clgstickerviewsList. Changing images or duration
 * stops the service, clears the generated frames and starts it again. On Done, the sticker layer
 * is captured at video size into a static bitmap, and then ProgressActivity replaces this screen.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galbetix.photoanimation.photovideomaker.Adapter.FrameAdapter;
import com.galbetix.photoanimation.photovideomaker.Adapter.GalleryAdapter;
import com.galbetix.photoanimation.photovideomaker.Adapter.MoviewThemeAdapter;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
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
import com.galbetix.photoanimation.photovideomaker.Utill.Utils;
import com.galbetix.photoanimation.photovideomaker.mask.FinalMaskBitmap;
import com.galbetix.photoanimation.photovideomaker.music.audio_activity_tab;
import com.galbetix.photoanimation.photovideomaker.service.ImageCreatorService;
import com.galbetix.photoanimation.photovideomaker.themes.THEMES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import photovideoinfotech.photovideomaker.R;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FrameAdapter.FrameCallback {

    /**
     * Set by loadProgress to the captured ll_bitmapSF layer, scaled to MyApplication.sqare_V_width
     * × sqare_V_hight. It is static so it survives the finish() that follows the capture.
     */
    public static Bitmap final_last_bitmapoverlay;
    /**
     * Loader overlay shown while frames are regenerated; displayImage hides it as soon as a
     * generated frame exists, and its empty click listener swallows taps meant for the views
     * beneath it.
     */
    public static View flLoader;
    /**
     * Name of the sticker category folder whose files are in stickerArrayList; loadStickerStorage
     * sets it.
     */
    public static String stickername;
    public GalleryAdapter galleryAdapter;
    /**
     * Saved by frameClick and initializeSelectionLayout so that newshowFullscreenAds can replay a
     * frame or theme choice.
     */
    public int newposition, newcurrentIndex;
    public Bitmap newbitmap;
    public LinearLayout stickerLayout;
    /**
     * Chooses the action newshowFullscreenAds replays: 1 reapplies theme newcurrentIndex, 2
     * reapplies the frame, 3 adds the sticker at newstr, and any other value does nothing.
     * row_index records the last tapped sticker category.
     */
    public int newflag, row_index = 0;
    public String newstr;
    /**
     * Overlay frame animation of the current theme. manipulateEffect stops the old one before
     * building a new one, and play/pause start and stop it together with the slideshow.
     */
    public AnimationsContainer.FramesSequenceAnimation playingAnimation;
    private ImageView ivOverlay;
    StickerCategoryAdapter stickerCategoryAdapter;
    /**
     * Per-image durations in seconds offered by DurationAdapter. Picking one replaces seconds and
     * regenerates the frames.
     */
    Float[] duration = {1f, 1.5f, 2f, 2.5f, 3f, 4f};
    /**
     * Last non-null frame bitmap passed to setFrame; reset reapplies it after the frames are
     * regenerated.
     */
    Bitmap newbmp_framee;
    LinearLayout ll_frame_layout, ll_edit_view, ll_styletheme_layout, ll_overlay_layout, ll_ivStyle_theme_click, ll_ivFramerecycle_click,
            ll_ivoverlay_click, ll_iveditview_click, ll_ibAddPhoto_click, ll_ibAddMusic_click, ll_ibAddStrickers;
    RecyclerView rvselect, recyclerFrameEffect;
    ImageView ivStyle_theme, ivFramerecycle, ivoverlay, iveditview, ibAddPhoto, ibAddMusic, ibAddStrickers, iv_gifff;
    TextView txtStyle, txtEdit, txtPhoto, txtFrame, txtMusic, txtOverlay, txtDuration, txtSticker, txtText;
    RelativeLayout ll_bitmapSF;
    ProgressBar ProgressBarsaveData1;
    ClgSingleFingerView sfv, sfv2;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While true, onProgressChanged
     * renders and seeks the music, and displayImage leaves the seek bar progress to the finger.
     */
    boolean isFromTouch = false;
    private InterstitialAd mInterstitialAdMob;
    private ImageView imgStore;
    ImageView ibAddDuration, ibAddText;
    ImageView ivPreview;
    private int videoDuration;
    SeekBar seekBar;
    View ivPlayPause;
    /**
     * Index of the next entry of application.videoImages to show; it doubles as the seek bar
     * progress.
     */
    int currentFrame = 0;
    LinearLayout llEdit, iv_next_done;
    RecyclerView rvThemes, rvDuration;
    /**
     * Measured size of ivPreview, captured once on its first pre-draw.
     */
    int widthVideo, heightVideo;
    /**
     * Position in themeArrayList of the active overlay theme; it marks the selected thumbnail and
     * tells loadProgress which folder to use.
     */
    private int selectedIndex;
    MediaPlayer mPlayer;
    FrameLayout llContainer;
    ImageView mIvFrame;
    MyApplication application;
    ArrayList<ImageData> arrayList;
    MoviewThemeAdapter themeAdapter;
    TextView tvTime;
    TextView tvEndTime;
    RequestManager glide;
    /**
     * Main-thread Handler that runs the lockRunnable tick loop.
     */
    Handler handler = new Handler();
    Handler handlerAds = new Handler();
    /**
     * The only tick instance; run() and play() both post this same object, so
     * removeCallbacks(lockRunnable) can cancel any pending tick.
     */
    LockRunnable lockRunnable = new LockRunnable();
    public boolean mFulladsTimerBoolean = false;
    int id;
    /**
     * Seconds each image stays on screen; init replaces the 2.5 default with
     * application.getSecond(). A tick waits Math.round(seconds × 30) ms.
     */
    float seconds = 2.5f;
    ArrayList<String> stickerArrayList = new ArrayList<>();
    ArrayList<StickerCategoryModel> stickerCategoryArrayList = new ArrayList<>();
    LayoutInflater inflater;
    ArrayList<Theme> themeArrayList = new ArrayList<>();
    /**
     * Paths of the non-thumbnail files in the selected theme folder, sorted by manipulateEffect.
     */
    ArrayList<String> zip;

    /**
     * Decodes every asset under "Border" into a bitmap, in listing order, for the frame strip. The
     * try spans the whole loop, so the first exception ends it and the bitmaps decoded so far are
     * returned; an empty or missing folder gives an empty list.
     */
    public static ArrayList<Bitmap> borderArrayList(Activity activity) {
        ArrayList arrayList = new ArrayList();
        try {
            String[] assets = activity.getAssets().list("Border");
            for (String open : assets) {
                try (InputStream in = activity.getAssets().open("Border" + File.separator + open)) {
                    // BitmapFactory returns null for data it cannot decode, so that entry becomes
                    // null in the list.
                    arrayList.add(BitmapFactory.decodeStream(in));
                }
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * Only builds and configures the interstitial; nothing is shown here. onCreate stores the
     * result in mInterstitialAdMob and then requests the first ad.
     */
    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(PreviewActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
                // Requests the next ad after each close, so a loaded ad is ready for the following
                // showAdmobInterstitial.
                loadAdmobAd();
            }

            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only when one has finished loading; otherwise the call has no effect.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Replays the action recorded in newflag and then clears the flag. onCreate calls it before
     * anything has set newflag, so at that point it only resets mFulladsTimerBoolean.
     */
    public void newshowFullscreenAds() {
        mFulladsTimerBoolean = false;
        if (newflag == 1) {
            manipulateEffect(newcurrentIndex);
            lockRunnable.play();
        } else if (newflag == 2) {
            // Position 0 of the frame strip means "no frame" and clears mIvFrame; other positions
            // reapply the stored bitmap.
            if (newposition == 0) {
                setFrame(null);
            } else {
                setFrame(newbitmap);
            }
        } else if (newflag == 3) {
            // Same sticker-adding sequence as setClick, using the path kept in newstr.
            File imgFile = new File(newstr);
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            lockRunnable.stop();
            // inflate with a root attaches the new raw_image_sticker view to llContainer and
            // returns llContainer itself, so the last child is the sticker just added.
            FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
            sfv = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
            // The tag index and the StickerData index both equal the list size before the add,
            // e.g. 0 for the first sticker; selectedPos then points at that new entry.
            sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
            Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
            Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
            sfv.setDrawable(new BitmapDrawable(getResources(), myBitmap));
            sfv.showPushView();
            // Hides the push view on every registered sticker, the new one included, so once the
            // loop ends none of them shows it.
            for (int l = 0; l < Utils.clgstickerviewsList.size(); l++) {
                (Utils.clgstickerviewsList.get(l)).singlefview.hidePushView();
            }
        }
        newflag = 0;
    }
    public boolean isWifiConnected(Context context) {
        // Any active network counts, not only Wi‑Fi.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null) {
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // The interstitial must be created before loadAdmobAd, which calls loadAd on
        // mInterstitialAdMob.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        application = MyApplication.getInstance();
        // Frames left from an earlier preview are dropped before the service starts, so seekBar's
        // secondary progress counts only frames from this run.
        application.videoImages.clear();
        MyApplication.isBreak = false;
        // The service generates the preview frames for the theme named in "selected_theme".
        Intent serviceStart = new Intent(getApplicationContext(), ImageCreatorService.class);
        serviceStart.putExtra("selected_theme", application.getCurrentTheme());
        startService(serviceStart);
        // bindView must come before init, which uses seekBar, tvEndTime, ivPreview, rvThemes and
        // rvDuration. newclick_andbind must run before any call to comman_color, which touches the
        // views it looks up.
        bindView();
        init();
        addListner();
        newshowFullscreenAds();
        newclick_andbind();
        iv_next_done = findViewById(R.id.iv_next_done);
        ProgressBarsaveData1 = findViewById(R.id.ProgressBarsaveData1);
        iv_next_done.setVisibility(View.VISIBLE);
        ProgressBarsaveData1.setVisibility(View.GONE);
        iv_next_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadProgress finishes the activity; the button is swapped for the progress bar
                // meanwhile, and onResume swaps them back.
                loadProgress();
                iv_next_done.setVisibility(View.GONE);
                ProgressBarsaveData1.setVisibility(View.VISIBLE);
            }
        });
        // The bundled theme is unpacked before loadThemes scans the folder, because
        // manipulateEffect(0) reads themeArrayList.get(0).
        loadStaticZip();
        loadThemes();
        initializeSelectionLayout();
        manipulateEffect(0);
        // The stickers are unpacked before loadStickerCategory lists the sticker root; the get(0)
        // below needs at least one category folder there.
        loadStaticSticker();
        loadStickerCategory();
        loadStickerStorage("stiker");
        stickerCategoryArrayList.get(0).setSelected(true);
    }

    /**
     * Rebuilds the category list with one entry per item in the sticker root, each pointing at
     * that folder's thumb.png; none is selected afterwards.
     */
    private void loadStickerCategory() {
        stickerCategoryArrayList.clear();
        File fileZip = new File(Glob.getStickerPath(this));
        for (File files : fileZip.listFiles()) {
            stickerCategoryArrayList.add(new StickerCategoryModel(files.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", files.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Refills stickerArrayList in place with the file paths of one category folder. A missing
     * folder leaves the list empty; callers follow with galleryAdapter.notifyDataSetChanged().
     */
    public void loadStickerStorage(String sticker) {
        stickername = sticker;
        stickerArrayList.clear();
        File file = new File(Glob.getStickerPath(this) + "/" + stickername);
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            for (File f : listFile) {
                // Skips any file whose absolute path contains "thumb", such as the category's
                // thumb.png.
                if (!f.getAbsolutePath().contains("thumb")) {
                    stickerArrayList.add(f.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Builds one Theme per folder under the zip path: name = folder name, icon = folder/thumb.png,
     * zip = folder path. Its order comes from listFiles, and initializeSelectionLayout maps its
     * thumbnail positions onto this list by index.
     */
    private void loadThemes() {
        themeArrayList.clear();
        File fileZip = new File(Glob.getZipPath(this));
        if (fileZip.isDirectory()) {
            for (File files : fileZip.listFiles()) {
                themeArrayList.add(new Theme(
                        files.getAbsoluteFile().getName(),
                        files.getAbsoluteFile() + "/thumb.png",
                        (String.valueOf(files.getAbsoluteFile()))
                ));
                // Logs the whole list again after each theme is added.
                for (int i = 0; i < themeArrayList.size(); i++) {
                    Log.e("loadThemes name = " + i, themeArrayList.get(i).getName());
                    Log.e("loadThemes icon = " + i, themeArrayList.get(i).getIcon());
                    Log.e("loadThemes zip = " + i, themeArrayList.get(i).getZip());
                }
            }
        }
    }

    /**
     * Extracts the bundled theme1.zip only when its folder is missing, so later launches reuse the
     * extracted copy. A failure is only logged and leaves the folder absent.
     */
    private void loadStaticZip() {
        File zipDir = new File(Glob.getZipPath(this) + "/theme1");
        if (!zipDir.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("theme1.zip"), Glob.getZipPath(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as loadStaticZip, for the bundled stiker.zip under the sticker path.
     */
    private void loadStaticSticker() {
        File zipDir = new File(Glob.getStickerPath(this) + "/stiker");
        if (!zipDir.exists()) {
            try {
                FileZipOperation.unzip(getAssets().open("stiker.zip"), Glob.getStickerPath(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the bottom toolbar. Each handler first calls comman_color to turn every icon and label
     * white and hide every panel, then highlights its own button and opens its panel.
     */
    @SuppressLint("MissingInflatedId")
    private void newclick_andbind() {
        stickerLayout = findViewById(R.id.stickerLayout);
        rvselect = findViewById(R.id.rvselect_strickers);
        // Stickers are laid out five per row.
        RecyclerView.LayoutManager mLayoutManager4 = new GridLayoutManager(this, 5);
        rvselect.setLayoutManager(mLayoutManager4);
        ll_styletheme_layout = findViewById(R.id.ll_styletheme_layout);
        ll_ivStyle_theme_click = findViewById(R.id.ll_ivStyle_theme_click);
        ivStyle_theme = findViewById(R.id.ivStyle_theme);
        txtStyle = findViewById(R.id.txtStyle);
        ll_ivStyle_theme_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ivStyle_theme.setColorFilter(getResources().getColor(R.color.transparent));
                ll_styletheme_layout.setVisibility(View.VISIBLE);
                txtStyle.setTextColor(getResources().getColor(R.color.blue));

            }
        });
        ll_frame_layout = findViewById(R.id.ll_frame_layout);
        ll_ivFramerecycle_click = findViewById(R.id.ll_ivFramerecycle_click);
        ivFramerecycle = findViewById(R.id.ivFramerecycle);
        txtFrame = findViewById(R.id.txtFrame);
        ll_ivFramerecycle_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_edit_view.setVisibility(View.VISIBLE);
                ll_frame_layout.setVisibility(View.VISIBLE);
                ivFramerecycle.setColorFilter(getResources().getColor(R.color.transparent));
                txtFrame.setTextColor(getResources().getColor(R.color.blue));
            }
        });
        ll_ivoverlay_click = findViewById(R.id.ll_ivoverlay_click);
        ll_overlay_layout = findViewById(R.id.ll_overlay_layout);
        ivoverlay = findViewById(R.id.ivoverlay);
        txtOverlay = findViewById(R.id.txtOverlay);
        ll_ivoverlay_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_overlay_layout.setVisibility(View.VISIBLE);
                ivoverlay.setColorFilter(getResources().getColor(R.color.transparent));
                txtOverlay.setTextColor(getResources().getColor(R.color.blue));
            }
        });
        ll_ibAddPhoto_click = findViewById(R.id.ll_ibAddPhoto_click);
        txtPhoto = findViewById(R.id.txtPhoto);
        ibAddPhoto = findViewById(R.id.ibAddPhoto);
        ll_ibAddPhoto_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                // isBreak and edit mode are set before the gallery opens; the 4444 result branch
                // compares the returned selection with arrayList.
                MyApplication.isBreak = true;
                application.isEditModeEnable = true;
                for (int i = 0; i < application.getSelectedImages().size(); i++) {
                    Log.e("spider-before", application.getSelectedImages().get(i).imagePath);
                }
                // Request code 4444 routes the gallery result to the image-change branch of
                // onActivityResult.
                startActivityForResult(new Intent(PreviewActivity.this, GalleryActivity.class).putExtra("onActivity", true), 4444);
                ibAddPhoto.setColorFilter(getResources().getColor(R.color.transparent));
                txtPhoto.setTextColor(getResources().getColor(R.color.blue));
            }
        });
        ll_edit_view = findViewById(R.id.ll_edit_view);
        ll_iveditview_click = findViewById(R.id.ll_iveditview_click);
        iveditview = findViewById(R.id.iveditview);
        txtEdit = findViewById(R.id.txtEdit);
        ll_iveditview_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_edit_view.setVisibility(View.VISIBLE);
                iveditview.setColorFilter(getResources().getColor(R.color.transparent));
                txtEdit.setTextColor(getResources().getColor(R.color.blue));
            }
        });
        ll_ibAddMusic_click = findViewById(R.id.ll_ibAddMusic_click);
        txtMusic = findViewById(R.id.txtMusic);
        ibAddMusic = findViewById(R.id.ibAddMusic);
        ll_ibAddMusic_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Music is stopped before the picker opens; the 101 result branch rebuilds the
                // player from the chosen track.
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                comman_color();
                ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
                txtMusic.setTextColor(getResources().getColor(R.color.blue));
                loadSongSelection();
            }
        });
        ibAddText = findViewById(R.id.ibAddText);
        txtText = findViewById(R.id.txtText);
        ibAddText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ibAddText.setColorFilter(getResources().getColor(R.color.transparent));
                txtText.setTextColor(getResources().getColor(R.color.blue));
                // Request 5555 returns to the branch that adds TextnewActivity.bmap_text_new as a
                // movable sticker.
                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, TextnewActivity.class), 5555);

            }
        });
        ibAddStrickers = findViewById(R.id.ibAddStrickers);
        txtSticker = findViewById(R.id.txtSticker);
        ll_ibAddStrickers = findViewById(R.id.ll_ibAddStrickers);
        ibAddStrickers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                rvselect.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                ibAddStrickers.setColorFilter(getResources().getColor(R.color.transparent));
                txtSticker.setTextColor(getResources().getColor(R.color.blue));
                // A fresh adapter over stickerArrayList is made each time the panel opens, so
                // setClick must follow to give it a click listener.
                galleryAdapter = new GalleryAdapter(stickerArrayList, PreviewActivity.this);
                rvselect.setAdapter(galleryAdapter);
                setClick();

            }
        });
        ibAddDuration = findViewById(R.id.ibAddDuration);
        txtDuration = findViewById(R.id.txtDuration);
        ibAddDuration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_edit_view.setVisibility(View.VISIBLE);
                rvDuration.setVisibility(View.VISIBLE);
                ibAddDuration.setColorFilter(getResources().getColor(R.color.transparent));
                txtDuration.setTextColor(getResources().getColor(R.color.blue));
            }
        });
    }

    /**
     * Puts every toolbar icon and label back to white and hides every option panel, so that
     * exactly the caller's panel opens afterwards.
     */
    public void comman_color() {
        ibAddPhoto.setColorFilter(getResources().getColor(R.color.white));
        ibAddMusic.setColorFilter(getResources().getColor(R.color.white));
        ivStyle_theme.setColorFilter(getResources().getColor(R.color.white));
        ll_styletheme_layout.setVisibility(View.GONE);
        ivFramerecycle.setColorFilter(getResources().getColor(R.color.white));
        ll_frame_layout.setVisibility(View.GONE);
        iveditview.setColorFilter(getResources().getColor(R.color.white));
        ll_edit_view.setVisibility(View.GONE);
        ivoverlay.setColorFilter(getResources().getColor(R.color.white));
        ll_overlay_layout.setVisibility(View.GONE);
        txtOverlay.setTextColor(getResources().getColor(R.color.white));
        txtStyle.setTextColor(getResources().getColor(R.color.white));
        txtMusic.setTextColor(getResources().getColor(R.color.white));
        txtFrame.setTextColor(getResources().getColor(R.color.white));
        txtEdit.setTextColor(getResources().getColor(R.color.white));
        txtPhoto.setTextColor(getResources().getColor(R.color.white));
        stickerLayout.setVisibility(View.GONE);
        rvselect.setVisibility(View.GONE);
        rvDuration.setVisibility(View.GONE);
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.white));
        ibAddText.setColorFilter(getResources().getColor(R.color.white));
        ibAddDuration.setColorFilter(getResources().getColor(R.color.white));
        txtSticker.setTextColor(getResources().getColor(R.color.white));
        txtText.setTextColor(getResources().getColor(R.color.white));
        txtDuration.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * FrameAdapter callback; passes the tapped frame to frameClick.
     */
    @Override
    public void FrameClick(int position, Bitmap bitmap) {
        frameClick(position, bitmap);
    }

    /**
     * Records the choice for newshowFullscreenAds to replay, then applies it.
     */
    private void frameClick(int position, Bitmap bitmap) {
        newposition = position;
        newbitmap = bitmap;
        setFrame(bitmap);
    }

    /**
     * null clears the frame and leaves newbmp_framee unchanged; any other bitmap is stored there
     * and then drawn.
     */
    public void setFrame(Bitmap bitmap) {
        if (bitmap == null) {
            this.mIvFrame.setImageBitmap(null);
            return;
        }
        this.newbmp_framee = bitmap;
        setbitmap_method(bitmap);
    }

    /**
     * Stretches the bitmap to exactly sqare_V_width × sqare_V_hight without filtering, so the
     * aspect ratio is not kept.
     */
    public void setbitmap_method(Bitmap bitmap) {
        if (bitmap != null) {
            this.mIvFrame.setImageBitmap(Bitmap.createScaledBitmap(bitmap, MyApplication.sqare_V_width, MyApplication.sqare_V_hight, false));
        }
    }

    /**
     * Looks up the preview, seek bar and panel views and sets up the store button, the loader
     * spinner, the frame strip and a one-time size measurement.
     */
    private void bindView() {
        imgStore = findViewById(R.id.imgStore);
        imgStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store opens only with an active network; playback is paused first, and
                // request 100 applies the theme it returns.
                if (isWifiConnected(PreviewActivity.this)) {
                    lockRunnable.pause();
                    startActivityForResult(new Intent(PreviewActivity.this, StoreActivity.class), 100);
                } else {
                    Toast.makeText(application, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        llContainer = findViewById(R.id.llContainer);
        ll_bitmapSF = findViewById(R.id.ll_bitmapSF);
        mIvFrame = findViewById(R.id.mIvFrame);
        recyclerFrameEffect = findViewById(R.id.recyclerFrameEffect);
        flLoader = findViewById(R.id.flLoader);
        iv_gifff = findViewById(R.id.iv_gifff);
        // The loader icon spins about its centre once every 500 ms, repeating forever at a
        // constant rate.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(500);
        rotate.setRepeatCount(Animation.INFINITE);
        iv_gifff.startAnimation(rotate);
        flLoader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ivPreview = findViewById(R.id.previewImageView1);
        seekBar = findViewById(R.id.sbPlayTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvTime = findViewById(R.id.tvTime);
        llEdit = findViewById(R.id.llEdit);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        rvThemes = findViewById(R.id.rvThemes);
        rvDuration = findViewById(R.id.rvDuration);
        recyclerFrameEffect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // All border bitmaps are decoded while bindView runs on the UI thread and held by the
        // adapter.
        recyclerFrameEffect.setAdapter(new FrameAdapter(this, borderArrayList(this)));
        recyclerFrameEffect.setItemAnimator(new DefaultItemAnimator());
        // The listener removes itself on its first call, so widthVideo and heightVideo are
        // measured only once.
        ivPreview.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ivPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                        heightVideo = ivPreview.getMeasuredHeight();
                        widthVideo = ivPreview.getMeasuredWidth();
                        return true;
                    }
                });
    }

    /**
     * Regenerates the preview after a duration change. It stops the service, clears Glide's memory
     * cache, deletes the theme's frame folder on a background thread, drops the frame list, shows
     * the loader and stops the music, then runs reset one second later.
     */
    public void new_theme_formate() {
        MyApplication.isBreak_servicess = true;
        stopService(new Intent(this, ImageCreatorService.class));
        glide = Glide.with(this);
        Glide.get(this).clearMemory();
        // Deletion runs on its own thread, and nothing waits for it to finish.
        deleteThemeDirInBackground(application.selectedTheme.toString());
        application.videoImages.clear();
        application.setCurrentTheme(application.selectedTheme.toString());
        flLoader.setVisibility(View.VISIBLE);
        if (mPlayer != null) {
            mPlayer.stop();
        }
        // Uses a new Handler on the main looper; the 1000 ms delay is separate from the tick
        // handler, so removeCallbacks on handler does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 1000);
    }
    private void deleteThemeDirInBackground(final String currentTheme) {
        new Thread() {
            @Override
            public void run() {
                FileUtils.deleteThemeDir(currentTheme);
            }
        }.start();
    }
    /**
     * Reads the saved per-image duration and the selected images, sizes the seek bar and end
     * label, fills the theme and duration strips, shows the first photo and starts music and
     * playback.
     */
    private void init() {
        // seconds must be read before the end time is computed below.
        seconds = application.getSecond();
        inflater = LayoutInflater.from(this);
        glide = Glide.with(this);
        application = MyApplication.getInstance();
        arrayList = application.getSelectedImages();
        // The seek bar covers ANIMATED_FRAME × image count × 1.2 frames, truncated to int;
        // displayImage rewinds when currentFrame reaches this maximum.
        seekBar.setMax((int) ((int) FinalMaskBitmap.ANIMATED_FRAME * arrayList.size() * 1.2));
        // E.g. 10 images at 2.5 s give 25 s, shown as "00:25"; 30 images give 75 s, shown as
        // "01:15".
        int allSec = (int) (arrayList.size() * seconds);
        tvEndTime.setText(String.format("%02d:%02d", allSec / 60, allSec % 60));
        setUpThemeAdapter();
        // The first selected photo stands in until generated frames arrive; at least one image
        // must be selected.
        glide.load(application.getSelectedImages().get(0).imagePath)
                .into(ivPreview);
        setTheme();

    }

    /**
     * With a track picked from the device, it rebuilds the player from application.getMusicData()
     * and plays from frame 0. Otherwise Mainttread copies the theme's built-in music first and
     * starts playback on the UI thread.
     */
    public void setTheme() {

        if (application.isFromSdCardAudio) {
            currentFrame = 0;
            reinitMusic();
            lockRunnable.play();
        } else {
            new Mainttread().start();
        }
    }

    /**
     * Theme thumbnails sit in a one-row horizontal grid; durations sit in a horizontal list.
     */
    private void setUpThemeAdapter() {
        themeAdapter = new MoviewThemeAdapter(this);
        rvThemes.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        rvThemes.setItemAnimator(new DefaultItemAnimator());
        rvThemes.setAdapter(themeAdapter);
        rvDuration.setHasFixedSize(true);
        rvDuration.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvDuration.setAdapter(new DurationAdapter());
    }

    private void addListner() {
        findViewById(R.id.video_clicker).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * Tapping the video area toggles between play and pause.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.video_clicker:
                if (lockRunnable.isPause()) {
                    lockRunnable.play();
                } else
                    lockRunnable.pause();
                break;
        }
    }

    /**
     * Request 101 returns to the branch that switches to device audio.
     */
    public void loadSongSelection() {
        Intent intent = new Intent(this, audio_activity_tab.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Both helpers do nothing when no player exists or it is already in the requested state.
     */
    public void playMusic() {
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Replaces the player with one built from application.getMusicData(), looping. With no music
     * data the current player is left as it is.
     */
    public void reinitMusic() {
        MusicData musicData = application.getMusicData();
        if (musicData != null) {
            // The previous player is released before the field is overwritten, so only one player
            // is held at a time.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each progress change, including those displayImage makes, sets currentFrame. Only during a
     * drag does it also render and seek.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentFrame = progress;
        if (isFromTouch) {
            // A drag cannot pass the frames generated so far: with 120 frames ready, dragging to
            // 300 snaps back to 120.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            displayImage();
            seekMediaPlayer();
        }
    }

    /**
     * Maps the frame index to a position in the track, treating 30 frames as one image.
     */
    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                // The int cast covers the product before the modulo: frame 45 at 2.5 s gives 45 /
                // 30 × 2.5 × 1000 = 3750 ms, which is 750 ms on a 3000 ms track.
                mPlayer.seekTo((int) (currentFrame / 30f * seconds * 1000) % mPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drag start and end flip isFromTouch, which changes what onProgressChanged and displayImage
     * do.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        isFromTouch = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        isFromTouch = false;
    }

    /**
     * Shows one frame per tick, guarded by a lock on the activity. When currentFrame reaches the
     * seek bar maximum, it rewinds and stops. Otherwise it waits while the needed frame is not
     * generated yet, or loads frame currentFrame modulo the generated count and advances the
     * index.
     */
    public void displayImage() {
        synchronized (PreviewActivity.this) {
            // Reaching the end rewinds to frame 0 and stops playback instead of looping.
            if (currentFrame >= seekBar.getMax()) {
                currentFrame = 0;
                seekBar.setProgress(0);
                lockRunnable.stop();

            } else {
                // A visible loader past frame 0 means playback waited for frames; the music starts
                // once they arrive.
                if (currentFrame > 0 && flLoader.getVisibility() == View.VISIBLE) {
                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        mPlayer.start();
                    }
                }

                // Secondary progress equals the number of frames generated so far.
                seekBar.setSecondaryProgress(application.videoImages.size());
                // Waiting branch: no frame is shown, but run() keeps reposting while not paused.
                // With no frames, secondary progress is 0 and progress ≥ 0, so the modulo below is
                // reached only with a non-empty list.
                if (seekBar.getProgress() >= seekBar.getSecondaryProgress()) {
                    Log.e("displayImage", "displayImage");
                } else {
                    flLoader.setVisibility(View.GONE);
                    // Wraps the index into the generated range, e.g. index 130 with 120 frames
                    // shows frame 10.
                    currentFrame %= application.videoImages.size();

                    // Each frame is read through Glide's disk cache and never from its memory
                    // cache, and is set on ivPreview when the load completes.
                    glide.asBitmap().load(application.videoImages.get(currentFrame))
                            .apply(
                                    new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .skipMemoryCache(true)
                            )
                            .into(new SimpleTarget<Bitmap>() {
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    ivPreview.setImageBitmap(resource);
                                }
                            });

                    // currentFrame now names the next frame; during a drag the finger keeps
                    // control of the progress.
                    int progress = ++currentFrame;
                    if (!isFromTouch) {
                        seekBar.setProgress(progress);
                    }
                    // The maximum is recomputed each tick from the current arrayList size.
                    seekBar.setMax((int) ((int) FinalMaskBitmap.ANIMATED_FRAME * arrayList.size() * 1.2));
                    // Elapsed time counts ANIMATED_FRAME + 5 frames per image, each lasting
                    // seconds.
                    int currentSec = (int) (currentFrame / (FinalMaskBitmap.ANIMATED_FRAME + 5.0f) * seconds);
                    tvTime.setText(String.format("%02d:%02d", currentSec / 60, currentSec % 60));
                    int allSec = (int) (arrayList.size() * seconds);

                    tvEndTime.setText(String.format("%02d:%02d", allSec / 60, allSec % 60));
                }
            }
        }
    }

    /**
     * Prepares the render and leaves this screen: it captures the sticker layer, records the
     * overlay frame pattern, cancels the tick loop, opens ProgressActivity, shows a loaded ad and
     * finishes.
     */
    private void loadProgress() {
        // The push views are hidden first so that they are not part of the capture.
        for (int l = 0; l < Utils.clgstickerviewsList.size(); l++) {
            (Utils.clgstickerviewsList.get(l)).singlefview.hidePushView();
        }
        final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);
        if (Glob.isOverlay) {
            // Stores a "<theme folder>/d%d.png" pattern; the %d is the frame number, matching the
            // d1.png, d2.png… names manipulateEffect plays.
            Glob.zipPath = themeArrayList.get(selectedIndex).getZip() + "/d%d.png";
            Log.e("spiderloadProgress: ", Glob.zipPath);
        }
        // Pending ticks are removed so that displayImage does not run on a finishing activity.
        handler.removeCallbacks(lockRunnable);
        startActivity(new Intent(this, ProgressActivity.class));
        showAdmobInterstitial();
        finish();
    }

    /**
     * Draws the view at its current measured size, then scales the result to cover the video size
     * while keeping its aspect, centred, and crops the overflow. E.g. a 1080×1350 view for a
     * 720×720 video: ratios 0.667 and 0.533, max 0.667, scaled to 720×900 at top −90, so 90 px are
     * cut from the top and from the bottom.
     */
    public Bitmap createBitmapFromView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // An ARGB_8888 bitmap keeps the transparent areas of the layer.
        Bitmap finalBasemap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(finalBasemap);
        view.draw(c);
        int videoWidth = MyApplication.sqare_V_width;
        int videoHeight = MyApplication.sqare_V_hight;
        float inWidth = videoWidth;
        float inHeight = videoHeight;
        float outWidth = finalBasemap.getWidth();
        float outHeight = finalBasemap.getHeight();
        float widthRatio = inWidth / outWidth;
        float heightRatio = inHeight / outHeight;
        // scale so the capture covers the whole video size, centred
        float ratio = Math.max(widthRatio, heightRatio);
        float scaledWidth = ratio * outWidth;
        float scaledHeight = ratio * outHeight;
        float left = (inWidth - scaledWidth) / 2;
        float top = (inHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The output is always exactly sqare_V_width × sqare_V_hight, whatever the view size.
        Bitmap dest = Bitmap.createBitmap(videoWidth, videoHeight, finalBasemap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(finalBasemap, null, targetRect, null);
        return dest;
    }

    /**
     * Starts frame generation over: it deletes the old frame files, restarts the service with the
     * current theme, cancels and rewinds playback and clears Glide's caches. After 5 s it restarts
     * music and playback through setTheme and reapplies the last frame.
     */
    public void reset() {
        MyApplication.isBreak = false;
        // Runs before the list is cleared, because the paths it scans come from that list.
        deleteMediascan(this, application.videoImages);
        application.videoImages.clear();
        application.videoImages = new ArrayList<>();
        // isBreak_servicess is cleared only after the temp folder is removed, just before the
        // service starts again.
        FileUtils.deleteTempDir();
        MyApplication.isBreak_servicess = false;
        Log.e("reset: ", "1111111111112222222222222223333333333333333333");
        Intent serviceStart = new Intent(application, ImageCreatorService.class);
        serviceStart.putExtra("selected_theme", application.getCurrentTheme());
        application.startService(serviceStart);
        // Pending ticks are dropped before stop() rewinds, so no tick from the old frames is left.
        handler.removeCallbacks(lockRunnable);
        lockRunnable.stop();
        Glide.get(this).clearMemory();
        // Glide's clearDiskCache must run off the main thread, so it gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }).start();
        glide = Glide.with(this);
        // A new Handler again, so this delayed restart is not cancelled by removeCallbacks on
        // handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTheme();
                setbitmap_method(newbmp_framee);
            }
        }, 5000);
    }

    /**
     * Asks the media scanner about each path and deletes the resulting content URI once the scan
     * completes. If that delete throws, it tries again with the raw path parsed as a Uri, and a
     * second failure is only logged.
     */
    public static void deleteMediascan(final Context context, ArrayList<String> onFiles) {
        MediaScannerConnection.scanFile(context, onFiles.toArray(new String[onFiles.size()]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        context.getContentResolver().delete(Uri.parse(path), null, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The first press re-shows a hidden edit bar and leaves edit mode. Once the bar is visible, a
     * press stops the music and the frame service and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (llEdit.getVisibility() != View.VISIBLE) {
            llEdit.setVisibility(View.VISIBLE);
            application.isEditModeEnable = false;
        } else {
            try {
                if (mPlayer != null) {
                    mPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopService(new Intent(getApplicationContext(), ImageCreatorService.class));

            finish();
        }
    }

    /**
     * Deletes every file below fl at any depth and keeps all the directories, including fl.
     */
    public void dele(File fl) {

        File[] files = fl.listFiles();

        for (int i = 0; i < files.length; i++) {
            if(files[i].isDirectory()) {
                dele(files[i]);
            }
            else {
                files[i].delete();
            }
        }
    }

    /**
     * Every result turns edit mode off, even a cancelled one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        application.isEditModeEnable = false;

        // Cancelled or failed results change nothing further.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Reloads the categories and selects each one whose thumbnail path contains the returned
        // category name, loads its stickers, resumes playback and refreshes both adapters.
        if (requestCode == 444) {
            loadStickerCategory();
            String category = data.getStringExtra("result");
            for (int i = 0; i < stickerCategoryArrayList.size(); i++) {
                if (stickerCategoryArrayList.get(i).getPath().contains(category)) {
                    for (int k = 0; k < stickerCategoryArrayList.size(); k++) {
                        stickerCategoryArrayList.get(k).setSelected(false);
                    }
                    stickerCategoryArrayList.get(i).setSelected(true);
                    loadStickerStorage(category);
                    lockRunnable.play();
                    galleryAdapter.notifyDataSetChanged();
                    stickerCategoryAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 4444) {
            for (int i = 0; i < application.getSelectedImages().size(); i++) {
                Log.e("spider-after", application.getSelectedImages().get(i).imagePath);
            }
            // If images were removed or reordered, the frames no longer match: the service is
            // stopped, playback stops, and the service restarts one second later.
            if (isNeedRestart()) {
                stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                lockRunnable.stop();
                seekBar.postDelayed(new RestartServiceRunnable(), 1000);
                int allSec = (int) ((arrayList.size() - 1) * seconds);
                arrayList = application.getSelectedImages();

                // The maximum becomes (images − 1) × 30, e.g. 8 images give 210.
                seekBar.setMax((application.getSelectedImages().size() - 1) * 30);
                tvEndTime.setText(String.format("%02d:%02d", allSec / 60, allSec % 60));
            } else {
                // With only additions, the service is restarted only if it had already finished,
                // so frames for the new images get generated.
                if (ImageCreatorService.isImageComplate) {
                    MyApplication.isBreak = false;
                    application.videoImages.clear();
                    application.min_pos = Integer.MAX_VALUE;
                    Intent serviceStart = new Intent(getApplicationContext(), ImageCreatorService.class);
                    serviceStart.putExtra("selected_theme", application.getCurrentTheme());
                    startService(serviceStart);
                    currentFrame = 0;
                    seekBar.setProgress(0);
                }
                int allSec = (int) ((arrayList.size() - 1) * seconds);
                arrayList = application.getSelectedImages();
                seekBar.setMax((application.getSelectedImages().size() - 1) * 30);
                tvEndTime.setText(String.format("%02d:%02d", allSec / 60, allSec % 60));
            }
        } else if (requestCode == 100) {
            loadThemes();
            String themeName = data.getStringExtra("result").toLowerCase();
            for (int i = 0; i < themeArrayList.size(); i++) {
                // Applies each downloaded theme whose folder name matches the store result,
                // ignoring case, and rebuilds the thumbnail strip.
                if (themeArrayList.get(i).getName().equalsIgnoreCase(themeName)) {
                    manipulateEffect(i);
                    initializeSelectionLayout();
                    lockRunnable.play();
                }
            }

        } else if (requestCode == 101) {
            // The flag makes later setTheme calls use this track instead of copying the theme's
            // own music.
            application.isFromSdCardAudio = true;
            currentFrame = 0;
            reinitMusic();

            comman_color();
            txtMusic.setTextColor(getResources().getColor(R.color.blue));
            ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
        }
        else if (requestCode == 5555) {

            lockRunnable.stop();
            FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
            sfv2 = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
            sfv2.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
            Utils.clgstickerviewsList.add(new StickerData(sfv2, Utils.clgstickerviewsList.size()));
            Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
            sfv2.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.bmap_text_new));
            sfv2.showPushView();
            for (int l = 0; l < Utils.clgstickerviewsList.size(); l++) {
                (Utils.clgstickerviewsList.get(l)).singlefview.hidePushView();
            }
        }
    }

    /**
     * Deletes only the direct children of f; File.delete fails on a non-empty subfolder, which
     * then stays.
     */
    public void deleteImages(File f) {
        File[] files = f.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Sets the pause flag, so a tick already queued still shows one frame but does not repost.
     */
    @Override
    public void onPause() {
        super.onPause();
        lockRunnable.pause();
    }

    /**
     * Restores the Done button that its click swapped for the progress bar.
     */
    @Override
    public void onResume() {

        iv_next_done.setVisibility(View.VISIBLE);
        ProgressBarsaveData1.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Tells whether the new selection breaks the existing frames: true when images were removed or
     * any of the old positions now holds a different path. Appending keeps it false. E.g.
     * [a,b,c]→[a,c] true, [a,b]→[a,b,c] false, [a,b]→[b,a] true.
     */
    private boolean isNeedRestart() {
        // A shrink is checked first, so the index loop below never reads past the end of the new
        // list.
        if (arrayList.size() > application.getSelectedImages().size()) {
            MyApplication.isBreak = true;
            Log.e("isNeedRestart", "isNeedRestart size");
            return true;
        }
        // Also sets isBreak when a path differs.
        for (int i = 0; i < arrayList.size(); i++) {
            if (!arrayList.get(i).imagePath.equals(application.getSelectedImages().get(i).imagePath)) {
                MyApplication.isBreak = true;
                return true;
            }
        }
        return false;
    }
    /**
     * Creates the category adapter without attaching it to a RecyclerView.
     */
    private void rvcat_strickers() {
        stickerCategoryAdapter = new StickerCategoryAdapter();
    }

    /**
     * On a sticker tap, it saves the path for newshowFullscreenAds, decodes the file at full size,
     * stops playback and adds the image as a movable sticker on llContainer.
     */
    public void setClick() {
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String filepath) {
                // Kept so newflag 3 can add this sticker again later.
                newstr = filepath;

                File imgFile = new File(filepath);
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                lockRunnable.stop();
                FrameLayout container = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                sfv = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                sfv.setDrawable(new BitmapDrawable(getResources(), myBitmap));
                sfv.showPushView();
                for (int l = 0; l < Utils.clgstickerviewsList.size(); l++) {
                    (Utils.clgstickerviewsList.get(l)).singlefview.hidePushView();
                }
            }
        });
    }

    /**
     * Rebuilds the overlay theme strip from scratch, one thumbnail per folder under the zip path.
     * The item at selectedIndex starts selected, and a tap applies that theme and plays.
     */
    private void initializeSelectionLayout() {
        ivOverlay = findViewById(R.id.ivOverlay);
        LinearLayout effectLayout = findViewById(R.id.effectLayout);
        // Old items are removed first, so each call does not add a second strip.
        effectLayout.removeAllViews();
        LayoutInflater layoutInflater = this.getLayoutInflater();
        ArrayList<Bitmap> bmpArray = new ArrayList<>();
        File fileZip = new File(Glob.getZipPath(this));
        File[] listFiles = fileZip.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A folder without thumb.png decodes to null, and its item shows no image.
        for (int i = 0; i < listFiles.length; i++) {
            bmpArray.add(BitmapFactory.decodeFile(listFiles[i].getAbsolutePath() + "/thumb.png", options));
        }
        // Every item in the strip, kept so a tap can deselect the others.
        final ArrayList<ImageView> imageView = new ArrayList<>(bmpArray.size());
        for (int j = 0; j < bmpArray.size(); j++) {
            // When the loop ends, this holds the last item's index.
            newcurrentIndex = j;
            final View effectItem = layoutInflater.inflate(R.layout.item_theme, effectLayout, false);
            final ImageView ivEffectItem = effectItem.findViewById(R.id.effectItem);

            final int finalJ = j;
            ivEffectItem.setImageBitmap(bmpArray.get(j));
            if (j == selectedIndex) {
                ivEffectItem.setSelected(true);
            }
            // Clearing every item before selecting the tapped one keeps a single selection.
            ivEffectItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImageView effect : imageView) {
                        effect.setSelected(false);
                    }
                    ivEffectItem.setSelected(true);
                    manipulateEffect(finalJ);
                    lockRunnable.play();
                }
            });
            imageView.add(ivEffectItem);
            effectLayout.addView(effectItem.findViewById(R.id.frameItemLayout));

        }

    }

    /**
     * Replaces the overlay with the theme at position: it stops the old animation, records the
     * index, collects and sorts the folder's non-thumbnail files, and starts a frame animation
     * over names d1.png upward. It also sets Glob.isOverlay.
     */
    @SuppressLint("SetTextI18n")
    public void manipulateEffect(final int position) {
        if (playingAnimation != null) {
            playingAnimation.stop();
        }
        // Set before the new animation is built, so loadProgress and the thumbnail strip use this
        // theme from now on.
        selectedIndex = position;
        zip = new ArrayList<>();
        File fileZip = new File(themeArrayList.get(position).getZip());
        for (File files : fileZip.listFiles()) {
            // Any path containing "thumb" is left out of the frame count.
            if (!files.getAbsolutePath().contains("thumb")) {
                zip.add(files.getAbsolutePath());
            }
        }
        Collections.sort(zip, new Comparator<String>() {
            @Override
            public int compare(String path1, String path2) {
                return path1.compareToIgnoreCase(path2);
            }
        });
        videoDuration = (zip.size() / 20);
        final ArrayList<String> frames = new ArrayList<>();
        // Frame names are generated, not taken from zip: a folder with thumb.png and
        // d1.png…d40.png gives 40 entries and plays d1.png through d39.png.
        for (int i = 1; i < zip.size(); i++) {
            frames.add(fileZip.getAbsolutePath() + "/d" + i + ".png");
        }
        // Builds the overlay animation on ivOverlay from the frame paths, passing 20 as its third
        // argument.
        playingAnimation = AnimationsContainer.getInstance(this)
                .createFrameByFrameAnimation(ivOverlay, frames, 20);
        playingAnimation.start();
        Glob.isOverlay = true;
    }

    /**
     * Lists the entries of duration. The one equal to seconds is checked and drawn white; the
     * others are black.
     */
    private class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.ViewHolder> {

        public DurationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DurationAdapter.ViewHolder(inflater.inflate(R.layout.duration_list_item, parent, false));
        }

        public void onBindViewHolder(final DurationAdapter.ViewHolder holder, final int position) {
            // Each entry is shown with one decimal, e.g. 1.5f as "1.5 Sec.".
            final float floatValue = duration[position];
            holder.checkedTextView.setText(String.format("%.1f Sec.", floatValue));
            holder.checkedTextView.setChecked(floatValue == seconds);
            if (floatValue != seconds) {
                holder.checkedTextView.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.checkedTextView.setTextColor(getResources().getColor(R.color.white));
            }
            // A tap saves the new duration in application, regenerates the frames through
            // new_theme_formate, and rebinds every row so the check mark moves.
            holder.checkedTextView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    seconds = floatValue;
                    application.setSecond(seconds);
                    holder.checkedTextView.setTextColor(getResources().getColor(R.color.white));
                    new_theme_formate();
                    notifyDataSetChanged();
                }
            });
        }

        public int getItemCount() {
            return duration.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = itemView.findViewById(R.id.text1_chechk);
            }
        }
    }

    /**
     * Tick loop for the preview, plus play/pause/stop control of the overlay animation, music and
     * play icon.
     */
    class LockRunnable implements Runnable {
        boolean isPause = false;

        /**
         * One tick shows one frame; the next is queued only while not paused.
         */
        public void run() {
            PreviewActivity.this.displayImage();
            if (!this.isPause) {
                // Math.round(seconds × 30) ms: 1 s gives 30 ms, 4 s gives 120 ms, so longer
                // durations play the same frames more slowly.
                PreviewActivity.this.handler.postDelayed(PreviewActivity.this.lockRunnable, Math.round(PreviewActivity.this.seconds * 30));
            }
        }

        public boolean isPause() {
            return this.isPause;
        }

        /**
         * Resumes the overlay and music, restarts the tick loop, and fades the play icon out.
         */
        public void play() {
            if (PreviewActivity.this.playingAnimation != null) {
                PreviewActivity.this.playingAnimation.start();
            }
            this.isPause = false;
            PreviewActivity.this.playMusic();
            // Queues the first tick with the same delay as run(): Math.round(2.5 × 30) = 75 ms. A
            // tick still queued is dropped first, so a play() while playing keeps one loop.
            PreviewActivity.this.handler.removeCallbacks(PreviewActivity.this.lockRunnable);
            PreviewActivity.this.handler.postDelayed(PreviewActivity.this.lockRunnable, Math.round(PreviewActivity.this.seconds * 30));
            // Fades the play icon out over 500 ms; the listener hides it at the end.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new PlayFadeOutListener());
            PreviewActivity.this.ivPlayPause.startAnimation(alphaAnimation);
            // Playing also closes edit mode. If the service had already finished, it is started
            // again for the current theme.
            if (PreviewActivity.this.llEdit.getVisibility() != View.VISIBLE) {
                PreviewActivity.this.llEdit.setVisibility(View.VISIBLE);
                application.isEditModeEnable = false;
                if (ImageCreatorService.isImageComplate) {
                    Intent serviceStart = new Intent(getApplicationContext(), ImageCreatorService.class);
                    serviceStart.putExtra("selected_theme", application.getCurrentTheme());
                    startService(serviceStart);
                }
            }

        }

        /**
         * Stops the overlay and music and sets the flag that stops run() from reposting; a tick
         * already queued still runs once.
         */
        public void pause() {
            if (PreviewActivity.this.playingAnimation != null) {
                PreviewActivity.this.playingAnimation.stop();
            }
            // Only run() reads this flag, and video_clicker's toggle reads it through isPause().
            this.isPause = true;
            PreviewActivity.this.pauseMusic();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            PreviewActivity.this.ivPlayPause.startAnimation(alphaAnimation);
            // The listener is added after startAnimation, before the animation starts on the next
            // draw, so onAnimationStart still shows the icon.
            alphaAnimation.setAnimationListener(new PauseFadeInListener());
        }

        /**
         * Pauses, then rewinds to the first frame and rebuilds the music player.
         */
        public void stop() {
            pause();
            // Playback rewinds to the first frame, and the label reads "00:00".
            PreviewActivity.this.currentFrame = 0;

            // A stopped MediaPlayer cannot start again without preparing, so reinitMusic builds a
            // new one.
            if (PreviewActivity.this.mPlayer != null) {
                PreviewActivity.this.mPlayer.stop();
            }
            PreviewActivity.this.reinitMusic();

            PreviewActivity.this.tvTime.setText(String.format("%02d:%02d", 0, 0));
            // Progress 0 goes through onProgressChanged, which only sets currentFrame while no
            // drag is in progress.
            PreviewActivity.this.seekBar.setProgress(PreviewActivity.this.currentFrame);
        }

        /**
         * Makes the play icon visible as its fade-in starts.
         */
        class PauseFadeInListener implements AnimationListener {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                PreviewActivity.this.ivPlayPause.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps the icon visible during the fade-out and hides it once the fade ends.
         */
        class PlayFadeOutListener implements AnimationListener {
            PlayFadeOutListener() {
            }

            public void onAnimationEnd(Animation animation) {
                PreviewActivity.this.ivPlayPause.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                PreviewActivity.this.ivPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Off the UI thread, copies the theme's built-in music into a temp file, prepares a player on
     * it to read its length, and stores it as the application's music. It then starts playback on
     * the UI thread.
     */
    class Mainttread extends Thread {
        public void run() {
            THEMES currentTheme = application.selectedTheme;
            try {
                // mkdirs also succeeds when the folder already exists.
                FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
                final File outputFile = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp3");
                // Any earlier copy is removed, so the new track replaces it completely.
                if (outputFile.exists()) {
                    FileUtils.deleteFile(outputFile);
                }
                // The raw resource id comes from the theme selected in application.
                InputStream myInput = getResources().openRawResource(currentTheme.getThemeMusic());
                FileOutputStream myOutput = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns −1 at the end of the stream.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myInput.close();
                myOutput.close();
                // This player only measures the track; its listener stops and releases it, and
                // reinitMusic builds the playback player.
                final MediaPlayer player = new MediaPlayer();
                player.setDataSource(outputFile.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final MusicData musicData = new MusicData();
                musicData.track_data = outputFile.getAbsolutePath();
                // The listener is attached before prepare(), so the prepared event stores the duration.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        musicData.track_duration = player.getDuration();
                        player.stop();
                        player.release();

                    }
                });
                player.prepare();
                musicData.track_Title = "temp";
                // The track title is always "temp", pointing at the copied file.
                application.setMusicData(musicData);
            } catch (Exception e) {
            }
            // Posted after the try, so playback starts even when the copy or prepare failed and
            // the exception was swallowed.
            runOnUiThread(new innerThread());
        }

        /**
         * Runs on the UI thread: it rebuilds the player from the new music data and starts
         * playback.
         */
        class innerThread implements Runnable {
            innerThread() {
            }

            public void run() {
                reinitMusic();
                PreviewActivity.this.lockRunnable.play();
            }
        }
    }

    /**
     * Lists the category thumbnails; the selected category gets a white background.
     */
    @SuppressLint("NotifyDataSetChanged")
    private class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.item_sticker_category);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Each bind decodes the thumbnail file at full size.
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(new File(stickerCategoryArrayList.get(position).getPath()).getAbsolutePath()));
            // position is the bind-time index captured by the listener; tapping it selects that
            // category and swaps the sticker grid to its files.
            holder.itemView.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category name is the name of the folder that holds the thumbnail.
                    String category = new File(stickerCategoryArrayList.get(position).getPath()).getParentFile().getName();
                    Log.e("onClick: ", category);
                    for (int k = 0; k < stickerCategoryArrayList.size(); k++) {
                        stickerCategoryArrayList.get(k).setSelected(false);
                    }
                    stickerCategoryArrayList.get(position).setSelected(true);
                    loadStickerStorage(category);
                    row_index = position;
                    notifyDataSetChanged();
                    galleryAdapter.notifyDataSetChanged();
                }
            });
            // The background follows the model's selected flag, so notifyDataSetChanged redraws
            // the highlight.
            if (stickerCategoryArrayList.get(position).isSelected()) {
                holder.imageView.setBackgroundColor(Color.WHITE);
            } else {
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return stickerCategoryArrayList.size();
        }
    }

    /**
     * Posted one second after the service was stopped for a changed selection. It clears frames
     * and starts the service again for the current theme.
     */
    class RestartServiceRunnable implements Runnable {
        public void run() {
            MyApplication.isBreak = false;
            application.videoImages.clear();
            // Integer.MAX_VALUE serves as the reset value for min_pos before the service restarts.
            application.min_pos = Integer.MAX_VALUE;
            Intent serviceStart = new Intent(getApplicationContext(), ImageCreatorService.class);
            serviceStart.putExtra("selected_theme", application.getCurrentTheme());
            startService(serviceStart);
        }
    }
}
