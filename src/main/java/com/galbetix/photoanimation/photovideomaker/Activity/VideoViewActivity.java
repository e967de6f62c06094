/*
 * Plays the video at the path given in the "filepath" extra as soon as the screen opens, with one
 * button that toggles pause and play and swaps its icon to match. The "backpressed" extra decides
 * where back goes: when it is false or absent, back sets the static my_creation flag and opens
 * CreationActivity before closing, and when it is true the screen only closes.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import photovideoinfotech.photovideomaker.R;

/** Plays a finished video. Back after a new video opens "my creations"; from a list it just closes. */
public class VideoViewActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this screen; this class only ever sets it to true, right before it
     * opens CreationActivity.
     */
    public static boolean my_creation = false;

    VideoView videoView;
    ImageView ivPlay;
    boolean backpressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        backpressed = getIntent().getBooleanExtra("backpressed", false);
        videoView = findViewById(R.id.videoView);
        ivPlay = findViewById(R.id.ivPlay);
        videoView.setVideoPath(getIntent().getStringExtra("filepath"));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the icon returns to play so that it matches the stopped
                // state the next tap will see.
                ivPlay.setImageResource(R.drawable.ic_video_play);
            }
        });
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state at tap time, so it stays right even after the
                // completion listener has reset it.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ivPlay.setImageResource(R.drawable.ic_video_play);
                } else {
                    videoView.start();
                    ivPlay.setImageResource(R.drawable.ic_video_pause);
                }
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // A missing extra reads as false, so by default back leads to the creations list.
        if (!backpressed) {
            my_creation = true;
            startActivity(new Intent(this, CreationActivity.class));
        }
        finish();
    }
}
