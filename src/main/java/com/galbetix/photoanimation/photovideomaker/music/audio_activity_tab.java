/*
 * Hosts a one-tab pager whose file-browser fragment reports a chosen track through the onclick
 * callbacks. Each callback stores the path in filepath, shows it in the label and starts an
 * AudioWife preview bound to the play, pause, seek and time views. The add-music card pauses that
 * preview and opens the cutter screen with the path under request 4444. When the cutter returns a
 * true "result", this screen passes true on and finishes. saveRingtone cuts the sound file between
 * two millisecond marks on a worker thread, registers the output with MediaStore and stores it as
 * MusicData on the application singleton.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Soundfile.CheapSoundFile;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.Utils;

import java.io.File;
import java.io.IOException;

import nl.changer.audiowife.AudioWife;

import photovideoinfotech.photovideomaker.R;

/**
 * Screen for picking a music track. Tracks are chosen in the pager's fragments and previewed
 * through the AudioWife singleton. The caller learns the outcome from the boolean "result" extra,
 * because every exit path uses result code RESULT_OK.
 */
public class audio_activity_tab extends AppCompatActivity implements Fragment_selectAudio.onClickAudio, OnlineMusicFragment.onClickAudio3, Fragment_FileselectAudio.onClickAudio2, WaveformView.WaveformListener {
    public static MediaPlayer mp;
    public Handler mHandler;
    public CheapSoundFile mSoundFile;
    CardView card_add_music;
    Context context;
    String endTime_music;
    /**
     * Path or URI string of the current selection. It stays null until a fragment callback sets
     * it, and the add-music card will not go on while it is null.
     */
    String filepath;
    Fragment_FileselectAudio fragment_fileselectAudio;
    Fragment_selectAudio fragment_selectAudio;
    ImageView iv_music_pause;
    ImageView iv_play;
    TextView left_pointer_music;
    String mExtension;
    File mFile;
    WaveformView mWaveformView;
    OnlineMusicFragment onlineMusicFragment;
    ProgressBar progress_bar1;
    TextView right_pointer_music;
    SeekBar seekbar_music;
    MusicData selectedMusicData;
    TabLayout tabs;
    ViewPager viewPager;
    String mFilename = "record";
    Boolean plypush_music = false;
    /**
     * Offsets in milliseconds, kept as strings and read with Integer.parseInt in saveRingtone, so
     * they must hold plain digits; the start defaults to zero.
     */
    String startTime_music = "00";
    /**
     * Stays null unless something assigns it; saveRingtone cancels it only when it is non-null.
     */
    Dialog progressDialog = null;
    private TextView lltxtmusicname;

    /**
     * Formats a duration as m:ss or h:m:ss. Example: 125000 gives minutes 2 and seconds 5, so the
     * result is "02:05" when the flag is true and "2:05" when it is false. Example: 3725000 gives
     * hours 1 and minutes 62, so the result is "1:2:05".
     */
    public static String getTimeForTrackFormat(int msTime, boolean containsMillisecond) {
        int hours = msTime / 3600000;
        int minutes = msTime / 60000;
        // minutes is the total count, not wrapped at 60, so this leaves the seconds below one
        // minute; the wrap to 0..59 happens only where minutes is printed.
        int seconds = (msTime - ((minutes * 60) * 1000)) / 1000;
        String strTime = "";
        if (hours == 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(strTime);
            // The flag only controls the leading zero on minutes below ten, and only when the time
            // is under an hour; the hours branch never pads.
            stringBuilder.append((!containsMillisecond || minutes >= 10) ? "" : "0");
            stringBuilder.append(minutes % 60);
            stringBuilder.append(":");
            strTime = stringBuilder.toString();
        } else {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(strTime);
            stringBuilder2.append(hours);
            stringBuilder2.append(":");
            stringBuilder2.append(minutes % 60);
            stringBuilder2.append(":");
            strTime = stringBuilder2.toString();
        }
        // Seconds are always padded to two digits, so 5 becomes "05".
        if (seconds < 10) {
            return strTime + "0" + seconds;
        }
        return strTime + seconds;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_tab);
        this.context = this;
        // The Handler is created on the UI thread, so runnables that the saving thread posts to it
        // run back on the UI thread.
        this.mHandler = new Handler();
        this.mWaveformView = (WaveformView) findViewById(R.id.waveform);
        this.mWaveformView.setListener(this);
        ((ImageView) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent f = new Intent();
                f.putExtra("result", false);
                // The caller tells a cancel apart by the false "result" extra.
                audio_activity_tab.this.setResult(RESULT_OK, f);
                audio_activity_tab.this.finish();
            }
        });
        this.progress_bar1 = (ProgressBar) findViewById(R.id.progress_bar1);
        this.seekbar_music = (SeekBar) findViewById(R.id.seekbar_music);
        this.iv_music_pause = (ImageView) findViewById(R.id.iv_music_pause);
        this.iv_play = (ImageView) findViewById(R.id.iv_play);
        this.card_add_music = (CardView) findViewById(R.id.card_add_music);
        this.tabs = (TabLayout) findViewById(R.id.tabs);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.left_pointer_music = (TextView) findViewById(R.id.left_pointer_music);
        this.lltxtmusicname = (TextView) findViewById(R.id.lltxtmusicname);
        this.right_pointer_music = (TextView) findViewById(R.id.right_pointer_music);
        // Only one tab is added, so the pager is built with a count of 1 and only position 0 is
        // ever asked for.
        this.tabs.addTab(this.tabs.newTab().setText("File Manager"));
        final Pager adapter = new Pager(getSupportFragmentManager(), this.tabs.getTabCount());
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabs));
        this.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                audio_activity_tab.this.viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This must run after the tabs exist, because it walks the tab strip's child views to
        // restyle their labels.
        method_set_tab_font();
        this.card_add_music.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (filepath != null) {
                    // Pausing first keeps the preview from playing on under the cutter screen.
                    AudioWife.getInstance().pause();
                    // The name is the part after the last slash, so "/music/a.mp3" gives "a.mp3";
                    // a string with no slash is passed whole.
                    String mfMusicName = filepath.substring(filepath.lastIndexOf("/") + 1);
                    Intent intentmatch = new Intent(audio_activity_tab.this, Crop_cutteraudio_activity.class);
                    intentmatch.putExtra("pos", filepath);
                    intentmatch.putExtra("name", mfMusicName);
                    // Request code 4444 is matched in onActivityResult to pass on the cutter's
                    // outcome.
                    audio_activity_tab.this.startActivityForResult(intentmatch, 4444);
                    return;
                }
                Toast.makeText(context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getExtensionFromFilename(String filename) {
        // The result includes the dot, so "/a/song.mp3" gives ".mp3". A name without a dot makes
        // lastIndexOf return -1, and substring throws.
        return filename.substring(filename.lastIndexOf('.'), filename.length());
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {
        // mkdirs creates the temp audio folder if needed. An existing file with the same title and
        // extension is deleted, so each save replaces the earlier output.
        FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();

        File f = new File(FileUtils.TEMP_DIRECTORY_AUDIO, title + extension);
        if (f.exists()) {
            FileUtils.deleteFile(f);
        }
        return f.getAbsolutePath();
    }

    private void method_set_tab_font() {
        // The TabLayout's first child is the strip that holds one view per tab. Each tab view's
        // TextView children get the custom typeface.
        ViewGroup vg = (ViewGroup) this.tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Utils.customTypeface(context));
                }
            }
        }
    }

    public void waveformTouchStart(float x) {
    }

    public void waveformTouchMove(float x) {
    }

    public void waveformTouchEnd() {
    }

    public void waveformFling(float x) {
    }

    public void waveformDraw() {
    }

    public void onDestroy() {
        // Pausing and then releasing the shared AudioWife instance stops the preview from
        // outliving this screen.
        AudioWife.getInstance().pause();
        AudioWife.getInstance().release();
        super.onDestroy();
    }

    public void onBackPressed() {

        // On the File Manager page (position 0), back is handed to the fragment's own navigation
        // instead of closing the screen.
        if (viewPager.getCurrentItem() == 0) {
            if (fragment_fileselectAudio != null) {
                // The fragment decides what back means inside its own browsing; this screen does
                // not finish here.
                fragment_fileselectAudio.method_breckpressed_audio();
            }
        } else {
            // On any other page, back releases the preview and reports a false "result" the same
            // way the back button does.
            AudioWife.getInstance().pause();
            AudioWife.getInstance().release();
            Intent f = new Intent();
            f.putExtra("result", false);
            setResult(RESULT_OK, f);
            finish();
        }
    }

    private void performVideoViewClick_music() {
    }

    /**
     * Called by the list fragment. An is_play of 0 starts a preview of the path; the label shows
     * the name that the fragment passed.
     */
    public void onclick(String filenaem, String path, int position, int is_play) {
        filepath = path;
        lltxtmusicname.setText(filenaem);
        if (is_play == 0) {
            new_method_play(filepath);
        } else if (is_play == 1) {
            performVideoViewClick_music();
        }
    }

    public void onclick2(String pathfile, int position) {
        // Uri.parse(...).toString() returns the same string, so the label shows the whole path,
        // not just a file name.
        lltxtmusicname.setText(Uri.parse(pathfile).toString());
        filepath = pathfile;
        new_method_play(pathfile);
    }

    public void onclick3(final String uri, int position, int is_play) {
        // The URI string is stored as filepath, so the add-music card later passes it on to the
        // cutter in the same way as a file path.
        filepath = uri;
        lltxtmusicname.setText(Uri.parse(uri).toString());
        if (is_play == 0) {
            new_method_play(uri);
        } else if (is_play == 1) {
            performVideoViewClick_music();
        }
    }

    private void new_method_play(String uri) {
        // Releasing any earlier session first means only one track plays; errors are printed and
        // skipped so that a fresh session can still be started.
        try {
            AudioWife.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // init binds the new source and the screen's views. The play and pause buttons, the
            // seek bar, and the elapsed and total time labels all follow this track.
            AudioWife.getInstance()
                    .init(audio_activity_tab.this, Uri.parse(uri))
                    .setPlayView(iv_play)
                    .setPauseView(iv_music_pause)
                    .setSeekBar(seekbar_music)
                    .setRuntimeView(left_pointer_music)
                    .setTotalTimeView(right_pointer_music);
            AudioWife.getInstance().play();
        } catch (Exception e) {
            // A source that cannot be opened is only logged, so the screen stays open and simply
            // has no preview.
            e.printStackTrace();
        }
    }

    public void afterSavingRingtone(CharSequence title, String outPath, File outFile, int duration) {
        // The MediaStore row records the cut file's size, path, title, artist, duration and the
        // audio/mpeg type, and flags it as music.
        long fileSize = outFile.length();
        String artist = String.valueOf(getResources().getText(R.string.artist_name));
        ContentValues values = new ContentValues();
        values.put("_data", outPath);
        values.put("title", title.toString());
        values.put("_size", fileSize);
        values.put("mime_type", "audio/mpeg");
        values.put("artist", artist);
        values.put("duration", duration);
        values.put("is_music", true);
        Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(outPath), values);
        // The later setResult call replaces this one, so the caller receives the "result" extra
        // and not the new content URI.
        setResult(RESULT_OK, new Intent().setData(newUri));
        this.selectedMusicData = new MusicData();
        selectedMusicData.track_data = outPath;
        selectedMusicData.track_duration = duration;
        // The cut track's path and duration in milliseconds are stored on the application
        // singleton before the screen closes.
        MyApplication.getInstance().setMusicData(selectedMusicData);
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 4444) {
                // On RESULT_OK, data is assumed to be non-null.
                if (data.getBooleanExtra("result", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * It cancels the dialog only when it is showing, and it always returns null so that the caller
     * can clear its reference with the return value.
     */
    public static Dialog stopLoader1(Dialog progressDialogs) {
        if (!(progressDialogs == null || !progressDialogs.isShowing() || progressDialogs == null)) {
            progressDialogs.cancel();
        }
        return null;
    }

    public void handleFatalError(final CharSequence errorMessage, final CharSequence innerMessage, final Exception exception) {
    }

    private void saveRingtone(final CharSequence title) {
        final int startFrame;
        CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                return true;
            }
        };
        // The selected path is decoded into mSoundFile, and the waveform view is given that file
        // so its conversions match the track's frames.
        this.mFilename = this.filepath;
        this.mFile = new File(this.mFilename);
        try {
            this.mSoundFile = CheapSoundFile.create(this.mFile.getAbsolutePath(), listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.mSoundFile != null) {
            this.mWaveformView.setSoundFile(this.mSoundFile);
        }
        this.mExtension = getExtensionFromFilename(this.mFilename);
        final String outPath = makeRingtoneFilename(title, this.mExtension);
        if (outPath == null) {
            showFinalAlert(new Exception(), R.string.no_unique_filename);
            return;
        }
        // Duration is end minus start in milliseconds; with start "00" and end "30000" it is
        // 30000. A null or non-numeric end throws NumberFormatException here.
        final int duration = Integer.parseInt(this.endTime_music) - Integer.parseInt(this.startTime_music);
        // Milliseconds are turned into waveform pixels, then into seconds, then into frames of the
        // decoded file, so the cut matches the waveform's own scale.
        int startPos = this.mWaveformView.millisecsToPixels(Integer.parseInt(this.startTime_music));
        int endPos = this.mWaveformView.millisecsToPixels(Integer.parseInt(this.endTime_music));
        double startTime = this.mWaveformView.pixelsToSeconds(startPos);
        double endTime = this.mWaveformView.pixelsToSeconds(endPos);
        startFrame = this.mWaveformView.secondsToFrames(startTime);
        final int endFrame = this.mWaveformView.secondsToFrames(endTime);
        // Writing and decoding the output run off the UI thread. Success and failure are both
        // posted back through mHandler, because afterSavingRingtone finishes the activity.
        new Thread() {
            public void run() {
                File outFile = new File(outPath);
                try {
                    // It writes endFrame minus startFrame frames, starting at startFrame, into the
                    // output path.
                    audio_activity_tab.this.mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                    // Reopening the written file reads it back through CheapSoundFile before the
                    // result is passed on.
                    CheapSoundFile.create(outPath, new ProgressReporter());
                    if (audio_activity_tab.this.progressDialog != null) {
                        audio_activity_tab.stopLoader1(audio_activity_tab.this.progressDialog);
                    }
                    audio_activity_tab.this.mHandler.post(new Runnable() {
                        public void run() {
                            audio_activity_tab.this.afterSavingRingtone("charSequence", outPath, outFile, duration);
                        }
                    });
                } catch (Exception e) {
                    if (audio_activity_tab.this.progressDialog != null) {
                        audio_activity_tab.stopLoader1(audio_activity_tab.this.progressDialog);
                    }
                    CharSequence errorMessage;
                    Exception finalException = null;
                    // A full-storage message selects the no-space text and passes no exception;
                    // any other error selects the write-error text and passes the exception along.
                    if ("No space left on device".equals(e.getMessage())) {
                        errorMessage = audio_activity_tab.this.getResources().getText(R.string.no_space_error);
                    } else {
                        errorMessage = audio_activity_tab.this.getResources().getText(R.string.write_error);
                        finalException = e;
                    }
                    final  Exception finalException2 = finalException;
                    audio_activity_tab.this.mHandler.post(new Runnable() {
                        public void run() {
                            audio_activity_tab.this.handleFatalError("WriteError", errorMessage, finalException2);
                        }
                    });
                }
            }

            class ProgressReporter implements CheapSoundFile.ProgressListener {
                ProgressReporter() {
                }

                /**
                 * It returns true on every report, whatever the fraction.
                 */
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            }
        }.start();
    }

    private void showFinalAlert(Exception e, int messageResourceId) {
        showFinalAlert(e, messageResourceId);
    }

    public class Pager extends FragmentStatePagerAdapter {
        /**
         * This value is returned by getCount, so the pager has exactly as many pages as the tab
         * count passed in.
         */
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            // The fragments are created once and stored on the activity; instantiateItem keeps the
            // activity's File Manager page the instance the pager shows, a restored one too.
            audio_activity_tab.this.fragment_selectAudio = new Fragment_selectAudio(audio_activity_tab.this);

            audio_activity_tab.this.fragment_fileselectAudio = new Fragment_FileselectAudio(audio_activity_tab.this);
            //Initializing tab count
            this.tabCount = tabCount;
        }

        public Fragment getItem(int position) {
            // The progress bar is hidden as soon as the pager asks for a page.
            audio_activity_tab.this.progress_bar1.setVisibility(View.GONE);
            if(position == 0){
                return audio_activity_tab.this.fragment_fileselectAudio;
            }else{
                return null;
            }
        }

        public int getCount() {
            return this.tabCount;
        }

        /**
         * After a state restore the base adapter can hand back a saved fragment without calling
         * getItem. Reassigning the field keeps onBackPressed talking to the page that is actually
         * on screen.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                audio_activity_tab.this.fragment_fileselectAudio = (Fragment_FileselectAudio) item;
            }
            return item;
        }
    }
}
