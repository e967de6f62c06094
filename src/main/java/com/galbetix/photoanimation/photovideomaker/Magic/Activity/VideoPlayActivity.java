/*
 * Plays a looping preview of the effect held in MyApplication.selectedEffectClass and offers two
 * download paths driven by the same AsyncTask. The create button fetches the effect's asset zip,
 * accepts it only if its length equals getAssets_size, unzips it into the data directory and opens
 * GalleryActivity. The share button fetches the video itself into the external directory and hands
 * it to a share chooser. Either path is skipped when its target already exists, and each start,
 * view or download reports a count to the server by POST. The justDownload and flagstop flags and
 * the static filpath are shared between the click handlers, downloadFile and the task's callbacks.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.OkHttpDownloader;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.StringUtils2;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.ZipFileManager;
import com.galbetix.photoanimation.photovideomaker.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.OkHttpClient;

import photovideoinfotech.photovideomaker.R;

public class VideoPlayActivity extends AppCompatActivity {
    LottieAnimationView loaderView;
    PlayerView playerView;
    Button bt_full_player;
    SimpleExoPlayer simpleExoPlayer;
    MediaSource mediaSource;
    TrackSelector trackSelector;
    DefaultHttpDataSourceFactory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    /**
     * Window index for seekTo; it is only set here, so every seek in this class targets window 0.
     */
    int currentWindow = 0;
    RelativeLayout create_button,share_button;
    /**
     * Base name taken from the assets URL by downloadFile. onPostExecute reads it again for the
     * unzip folder, so it must be set before the task starts.
     */
    String fileName = "";
    /**
     * Static path of the shared video in the external directory. downloadFile sets it, and the
     * share branch of onPostExecute sets it again to the task's target path.
     */
    public static String filpath;
    TextView download_progress;
    public Dialog downloadDialog;
    /**
     * True for share and false for create. The buttons set it before calling downloadFile, which
     * picks the target from it, and onPostExecute picks its branch from it and then clears it on
     * the share path.
     */
    public boolean justDownload;
    /**
     * Stays true while a download may go on. The cancel button sets it false, the read loop checks
     * it after every chunk, and the failure branches of onPostExecute set it back to true so the
     * next download can run.
     */
    public boolean flagstop = true;
    LottieAnimationView downloadImg;
    int fileDownloadingId;
    DownloadManager downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Fullscreen flag hides the status bar over the preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loaderView = findViewById(R.id.pb_loader);
        // Loader spins from the start and is hidden by the listener once the player reaches
        // STATE_READY.
        loaderView.playAnimation();

        playerView = findViewById(R.id.pv_video_player);
        // Play and pause icons must be found before any player call, since pauseVideoPlaying,
        // playVideoPlaying and resetVideoPlaying change their visibility.
        pauseBtn = findViewById(R.id.iv_pause);
        playBtn = findViewById(R.id.iv_play);
        playerView = findViewById(R.id.pv_video_player);

        bt_full_player = findViewById(R.id.bt_full_player);
        bt_full_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVideoPlayer();
            }
        });

        if (simpleExoPlayer!=null){
            simpleExoPlayer.setPlayWhenReady(false);
        }
        try {
            // Counts a view of the selected effect. The response is only logged, and an error or
            // an exception while building the request does not stop the screen from loading.
            AndroidNetworking.post(MyApplication.MAIN_BASE_URL + "MagiclyVideoWatchCount").addBodyParameter("package_name", this.getPackageName()).addBodyParameter("video_id", String.valueOf(MyApplication.selectedEffectClass.getId())).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && response != "") {
                        Log.e("onResponsemore", response);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    Log.e("API222",anError.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog, its progress text and the download manager must exist before either button
        // can reach downloadFile.
        setDownloadDialog();
        // The player is built only when watchMagic is neither 3 nor 6. Otherwise simpleExoPlayer
        // stays null, and the play, pause and onPause paths do nothing because each one checks for
        // null.
        if (MyApplication.watchMagic != 3&&MyApplication.watchMagic != 6) {
            setExoPlayer(MyApplication.selectedEffectClass.getNew_video());
        }

        create_button = findViewById(R.id.create_button);
        create_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected effect the click is ignored, since downloadFile reads that
                // effect's URLs, id and size.
                if(MyApplication.selectedEffectClass==null){
                    return;
                }
                if(isNetworkAvailable()){
                    // False sends downloadFile and onPostExecute down the asset-zip, unzip and
                    // gallery path.
                    justDownload = false;
                    downloadFile();
                }
                else {
                    Toast.makeText(VideoPlayActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        share_button = findViewById(R.id.share_button);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApplication.selectedEffectClass==null){
                    return;
                }
                if(isNetworkAvailable()){
                    // True sends downloadFile and onPostExecute down the video-download and share
                    // path.
                    justDownload = true;
                    downloadFile();
                }
                else {
                    Toast.makeText(VideoPlayActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * True only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Starts true because setExoPlayer begins playback; onClickVideoPlayer flips it and chooses
     * pause or play from it, not from the player's own state.
     */
    boolean isPlayerIsPlaying = true;
    ImageView pauseBtn, playBtn;
    /**
     * Set on the first STATE_READY that happens while an effect is selected.
     */
    public boolean isVideoStarted = false;

    /**
     * Start position for seekTo in setExoPlayerListeners; the STATE_ENDED case sets it back to 0.
     */
    long playbackPosition = 0L;

    /**
     * Stops playback and flashes the play icon for one second as feedback. It is called by the
     * toggle and by onPause.
     */
    public void pauseVideoPlaying() {
        if (simpleExoPlayer != null) {
            pauseBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);
            // Delayed hide keeps the icon from covering the video after the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playBtn.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    public void onClickVideoPlayer() {
        if (isPlayerIsPlaying) {
            isPlayerIsPlaying = false;
            pauseVideoPlaying();
        } else {
            isPlayerIsPlaying = true;
            playVideoPlaying();
        }
    }

    /**
     * Counterpart of pauseVideoPlaying: it resumes playback and flashes the pause icon for one
     * second.
     */
    public void playVideoPlaying() {
        if (simpleExoPlayer == null) {
            return;
        }
        playBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.VISIBLE);
        simpleExoPlayer.setPlayWhenReady(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pauseBtn.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Builds a download manager on OkHttp with three threads, plus a dialog that neither back nor
     * an outside touch can close. The dialog closes only through the cancel button or through
     * onPostExecute.
     */
    public void setDownloadDialog() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        this.downloadManager = new DownloadManager.Builder().context(this).downloader(OkHttpDownloader.create(okHttpClient)).threadPoolSize(3).build();

        this.downloadDialog = new Dialog(this);
        this.downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.downloadDialog.setContentView(R.layout.download_dialog1);
        this.downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.downloadDialog.setCanceledOnTouchOutside(false);
        this.downloadDialog.setCancelable(false);
        // Any dismissal, including the ones from onPostExecute, asks the manager to cancel
        // fileDownloadingId.
        this.downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                VideoPlayActivity.this.downloadManager.cancel(VideoPlayActivity.this.fileDownloadingId);
            }
        });
        this.download_progress = this.downloadDialog.findViewById(R.id.download_progress);

        this.downloadImg = this.downloadDialog.findViewById(R.id.downloadImg);
        this.downloadImg.playAnimation();

        this.downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is cleared before cancel(), so the running read loop stops at its next
                // chunk and onPostExecute treats the file as failed and deletes it.
                VideoPlayActivity.this.flagstop = false;
                VideoPlayActivity.this.downloadDialog.cancel();
            }
        });
    }

    /**
     * Pauses the preview, then either reuses files already on disk or starts a download whose
     * target and post-step depend on justDownload.
     */
    public void downloadFile() {
        if (simpleExoPlayer!=null){
            simpleExoPlayer.setPlayWhenReady(false);
        }
        // The same base name is used for the data folder, the external .mp4 and the zip in the
        // download directory, so a finished unzip is found again on the next create tap.
        fileName = Utils.getFileNameFromPath(MyApplication.selectedEffectClass.getNew_assets());
        filpath = Utils.getExternalDirectoryPath(this) + fileName + ".mp4";
        // Create with an unzipped folder present opens the gallery at once, and share with the
        // .mp4 present shares it at once; neither case downloads or shows the dialog.
        if (new File(Utils.getDataDirectoryPath(this) + fileName).exists() && !this.justDownload) {
            checkAndOpenCreateVideoActivity();
        } else if (new File(filpath).exists() && this.justDownload) {
            shareVideoWIthShareIntent(filpath);
        } else {
            this.downloadDialog.show();
            // Zip target for the create path is the download directory plus fileName, with no
            // extension added.
            StringBuilder sb = new StringBuilder();
            sb.append(Utils.getDownloadDirectoryPath(this));
            sb.append(this.fileName);
            if (this.justDownload) {
                // Share path: the download count is posted and the video URL is saved straight to
                // filpath.
                AndroidNetworking.post(MyApplication.MAIN_BASE_URL + "MagiclyVideoDownloadCount").addBodyParameter("package_name", this.getPackageName()).addBodyParameter("video_id", String.valueOf(MyApplication.selectedEffectClass.getId())).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && response != "") {
                            Log.e("onResponsemore", response);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.e("API222",anError.toString());
                    }
                });
                // getAssets_size is passed only as the starting size for percentages;
                // doInBackground replaces it with the server's length when that length is
                // positive.
                new DownloadFileFromURL(MyApplication.selectedEffectClass.getNew_video(), filpath, this.download_progress, MyApplication.selectedEffectClass.getAssets_size(), this.downloadDialog).execute(new String[0]);
                // Return keeps the asset-count request and asset download below from also running.
                return;
            }

            AndroidNetworking.post(MyApplication.MAIN_BASE_URL + "MagiclyDownloadAssetsCount").addBodyParameter("package_name", this.getPackageName()).addBodyParameter("video_id", String.valueOf(MyApplication.selectedEffectClass.getId())).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && response != "") {
                        Log.e("onResponsemore", response);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    Log.e("API222",anError.toString());
                }
            });
            // Create path: the zip is saved in the download directory, and onPostExecute then
            // checks its size and unzips it.
            new DownloadFileFromURL(MyApplication.selectedEffectClass.getNew_assets(), sb.toString(), this.download_progress, MyApplication.selectedEffectClass.getAssets_size(), this.downloadDialog).execute(new String[0]);
        }
    }

    /**
     * Only starts GalleryActivity. Callers have already found or produced the unzipped assets.
     */
    public void checkAndOpenCreateVideoActivity() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    public void shareVideoWIthShareIntent(String path) {
        // A content URI from the app's FileProvider, with authority package name plus
        // ".fileprovider", is shared instead of a raw file path. That authority must match a
        // provider declared by the app.
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", uriForFile);
        intent.setType("video/*");
        intent.putExtra("android.intent.extra.SUBJECT", "share an Video");
        StringBuilder sb = new StringBuilder();
        // Body text is the share text, a space, then the store URL.
        sb.append(StringUtils2.SHARE_TEXT);
        sb.append(" ");
        sb.append(StringUtils2.PLAY_STORE_URL);
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        startActivity(Intent.createChooser(intent, "Share File Using!"));
    }

    /**
     * Builds the player, chooses a data source for the given URI, prepares it to loop and starts
     * playback, then attaches the state listener.
     */
    public void setExoPlayer(String string) {
        try {
            // The bandwidth meter reports a bitrate of 0 and has no transfer listener, so adaptive
            // selection gets no bandwidth data from it.
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new BandwidthMeter() {
                @Override
                public long getBitrateEstimate() {
                    return 0;
                }

                @Override
                public void addEventListener(Handler eventHandler, EventListener eventListener) {
                }

                @Override
                public void removeEventListener(EventListener eventListener) {
                }

                @Override
                public TransferListener getTransferListener() {
                    return null;
                }
            }));

            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        } catch (Exception e) {
            Log.e("videoActivity", "exp_player" + e.toString());
        }
        dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(string);

        // If the string names an existing local file, a DefaultDataSourceFactory reads it;
        // otherwise the HTTP factory with user agent "exoplayer_video" streams it.
        File file = new File(uri.toString());
        if (file.exists()) {
            mediaSource = new ExtractorMediaSource(uri,
                    new DefaultDataSourceFactory(this, "ua"), new DefaultExtractorsFactory(), null, null);
        } else {
            mediaSource = new ExtractorMediaSource(uri,
                    dataSourceFactory, extractorsFactory, null, null);
        }
        playerView.setPlayer(simpleExoPlayer);
        // Prepares with resetPosition true and resetState false.
        simpleExoPlayer.prepare(mediaSource, true, false);

        // Repeat-all loops the preview for as long as the screen is shown.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

        simpleExoPlayer.setPlayWhenReady(true);
        // setExoPlayerListeners seeks to currentWindow and playbackPosition, both 0 here, and
        // prepares the same source again after the listener is added.
        setExoPlayerListeners();
    }

    public void setExoPlayerListeners() {
        // Every callback only logs except onPlayerStateChanged, which drives the loader and the
        // rewind-on-end.
        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d("PlayerABC", "onTimelineChanged");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d("PlayerABC", "onTracksChanged");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d("PlayerABC", "onLoadingChanged");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("PlayerABC", "onPlayerStateChanged");
                try {
                    if (simpleExoPlayer!=null) {
                        switch (playbackState) {
                            // Idle and buffering both show the loader; only ready hides it.
                            case Player.STATE_IDLE:
                                Log.e("onPlayerStateChanged: ", "loadidle");
                                loaderView.setVisibility(View.VISIBLE);
                                break;
                            case Player.STATE_BUFFERING:
                                Log.e("onPlayerStateChanged: ", "loadstart");
                                loaderView.setVisibility(View.VISIBLE);
                                break;
                            case Player.STATE_READY:
                                Log.e("onPlayerStateChanged: ", "loadcomplete");
                                // First ready with an effect selected records that the video
                                // started; the loader is hidden on every ready either way.
                                if (!isVideoStarted && MyApplication.selectedEffectClass != null) {
                                    isVideoStarted = true;
                                    Log.e("onPlayerStateChanged: ", "loadcomplete111");
                                    loaderView.setVisibility(View.GONE);
                                }
                                loaderView.setVisibility(View.GONE);
                                break;
                            case Player.STATE_ENDED:
                                Log.e("onPlayerStateChanged: ", "loadready");
                                if (simpleExoPlayer != null) {
                                    // At the end, the position goes back to 0 and playback pauses,
                                    // leaving the play icon visible through resetVideoPlaying.
                                    playbackPosition=0L;
                                    simpleExoPlayer.seekTo(currentWindow, playbackPosition);
                                    simpleExoPlayer.setPlayWhenReady(false);
                                    resetVideoPlaying();
                                }
                                break;
                        }
                    }
                }catch (Error e){
                    Log.e("ERROR",e.getMessage());
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.d("PlayerABC", "onRepeatModeChanged");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.d("PlayerABC", "onShuffleModeEnabledChanged");
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.d("PlayerABC", "onPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d("PlayerABC", "onPositionDiscontinuity");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.d("PlayerABC", "onPlaybackParametersChanged");
            }

            @Override
            public void onSeekProcessed() {
                Log.d("PlayerABC", "onSeekProcessed");
            }
        });

        simpleExoPlayer.seekTo(currentWindow, playbackPosition);
        simpleExoPlayer.prepare(mediaSource, true, false);
    }

    /**
     * Like pauseVideoPlaying but with no delayed hide, so the play icon stays on screen until the
     * user taps.
     */
    public void resetVideoPlaying() {
        if (simpleExoPlayer != null) {
            pauseBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen, for example for the gallery or the share chooser, pauses the
        // preview.
        pauseVideoPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources when the activity is destroyed.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
    }

    /**
     * Streams one URL into one local file on a background thread and reports a percentage to the
     * dialog text. onPostExecute then decides between share, unzip and cleanup from justDownload,
     * flagstop and the file on disk.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Local target file path.
         */
        String DownloadVideoPath;
        /**
         * Remote URL to fetch.
         */
        String VideoPath;
        Dialog downloadDialog;
        TextView txtProgress;
        /**
         * Expected byte count used as the divisor for the percentage.
         */
        int videosize;

        DownloadFileFromURL(String url, String path, TextView textView, int size, Dialog dialog) {
            this.DownloadVideoPath = path;
            this.VideoPath = url;
            this.txtProgress = textView;
            this.videosize = size;
            this.downloadDialog = dialog;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strArr) {
            try {
                URL url = new URL(this.VideoPath);
                URLConnection openConnection = url.openConnection();
                openConnection.connect();
                // The length the server gives wins: the share download is handed the zip's size.
                if (openConnection.getContentLength() > 0) {
                    this.videosize = openConnection.getContentLength();
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                FileOutputStream fileOutputStream = new FileOutputStream(this.DownloadVideoPath);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    // stops at end of stream or when the user cancelled the download
                    if (read == -1 || !VideoPlayActivity.this.flagstop) {
                        // Streams are flushed and closed both at end of stream and on cancel. A
                        // cancelled partial file is left here for onPostExecute to delete.
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bufferedInputStream.close();
                        return null;
                    } else {
                        total += read;
                        // Worked example: 512000 bytes read of 1024000 gives 100*512000/1024000 =
                        // 50. The multiply is done in long, so large files do not overflow int
                        // before the divide.
                        publishProgress(new String[]{"" + ((int) ((100 * total) / this.videosize))});
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                // A part of the file is no file: onPostExecute then takes the download as failed.
                new File(this.DownloadVideoPath).delete();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... strArr) {
            try {
                if (Integer.parseInt(strArr[0]) <= 100) {
                    this.txtProgress.setText("Download Effect...(" + Integer.parseInt(strArr[0]) + "%)");
                } else {
                    this.txtProgress.setText("Download Effect...(100%)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Downloading Progress", "===>>>>" + Integer.parseInt(strArr[0]));
        }

        @Override
        public void onPostExecute(String str) {
            File file = new File(this.DownloadVideoPath);
            if (VideoPlayActivity.this.justDownload) {
                VideoPlayActivity.this.justDownload = false;
                // Share fails when the file is missing or the user cancelled. Any partial file is
                // deleted, flagstop and the text are reset, and the dialog closes without sharing.
                if (!file.exists() || !VideoPlayActivity.this.flagstop) {
                    if (new File(this.DownloadVideoPath).exists()) {
                        new File(this.DownloadVideoPath).delete();
                    }
                    VideoPlayActivity.this.flagstop = true;
                    this.txtProgress.setText("0 %");
                    this.downloadDialog.dismiss();
                    return;
                }
                this.downloadDialog.dismiss();
                // Share succeeds: the dialog closes first, then the chooser opens for the
                // downloaded video.
                VideoPlayActivity.filpath = this.DownloadVideoPath;
                try {
                    VideoPlayActivity.this.shareVideoWIthShareIntent(VideoPlayActivity.filpath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!file.exists() || !VideoPlayActivity.this.flagstop || file.length() != MyApplication.selectedEffectClass.getAssets_size()) {
                if (new File(this.DownloadVideoPath).exists()) {
                    new File(this.DownloadVideoPath).delete();
                }
                VideoPlayActivity.this.flagstop = true;
                this.txtProgress.setText("0 %");
                this.downloadDialog.dismiss();
            } else {
                try {
                    // Unzips into the data directory under fileName plus a separator, the folder
                    // downloadFile checks on the next tap. The zip is then deleted, the dialog
                    // closes and the gallery opens.
                    ZipFileManager.unZipDirectory(this.DownloadVideoPath, Utils.getDataDirectoryPath(VideoPlayActivity.this) + VideoPlayActivity.this.fileName + File.separator);
                    StringBuilder sb = new StringBuilder();
                    sb.append(" ");
                    sb.append(new File(this.DownloadVideoPath).delete());
                    // Logs the boolean result of deleting the zip.
                    Log.d("DELETED ", sb.toString());
                    this.downloadDialog.dismiss();
                    VideoPlayActivity.this.checkAndOpenCreateVideoActivity();
                } catch (Error e) {
                    Log.e("IOEXCEPTION: ", e.toString());
                }
            }
        }
    }
}
