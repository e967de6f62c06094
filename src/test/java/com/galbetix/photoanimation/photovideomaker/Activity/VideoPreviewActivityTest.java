/*
 * Runs the video editor activity on real media files that are made and read with the ffmpeg and
 * ffprobe command-line tools, which must be on the PATH. start clears the app directory, renders a
 * 2.5 s clip, registers the clip's length with ShadowMediaPlayer, and waits until the theme strip
 * has children. The first test adds a sticker and a frame, picks the second theme, and checks the
 * exported file's folder, audio stream and duration. The second test covers the network check on
 * the sticker-store button and how a returned pack name is selected. await polls on real time
 * because the editor's ffmpeg work finishes outside the looper.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPreviewActivityTest {

    @Test
    public void decoratedVideoEndsInFinalsFolderAndOpensInViewer() throws Exception {
        // A theme downloaded earlier (J8) sits beside the bundled one.
        copy(new File("stubs/server/data/themes/red_circle"), new File(Glob.getZipPath(RuntimeEnvironment.getApplication()), "red_circle"));
        VideoPreviewActivity activity = start();
        // The square base video that the editor built from the 640x360 clip is expected at
        // 400x400.
        String base = probe(new File(FileUtils.APP_DIRECTORY, ".Tempvideos/Temp_Video.mp4"));
        // The full probe output serves as the failure message.
        assertTrue(base, base.contains("width=400\nheight=400"));

        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        tap(activity, R.id.rvcat_strickers, 0);
        tap(activity, R.id.rvselect_strickers, 0);
        activity.findViewById(R.id.ll_frame_click).performClick();
        // Position 1 of the frame list is tapped.
        tap(activity, R.id.recyclerFrameEffect, 1);
        ((LinearLayout) activity.findViewById(R.id.effectLayout)).getChildAt(1).findViewById(R.id.effectItem).performClick();
        // Exactly one sticker view should sit in the container.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.llContainer)).getChildCount());
        activity.findViewById(R.id.iv_next_done).performClick();
        // The pattern holds %d for the frame index, so it resolves to names such as d1.png and
        // d10.png inside the chosen theme's folder.
        assertEquals(activity.themeArrayList.get(1).getZip() + "/d%d.png", Glob.zipPath);

        // peek leaves the intent in the queue; getNextStartedActivity then removes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), viewer.getComponent().getClassName());
        File result = new File(viewer.getStringExtra("filepath"));
        assertEquals(new File(FileUtils.APP_DIRECTORY, "Photo Video Maker"), result.getParentFile());
        String info = probe(result);
        assertTrue(info, info.contains("codec_type=audio"));
        // The regex keeps only the duration value, with (?s) letting .* span lines; for example
        // "duration=2.500000" parses to 2.5.
        float seconds = Float.parseFloat(info.replaceAll("(?s).*duration=([\\d.]+).*", "$1"));
        assertEquals(2.5f, seconds, 0.2f);
    }

    @Test
    public void moreStickersNeedsNetworkAndTheStoreResultSelectsTheNewCategory() throws Exception {
        VideoPreviewActivity activity = start();
        activity.findViewById(R.id.ll_ibAddStrickers).performClick();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection, so the store must not be opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.stickerMore).performClick();
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Reports a connected Wi-Fi network, so the next click should open the store.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.stickerMore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerStoreActivity.class.getName(), store.getComponent().getClassName());
        // The store unzips the pack beside the bundled one and returns its name (J9).
        copy(new File("stubs/server/data/stickers/dots"), new File(Glob.getStickerPath(activity), "dots"));
        // Delivers the result as if the store had finished with the pack name "dots".
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("result", "dots"));

        assertEquals(2, activity.stickerCategoryArrayList.size());
        for (int i = 0; i < 2; i++) {
            String folder = new File(activity.stickerCategoryArrayList.get(i).getPath()).getParentFile().getName();
            // Each category's folder is the parent of its path; only the category in the dots
            // folder may be selected.
            assertEquals(folder.equals("dots"), activity.stickerCategoryArrayList.get(i).isSelected());
        }
        // The sticker list now shows the selected pack, with the three items this test expects.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvselect_strickers)).getAdapter().getItemCount());
    }

    /** Starts the editor on a 2.5-second 640x360 clip with sound and waits for the square base video. */
    private static VideoPreviewActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Removes output from earlier tests.
        FileUtils.deleteFile(FileUtils.APP_DIRECTORY); // as on a fresh install
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // lavfi builds a test pattern and a sine tone; -shortest stops the file at the shorter of
        // the two streams.
        ffmpeg("-f", "lavfi", "-i", "testsrc=s=640x360:r=25:d=2.5", "-f", "lavfi", "-i", "sine=f=440:d=2.5",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
        // ShadowMediaPlayer does not decode the file, so it is told the clip is 2500 ms long with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        Intent intent = new Intent(app, VideoPreviewActivity.class).putExtra("path", clip.getPath());
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        LinearLayout themes = activity.findViewById(R.id.effectLayout);
        await(() -> themes.getChildCount() > 0);
        return activity;
    }

    /** Taps the item at the position of the list, once it is laid out. */
    private static void tap(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(list);
        // findViewByPosition returns null for an item that is not laid out, which then fails with
        // a NullPointerException.
        View item = rv.getLayoutManager().findViewByPosition(position);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, so the ffmpeg callbacks arrive. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 120 s deadline, longer than waitFor's 30 s, because real encoding runs inside it.
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void copy(File from, File to) throws Exception {
        // Copies only the top-level files; Files.copy throws FileAlreadyExistsException if a
        // target file is already there.
        to.mkdirs();
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    private static void ffmpeg(String... args) throws Exception {
        // Four fixed arguments go in front: -v error keeps the log quiet and -y overwrites an
        // existing output.
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Tool output goes to the test console, and a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private static String probe(File video) throws Exception {
        // default=nw=1 prints bare key=value lines without section wrappers, which is what lets
        // callers match "width=400\nheight=400" and pull out duration.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", video.getPath()).start();
        // Standard output is read to the end before waitFor, so a full pipe cannot stall the
        // process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        return out;
    }
}
