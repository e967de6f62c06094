/*
 * Cuts a stretch out of an audio file. onCreate decodes the file on a worker thread, and mHandler
 * brings the result back to onSoundFileLoaded, which hands it to the waveform and sets both seek
 * bars to run in milliseconds from zero to the file's length. Moving either bar refreshes the time
 * labels and the waveform markers through updateSelection. saveCut turns both times into frame
 * numbers and writes them on a second worker thread, reads the new file back for its length, and
 * afterSaving publishes the result.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Soundfile.CheapSoundFile;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;

import java.io.File;
import java.io.IOException;

import photovideoinfotech.photovideomaker.R;

/**
 * Audio cutter: shows the waveform of the file in the "pos" extra, lets the user set a start and
 * an end, and on save writes the frames between them into FileUtils.TEMP_DIRECTORY_AUDIO. The cut
 * becomes MyApplication's MusicData and the screen finishes with RESULT_OK and "result" true.
 */
public class Crop_cutteraudio_activity extends AppCompatActivity {
    /**
     * Created on the main thread in onCreate, so runnables posted to it from the worker threads
     * run there and may touch views.
     */
    Handler mHandler;
    /**
     * Null until the loading thread has finished. saveCut and the marker update in updateSelection
     * rely on it.
     */
    CheapSoundFile mSoundFile;
    WaveformView mWaveformView;
    /**
     * Both bars hold times in milliseconds once a file is loaded.
     */
    SeekBar sb_start;
    SeekBar sb_end;
    TextView tv_start_time;
    TextView tv_end_time;
    Button btn_save;
    /**
     * Path of the source audio, from the "pos" extra. Its extension is reused for the cut file.
     */
    String filepath;
    /**
     * Display name from the "name" extra. It is shown as the title and, without its extension,
     * used in the output file name.
     */
    String name;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_cutteraudio);
        this.mHandler = new Handler();
        this.filepath = getIntent().getStringExtra("pos");
        this.name = getIntent().getStringExtra("name");
        this.mWaveformView = (WaveformView) findViewById(R.id.waveform);
        this.sb_start = (SeekBar) findViewById(R.id.sb_start);
        this.sb_end = (SeekBar) findViewById(R.id.sb_end);
        this.tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        this.tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        this.btn_save = (Button) findViewById(R.id.btn_save);
        ((TextView) findViewById(R.id.tv_music_name)).setText(name);
        ((ImageView) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One listener serves both bars. It reacts to every change, including the setProgress
        // calls made in onSoundFileLoaded.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSelection();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_start.setOnSeekBarChangeListener(listener);
        sb_end.setOnSeekBarChangeListener(listener);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCut();
            }
        });
        // The file is read off the main thread; the waveform is set up when it is done.
        new Thread() {
            public void run() {
                try {
                    final CheapSoundFile soundFile = CheapSoundFile.create(filepath, null);
                    mHandler.post(new Runnable() {
                        public void run() {
                            onSoundFileLoaded(soundFile);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // The screen cannot work without the file, so it shows a toast and closes with
                    // RESULT_CANCELED.
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(Crop_cutteraudio_activity.this, "This audio file can't be read", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Milliseconds are frames × samples per frame × 1000 / sample rate. The product is taken as a
     * long because it outgrows int, e.g. 3000 × 1152 × 1000 is 3,456,000,000. For 1000 frames of
     * 1152 samples at 44100 Hz the result is 26122.
     */
    private static int durationMs(CheapSoundFile soundFile) {
        return (int) ((long) soundFile.getNumFrames() * soundFile.getSamplesPerFrame() * 1000 / soundFile.getSampleRate());
    }

    void onSoundFileLoaded(CheapSoundFile soundFile) {
        this.mSoundFile = soundFile;
        mWaveformView.setSoundFile(soundFile);
        int duration = durationMs(soundFile);
        // The max is set before the progress so the end bar can be placed at the full length.
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        sb_start.setProgress(0);
        sb_end.setProgress(duration);
        updateSelection();
        // Turned on here, after mSoundFile is set, because saveCut reads it.
        btn_save.setEnabled(true);
    }

    void updateSelection() {
        tv_start_time.setText("Start " + audio_activity_tab.getTimeForTrackFormat(sb_start.getProgress(), true));
        tv_end_time.setText("End " + audio_activity_tab.getTimeForTrackFormat(sb_end.getProgress(), true));
        // Before loading, only the labels change, since the waveform has nothing to mark yet.
        if (mSoundFile != null) {
            // Milliseconds become waveform pixels, one per frame. For example, 2000 ms at 44100 Hz
            // with 1152 samples per frame gives 76.56 + 0.5, truncated to 77.
            mWaveformView.setParameters(mWaveformView.millisecsToPixels(sb_start.getProgress()), mWaveformView.millisecsToPixels(sb_end.getProgress()));
        }
    }

    void saveCut() {
        // WaveformView rounds the bar time to the nearest frame.
        final int startFrame = mWaveformView.secondsToFrames(sb_start.getProgress() / 1000.0);
        // Rounding can land one frame past the end, so the end is capped at the frame count.
        final int endFrame = Math.min(mSoundFile.getNumFrames(), mWaveformView.secondsToFrames(sb_end.getProgress() / 1000.0));
        // Catches an end bar moved before the start bar as well as a zero-length cut. Nothing is
        // written in either case.
        if (endFrame <= startFrame) {
            Toast.makeText(this, "The end must be after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extension is dropped unless the only dot is at the start, e.g. "song.mp3" becomes
        // "song" while ".mp3" stays whole.
        String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        // The extension is taken only from the last path segment, e.g. "/x/song.mp3" gives ".mp3"
        // but "/a.b/track" gives none.
        String extension = filepath.lastIndexOf('.') > filepath.lastIndexOf('/') ? filepath.substring(filepath.lastIndexOf('.')) : "";
        FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
        // The millisecond timestamp makes each save's file name differ by time.
        final File outFile = new File(FileUtils.TEMP_DIRECTORY_AUDIO, title + "_" + System.currentTimeMillis() + extension);
        // Prevents a second save from starting while this one writes. The failure path turns the
        // button back on.
        btn_save.setEnabled(false);
        new Thread() {
            public void run() {
                try {
                    // Writes endFrame - startFrame frames, beginning at startFrame.
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                    // The cut is read back, so its length is that of the frames actually written.
                    final int duration = durationMs(CheapSoundFile.create(outFile.getAbsolutePath(), null));
                    mHandler.post(new Runnable() {
                        public void run() {
                            afterSaving(outFile, duration);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written file so no broken cut is left in the temporary
                    // folder.
                    outFile.delete();
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(Crop_cutteraudio_activity.this, R.string.write_error, Toast.LENGTH_SHORT).show();
                            btn_save.setEnabled(true);
                        }
                    });
                }
            }
        }.start();
    }

    void afterSaving(File outFile, int duration) {
        MusicData musicData = new MusicData();
        // The path of the cut, its measured length and the source's display name become the
        // track's data, duration and title.
        musicData.track_data = outFile.getAbsolutePath();
        musicData.track_duration = duration;
        musicData.track_Title = name;
        // The cut is handed on through the application object, while the result intent carries
        // only the "result" flag.
        MyApplication.getInstance().setMusicData(musicData);
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does not call super. It always reports RESULT_CANCELED and finishes, even while a save is
     * running.
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
