/*
 * Robolectric tests for SelectEffectActivity that drive the screen with clicks and simulated
 * activity results, then inspect the rendered mp4 with ffprobe and ffmpeg, which run as host
 * processes. launch writes a solid green square JPEG, gives ShadowMediaPlayer a length for the
 * theme music, and waits until the screen's player exists. render taps Done and waits for the
 * VideoViewActivity start, whose "filepath" extra names the video. Theme folders are copied from
 * the stub server folder into Glob.getZipPath, as a download would leave them. Pixel checks
 * rebuild the expected first frame from the captured layer bitmap_temp.png, the theme's d1.png and
 * the photo colour.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;
import com.galbetix.photoanimation.photovideomaker.music.audio_activity_tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectEffectActivityTest {
    /**
     * Colour of every pixel of the generated photo. Wherever neither layer above it is opaque, the
     * video must show this colour, within assertClose's tolerance.
     */
    private static final int PHOTO = Color.rgb(40, 200, 60);

    @Test
    public void doneRendersPhotoUnderSecondThemeWithFrameTextAndThemeMusic() throws Exception {
        // The theme folder is in place before the screen opens. The second folder listed under the
        // zip path is then taken as the theme whose d1.png the pixel check uses.
        copyServerTheme("red_circle");
        SelectEffectActivity activity = launch();
        LinearLayout effects = activity.findViewById(R.id.effectLayout);
        effects.getChildAt(1).findViewById(R.id.effectItem).performClick();
        File theme = new File(Glob.getZipPath(activity)).listFiles()[1];

        activity.findViewById(R.id.ll_frame_click).performClick();
        // Lets the frame list lay out. Before layout, findViewHolderForAdapterPosition has no
        // holder to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView frames = activity.findViewById(R.id.recyclerFrameEffect);
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();

        addText(activity, "Love");
        addText(activity, "Hi");
        // The first text is touched again, so its handle shows when Done is pressed.
        View earlier = ((FrameLayout) activity.findViewById(R.id.llContainer)).getChildAt(0);
        // Centre of the first sticker in its own coordinates, since the events are dispatched to
        // that view and not to its parent.
        float cx = earlier.getWidth() / 2f, cy = earlier.getHeight() / 2f;
        earlier.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        earlier.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));

        File video = render(activity);
        assertEquals(new File(FileUtils.APP_DIRECTORY, "Photo Video Maker"), video.getParentFile());
        // With nw=1, ffprobe prints bare key=value lines such as codec_type=audio and
        // duration=..., which the next assertions search.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type", "-of", "default=nw=1", video.getPath());
        assertTrue(probe, probe.contains("codec_type=audio"));
        assertEquals(10.0, Double.parseDouble(find(probe, "duration=([\\d.]+)")), 0.15);
        // A max_volume above -30 dB shows the theme music is audible in the video rather than
        // silence.
        assertTrue(maxVolume(video) > -30);

        // First frame: the captured layer (frame, text) over the theme's d1.png over the photo.
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png");
        // Writes only the video's first frame as a PNG, overwriting any earlier one (-y).
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", first.getPath());
        Bitmap frame = BitmapFactory.decodeFile(first.getPath());
        // The layer the activity captured from its frame and stickers, which it leaves in
        // APP_DIRECTORY.
        Bitmap layer = BitmapFactory.decodeFile(new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png").getPath());
        Bitmap overlay = BitmapFactory.decodeFile(new File(theme, "d1.png").getPath());
        int[] seen = new int[3];
        // Samples an 8-pixel grid and keeps 8 pixels clear of every edge.
        for (int y = 8; y < frame.getHeight() - 8; y += 8) {
            for (int x = 8; x < frame.getWidth() - 8; x += 8) {
                // Maps frame coordinates onto the layer, which may have another size. For example,
                // with a 720-wide frame and a 360-wide layer, x=16 reads layer column 8.
                int lx = x * layer.getWidth() / frame.getWidth(), ly = y * layer.getHeight() / frame.getHeight();
                // The theme overlay is compared unscaled from the top-left corner. Points beyond
                // its size count as transparent (middle = 0).
                boolean inTheme = x < overlay.getWidth() && y < overlay.getHeight();
                int top = layer.getPixel(lx, ly), middle = inTheme ? overlay.getPixel(x, y) : 0;
                // Points near an edge in either layer, or with half-transparent pixels, are
                // skipped because scaling, blending and compression make their expected colour
                // uncertain.
                if (!flat(layer, lx, ly) || inTheme && !flat(overlay, x, y) || partial(top) || partial(middle)) {
                    continue;
                }
                // Picks the topmost opaque source: the layer, then the theme, then the photo. For
                // example, a layer alpha of 0 with a theme alpha of 255 gives source 1, and the
                // theme's pixel is expected.
                int source = Color.alpha(top) == 255 ? 0 : Color.alpha(middle) == 255 ? 1 : 2;
                int expected = new int[]{top, middle, PHOTO}[source];
                assertClose(expected, frame.getPixel(x, y));
                seen[source]++;
            }
        }
        // Each of the three sources must have been checked at least once, so the test cannot pass
        // on one layer alone.
        assertTrue(seen[0] > 0 && seen[1] > 0 && seen[2] > 0);
        // The text sticker lies inside the frame.
        int lettering = 0;
        // Scans the central half of the layer, from a quarter to three quarters on each axis,
        // counting fully opaque pixels.
        for (int y = layer.getHeight() / 4; y < layer.getHeight() * 3 / 4; y++) {
            for (int x = layer.getWidth() / 4; x < layer.getWidth() * 3 / 4; x++) {
                lettering += Color.alpha(layer.getPixel(x, y)) == 255 ? 1 : 0;
            }
        }
        assertTrue(lettering > 0);
        // No sticker's handle (its blue dot) is left in the captured layer.
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                // Exact match on the handle's colour. The message gives the offending coordinate.
                assertTrue(x + "," + y, layer.getPixel(x, y) != Color.rgb(30, 91, 214));
            }
        }
    }

    @Test
    public void musicChosenThroughRequest101ReplacesThemeMusicInRender() throws Exception {
        SelectEffectActivity activity = launch();
        activity.findViewById(R.id.ll_ibAddMusic_click).performClick();
        // The music screen itself is not run. The test sets up the MusicData that screen would
        // leave and then delivers its result.
        Intent musicIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(audio_activity_tab.class.getName(), musicIntent.getComponent().getClassName());
        // What the music screen leaves behind: the user's (silent) track as the MusicData, named
        // after its title.
        File track = new File(RuntimeEnvironment.getApplication().getCacheDir(), "It's quiet.mp3");
        // lavfi's anullsrc makes 3 seconds of silent 22050 Hz mono audio. The file name contains a
        // quote, as a title might.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono", "-t", "3", track.getPath());
        // ShadowMediaPlayer needs a registered length for each data source it plays. 3000 ms
        // matches track_duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicData music = new MusicData();
        music.track_data = track.getPath();
        music.track_duration = 3000;
        MyApplication.getInstance().setMusicData(music);
        shadowOf(activity).receiveResult(musicIntent, Activity.RESULT_OK, new Intent().putExtra("result", true));

        // A peak under -60 dB means the silent track, not the theme music, is what was mixed in.
        assertTrue(maxVolume(render(activity)) < -60);
    }

    @Test
    public void themeStoreResultSelectsDownloadedTheme() throws Exception {
        SelectEffectActivity activity = launch();
        activity.findViewById(R.id.imgStore).performClick();
        Intent storeIntent = shadowOf(activity).getNextStartedActivity();
        // The store screen is not run either. The theme files are copied after it opens, as its
        // download would, and its result names the folder.
        assertEquals(StoreActivity.class.getName(), storeIntent.getComponent().getClassName());
        File theme = copyServerTheme("blue_square");
        shadowOf(activity).receiveResult(storeIntent, Activity.RESULT_OK, new Intent().putExtra("result", "blue_square"));
        // Runs whatever the result handler posted, so the overlay view holds the new theme's
        // image.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivOverlay)).getDrawable()).getBitmap();
        boolean themeFrame = false;
        for (File file : theme.listFiles()) {
            // The shown bitmap must equal, pixel for pixel (sameAs), some file whose name starts
            // with "d" in the theme folder.
            themeFrame |= file.getName().startsWith("d") && shown.sameAs(BitmapFactory.decodeFile(file.getPath()));
        }
        assertTrue(themeFrame);
    }

    /** Makes a text sticker on the text screen and hands it back to the editor (request 5555). */
    private static void addText(SelectEffectActivity activity, String words) {
        activity.findViewById(R.id.ll_text_click).performClick();
        Intent textIntent = shadowOf(activity).getNextStartedActivity();
        // The text screen is built from the very intent the editor started, so it receives that
        // intent's extras.
        TextnewActivity text = Robolectric.buildActivity(TextnewActivity.class, textIntent).setup().get();
        ((EditText) text.findViewById(R.id.edText)).setText(words);
        text.findViewById(R.id.imgTextOk).performClick();
        // The text screen's own result code and intent are handed back as the editor's activity
        // result.
        shadowOf(activity).receiveResult(textIntent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        // Lets the new sticker be added and laid out. The caller later needs its width and height
        // to be non-zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the screen on a square JPEG and waits until the theme music is ready. */
    private static SelectEffectActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A 360 by 360 photo, so the image is square.
        Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 95. The small colour shifts from compression are covered by
            // assertClose's tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        String music = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp3").getPath();
        // 4075 ms is registered for temp.mp3 in the temporary audio folder, the path whose player
        // the test then waits for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4075, 0));
        Intent intent = new Intent(app, SelectEffectActivity.class).putExtra("processedImagePath", photo.getPath());
        SelectEffectActivity activity = Robolectric.buildActivity(SelectEffectActivity.class, intent).setup().get();
        // The player is set after the screen starts, so waitFor runs the main looper until it
        // appears.
        waitFor(() -> activity.mPlayer != null);
        return activity;
    }

    /** Taps Done and waits for the ffmpeg passes; returns the video the player was opened on. */
    private static File render(SelectEffectActivity activity) throws Exception {
        activity.findViewById(R.id.iv_next_done).performClick();
        // The ffmpeg passes finish off the main thread, so the test polls until some activity
        // start is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), viewer.getComponent().getClassName());
        File video = new File(viewer.getStringExtra("filepath"));
        assertTrue(video.isFile());
        return video;
    }

    /** A theme folder as the theme store's download leaves it. */
    private static File copyServerTheme(String name) throws Exception {
        File dir = new File(Glob.getZipPath(RuntimeEnvironment.getApplication()), name);
        dir.mkdirs();
        // Copies every file from the stub theme folder. Files.copy without options throws if a
        // target file already exists.
        for (File file : new File("stubs/server/data/themes", name).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        return dir;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1800 rounds of running pending main-looper work and then sleeping 50 ms, which is
        // about 90 seconds of sleep.
        for (int i = 0; i < 1800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static double maxVolume(File video) throws Exception {
        // The volumedetect filter runs on the first input's audio streams and discards the output
        // through the null muxer. Its statistics appear in the log that run returns.
        String out = run("ffmpeg", "-i", video.getPath(), "-map", "0:a", "-af", "volumedetect", "-f", "null", "-");
        // For example, a log line "max_volume: -91.0 dB" yields -91.0.
        return Double.parseDouble(find(out, "max_volume: (-?[\\d.]+) dB"));
    }

    private static boolean flat(Bitmap bitmap, int x, int y) {
        // Checks a 5 by 5 grid of offsets (-6, -3, 0, 3 and 6 on each axis), clamped into the
        // bitmap. Any pixel differing from the centre makes the point not flat.
        for (int dy = -6; dy <= 6; dy += 3) {
            for (int dx = -6; dx <= 6; dx += 3) {
                int px = Math.min(Math.max(x + dx, 0), bitmap.getWidth() - 1), py = Math.min(Math.max(y + dy, 0), bitmap.getHeight() - 1);
                if (bitmap.getPixel(px, py) != bitmap.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean partial(int color) {
        // True only for alpha strictly between 0 and 255.
        return Color.alpha(color) != 0 && Color.alpha(color) != 255;
    }

    private static void assertClose(int expected, int actual) {
        // Takes the largest of the three channel differences. Alpha is not compared.
        int diff = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        // Every channel must differ by less than 40. The message shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), diff < 40);
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Fails with the whole text as the message when the pattern is absent, and otherwise
        // returns the first group of the first match.
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    private static String run(String... command) throws Exception {
        // Merges stderr into stdout, so ffmpeg's log, which carries volumedetect's figures, can be
        // searched.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        // The command must exit with 0, and on failure its output is shown as the message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
