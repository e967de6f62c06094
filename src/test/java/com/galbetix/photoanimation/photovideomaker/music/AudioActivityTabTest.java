/*
 * Robolectric tests of the audio_activity_tab folder browser and of Crop_cutteraudio_activity,
 * using files made under /storage/emulated/0/Music. The main test picks an MP3, opens the cutter
 * with request code 4444, and trims it to 2–6 s. It checks the 4-second MP3 in
 * TEMP_DIRECTORY_AUDIO and the MusicData stored in MyApplication, then passes the result back so
 * the tab finishes with RESULT_OK. Other tests cover back navigation, picking after recreate(),
 * and the toast shown when no file has been chosen. findRow lays the window out by hand, because
 * the list's rows exist only after layout.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTabTest {
    /**
     * Each folder and file a test made, in creation order, parents before children.
     */
    private final List<File> created = new ArrayList<>();

    @After
    public void removeCreated() {
        // Files first, then the folders this test made, deepest first (only if left empty).
        for (int i = created.size() - 1; i >= 0; i--) {
            // Walking backwards deletes files and children before their folders. delete() returns
            // false for a folder that is not empty, so such a folder is left in place.
            created.get(i).delete();
        }
    }

    private void makeDirs(File dir) {
        // Folders that already exist are not added to created, so cleanup never removes them.
        if (!dir.exists()) {
            // Parents are made first, which puts them earlier in created than their children.
            makeDirs(dir.getParentFile());
            assertTrue(dir.mkdir());
            created.add(dir);
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling the main looper, 50 ms apart, which is about 10 s before the
        // final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lays the screen out and returns the row of the list whose text is the given one, or null. */
    private static View findRow(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        // An exact 480x800 measure and layout make the RecyclerView bind its rows; without it,
        // getChildCount could be 0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        RecyclerView list = activity.findViewById(R.id.mlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // A row is matched by the text of its txt_name_folderr view, whether it is a folder or
            // a file.
            if (text.equals(((TextView) row.findViewById(R.id.txt_name_folderr)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void clickRow(Activity activity, String text) {
        View row = findRow(activity, text);
        if (row == null) {
            // A missing row fails with its text, instead of a NullPointerException.
            throw new AssertionError("no row " + text);
        }
        row.performClick();
        // Lets the list update posted by the click run before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickCutAndReturnTheMusic() throws Exception {
        File music = new File("/storage/emulated/0/Music");
        makeDirs(music);
        // nanoTime makes the name unique, so files left over from another run cannot match it.
        String name = "tone_" + System.nanoTime() + ".mp3";
        File mp3 = AudioFiles.tone(new File(music, name), 10);
        created.add(mp3);
        // ShadowMediaPlayer needs media info for this source. 10000 ms of duration with no
        // preparation delay is what gives the seek bar its max of 10000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        Activity tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(tab, "Music");
        clickRow(tab, name);
        assertEquals(mp3.getPath(), ((TextView) tab.findViewById(R.id.lltxtmusicname)).getText().toString());
        assertEquals(10000, ((SeekBar) tab.findViewById(R.id.seekbar_music)).getMax());

        tab.findViewById(R.id.card_add_music).performClick();
        ShadowActivity.IntentForResult toCutter = shadowOf(tab).getNextStartedActivityForResult();
        // The cutter gets the file path in "pos" and the displayed name in "name".
        assertEquals(4444, toCutter.requestCode);
        assertEquals(Crop_cutteraudio_activity.class.getName(), toCutter.intent.getComponent().getClassName());
        assertEquals(mp3.getPath(), toCutter.intent.getStringExtra("pos"));
        assertEquals(name, toCutter.intent.getStringExtra("name"));

        Activity cutter = Robolectric.buildActivity(Crop_cutteraudio_activity.class, toCutter.intent).setup().get();
        View save = cutter.findViewById(R.id.btn_save);
        // Save is enabled only once the cutter has loaded the file, so the test waits for it.
        idleUntil(save::isEnabled);
        ((SeekBar) cutter.findViewById(R.id.sb_start)).setProgress(2000);
        ((SeekBar) cutter.findViewById(R.id.sb_end)).setProgress(6000);
        // Progress is in milliseconds: 2000 shows "Start 00:02" and 6000 "End 00:06", so the cut
        // is 4 s.
        assertEquals("Start 00:02", ((TextView) cutter.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("End 00:06", ((TextView) cutter.findViewById(R.id.tv_end_time)).getText().toString());
        save.performClick();
        idleUntil(cutter::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        Intent result = shadowOf(cutter).getResultIntent();
        assertTrue(result.getBooleanExtra("result", false));
        MusicData data = MyApplication.getInstance().getMusicData();
        File cut = new File(data.track_data);
        // The cut is written into TEMP_DIRECTORY_AUDIO. Its duration is checked both by ffprobe
        // (4.0 ± 0.1 s) and in MusicData (4000 ± 100 ms).
        assertEquals(FileUtils.TEMP_DIRECTORY_AUDIO, cut.getParentFile());
        assertTrue(cut.getName().endsWith(".mp3"));
        assertEquals(4.0, Double.parseDouble(AudioFiles.probe(cut, "format=duration")), 0.1);
        assertEquals(4000, data.track_duration, 100);
        assertEquals(name, data.track_Title);

        // Hands the cutter's result to the tab as the system would; the tab must then finish with
        // RESULT_OK and the same true "result".
        shadowOf(tab).receiveResult(toCutter.intent, Activity.RESULT_OK, result);
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        assertTrue(shadowOf(tab).getResultIntent().getBooleanExtra("result", false));
    }

    @Test
    public void backClimbsOneFolderThenClosesAtTheRoot() {
        // A subfolder makes the first back press go up a level instead of closing.
        makeDirs(new File("/storage/emulated/0/Music/Sub"));
        Activity tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(tab, "Music");
        assertNotNull(findRow(tab, "Sub"));
        tab.onBackPressed();
        assertFalse(tab.isFinishing());
        assertNotNull(findRow(tab, "Music"));
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        // The default passed here is true, so this passes only if the tab put false in "result"
        // when closing at the root.
        assertFalse(shadowOf(tab).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void afterRotationTheBrowserStillPicksAFile() throws Exception {
        File music = new File("/storage/emulated/0/Music");
        makeDirs(music);
        File mp3 = new File(music, "tone_" + System.nanoTime() + ".mp3");
        // An empty file is enough to be listed and picked, because only the name and path are
        // checked here.
        assertTrue(mp3.createNewFile());
        created.add(mp3);
        ActivityController<audio_activity_tab> controller = Robolectric.buildActivity(audio_activity_tab.class).setup();
        // recreate() rebuilds the activity as a configuration change would, and the browser must
        // still work afterwards.
        controller.recreate();
        Activity tab = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(tab, "Music");
        clickRow(tab, mp3.getName());
        assertEquals(mp3.getPath(), ((TextView) tab.findViewById(R.id.lltxtmusicname)).getText().toString());
        tab.onBackPressed();
        assertNotNull(findRow(tab, "Music"));
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void addMusicBeforeChoosingAsksForAFile() {
        Activity tab = Robolectric.buildActivity(audio_activity_tab.class).setup().get();
        // With no file chosen, the button must show a toast and start nothing.
        tab.findViewById(R.id.card_add_music).performClick();
        assertEquals("Please Select Audio File", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}
