/*
 * Runs Robolectric tests on the My Creations screen and the video viewer. Each test empties and
 * recreates the "Photo Video Maker" folder under FileUtils.APP_DIRECTORY and fills it with short
 * videos made by an external ffmpeg process. It then builds the activities and drives them with
 * synthetic touches on the RecyclerView and button clicks, idling the main looper after each step
 * so posted work finishes. Started activities are checked through the intents the shadows record,
 * and later screens are built from those intents to follow the real flow.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import photovideoinfotech.photovideomaker.DashboardActivity;
import photovideoinfotech.photovideomaker.R;

/**
 * The Robolectric runner provides the Android framework on the JVM, including the main looper that
 * the helpers idle.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {

    /** An empty, writable folder under FileUtils.APP_DIRECTORY. */
    public static File folder(String name) {
        File dir = new File(FileUtils.APP_DIRECTORY, name);
        // Clears files left by earlier runs, and lets mkdirs succeed, since mkdirs returns false
        // for a folder that already exists.
        FileUtils.deleteFile(dir);
        // Fails the test at once if the folder cannot be created or written.
        assertTrue(dir.mkdirs() && dir.canWrite());
        return dir;
    }

    /** A one-second mp4 made by ffmpeg, with the given modification time. */
    public static File video(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        // Needs ffmpeg on the test machine's path. The lavfi colour source makes one second of
        // solid 64×64 frames, and -y overwrites any existing file.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1",
                "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        // A non-zero exit code means no usable video was written.
        assertEquals(0, p.waitFor());
        // The modification time is set explicitly so the tests can rely on a fixed newest-first
        // order.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** Taps (or long-presses) the item at the position, as a finger would. */
    public static void touch(RecyclerView list, int position, boolean longPress) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // Touching the item's centre makes sure findChildViewUnder finds it.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time, so they form a single gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing the paused main looper past the long-press timeout lets the gesture
            // detector's delayed long-press message run before the finger lifts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        // For a tap the finger lifts at once, which counts as a single tap. After a long press the
        // lift is not a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the touch posted, such as a list refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String name(RecyclerView list, int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // Reads the label the item shows, so the test checks what the user sees rather than the
        // folder.
        return ((TextView) item.findViewById(R.id.tv_filename)).getText().toString();
    }

    /** Whether the item at the position shows its selection overlay. */
    public static boolean marked(RecyclerView list, int position) {
        // A visible ll_select is taken to mean the item is selected.
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.ll_select).getVisibility() == View.VISIBLE;
    }

    /**
     * Two rounds of long press + cancel on the first item (marked while selected, unmarked after),
     * then a tap plays it, and long press + delete removes only that video.
     */
    public static void cancelEndsSelection(Activity host, View screen, RecyclerView list, File first, File other) {
        // The second round shows that selection can start again after a cancel.
        for (int round = 0; round < 2; round++) {
            touch(list, 0, true);
            assertTrue(marked(list, 0));
            // Only the long-pressed item becomes selected.
            assertFalse(marked(list, 1));
            screen.findViewById(R.id.btncancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(marked(list, 0));
        }
        touch(list, 0, false);
        // getNextStartedActivity returns the next recorded start and removes it from the record.
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getAbsolutePath(), play.getStringExtra("filepath"));
        touch(list, 0, true);
        screen.findViewById(R.id.btndelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // first is gone and other remains, so delete removes only the selected item.
        assertFalse(first.exists());
        assertTrue(other.exists());
    }

    @Test
    public void myCreationsListsPlaysAndDeletesTheFinals() throws Exception {
        // Two videos a minute apart, with the newer one expected first.
        File finals = folder("Photo Video Maker");
        File older = video(finals, "Video_1.mp4", System.currentTimeMillis() - 60000);
        File newer = video(finals, "Video_2.mp4", System.currentTimeMillis());

        // setup runs create, start and resume, so the views are ready for clicks.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnMyCreation).performClick();
        // The dashboard button's own intent is reused, so CreationActivity receives exactly what
        // the dashboard sends.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        Activity creation = Robolectric.buildActivity(CreationActivity.class, open).setup().get();
        // Lets work the screen posted while loading finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = creation.findViewById(R.id.gridview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Sorted by modification time, newest first.
        assertEquals("Video_2.mp4", name(list, 0));
        assertEquals("Video_1.mp4", name(list, 1));
        // The no-data text is hidden when there are files.
        assertEquals(View.GONE, creation.findViewById(R.id.tv_no_data).getVisibility());

        touch(list, 0, false);
        Intent play = shadowOf(creation).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("filepath"));
        // A viewer opened from the list gets "backpressed" true, and its back button then finishes
        // without starting anything, as checked below.
        assertTrue(play.getBooleanExtra("backpressed", false));
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        VideoView videoView = viewer.findViewById(R.id.videoView);
        assertEquals(newer.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        // Playback starts on its own once the viewer is set up.
        assertTrue(videoView.isPlaying());
        // ivPlay toggles playback, here pausing it.
        viewer.findViewById(R.id.ivPlay).performClick();
        assertFalse(videoView.isPlaying());
        viewer.findViewById(R.id.ivBack).performClick();
        assertTrue(viewer.isFinishing());
        // Nothing is started when leaving a viewer opened with "backpressed".
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // A long press on the older video enters selection mode and shows the delete button.
        touch(list, 1, true);
        assertEquals(View.VISIBLE, creation.findViewById(R.id.btndelete).getVisibility());
        creation.findViewById(R.id.btndelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // The adapter drops the deleted item right away.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Video_2.mp4", name(list, 0));
        // Deleting ends selection mode and hides the delete button.
        assertEquals(View.GONE, creation.findViewById(R.id.btndelete).getVisibility());
    }

    @Test
    public void cancelAlwaysClearsTheSelection() throws Exception {
        File finals = folder("Photo Video Maker");
        File older = video(finals, "Video_1.mp4", System.currentTimeMillis() - 60000);
        File newer = video(finals, "Video_2.mp4", System.currentTimeMillis());
        // Built with no intent, so the list does not depend on any extras.
        Activity creation = Robolectric.buildActivity(CreationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The window's decor view serves as the screen root in which the cancel and delete buttons
        // are found.
        cancelEndsSelection(creation, creation.getWindow().getDecorView(), creation.findViewById(R.id.gridview), newer, older);
    }

    @Test
    public void emptyFinalsFolderShowsNoData() {
        // The folder exists but is empty.
        folder("Photo Video Maker");
        Activity creation = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // An empty folder shows the no-data message.
        assertEquals(View.VISIBLE, creation.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void backFromANewVideoOpensMyCreationsThenTheDashboard() throws Exception {
        File video = video(folder("Photo Video Maker"), "Video_3.mp4", System.currentTimeMillis());
        // Without "backpressed", back in the viewer leads to My Creations instead of just closing.
        Intent start = new Intent().putExtra("filepath", video.getAbsolutePath());
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, start).setup().get();
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // my_creation is a static flag on VideoViewActivity, shared by every instance.
        assertTrue(VideoViewActivity.my_creation);
        Intent creations = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CreationActivity.class.getName(), creations.getComponent().getClassName());

        // Built from the viewer's intent to follow the real flow.
        CreationActivity creation = Robolectric.buildActivity(CreationActivity.class, creations).setup().get();
        assertEquals(1, ((RecyclerView) creation.findViewById(R.id.gridview)).getAdapter().getItemCount());
        creation.onBackPressed();
        // Back from My Creations clears the flag and returns to the dashboard.
        assertFalse(VideoViewActivity.my_creation);
        assertEquals(DashboardActivity.class.getName(), shadowOf(creation).getNextStartedActivity().getComponent().getClassName());
    }
}
