/*
 * End-to-end Robolectric tests of the slideshow path. GalleryActivity picks photos from a media
 * store held in memory by MediaStoreStandIn, ArrangeActivity reorders them, and PreviewActivity
 * changes duration, themes, frame and music. ImageCreatorService and CreateVideoService are then
 * run by hand on worker threads, and the mp4 is checked with ffprobe and ffmpeg. Started
 * activities and services are taken off the application's shadow queue in order, so each step
 * takes its intent with next or lastStartedService before the following step. settle and waitFor
 * drive the main looper. The default locale is restored after each test because one test switches
 * it.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.mask.ShadowCamera3D;
import com.galbetix.photoanimation.photovideomaker.service.CreateVideoService;
import com.galbetix.photoanimation.photovideomaker.service.ImageCreatorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCamera3D.class)
public class SlideshowTest {
    /**
     * Shared by the tests to read selection, music and frame state and to take started intents.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this holds the locale as it was before that
     * test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * J2: three photos are picked, reordered, previewed at 2.5 s each and made into an mp4, on a
     * device whose locale writes decimals with a comma (the frame rate is 8.8).
     */
    @Test
    public void slideshowFromThreePhotos() throws Exception {
        // The German locale writes decimals with a comma, so the duration item reads "2,5 Sec.".
        Locale.setDefault(Locale.GERMANY);
        pickThreeAndNext();
        File copies = new File(FileUtils.APP_DIRECTORY, ".SelectedImage");
        // Next leaves one copy of each picked photo in this hidden folder.
        assertEquals(3, copies.list().length);

        ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class, next(ArrangeActivity.class)).setup().get();
        settle();
        drag(arrange.findViewById(R.id.rvVideoAlbum), 2, 0); // the last photo (blue) moves to the front
        // The copy named img02.jpg, the third one picked, must now head the selection.
        assertEquals(new File(copies, "img02.jpg").getPath(), app.getSelectedImages().get(0).imagePath);
        arrange.findViewById(R.id.imgOk).performClick();

        PreviewActivity preview = openPreview();
        // Kept so the test can check below that this player was ended when the frames were remade.
        MediaPlayer player = preview.mPlayer;
        preview.findViewById(R.id.ibAddDuration).performClick();
        settle();
        RecyclerView durations = preview.findViewById(R.id.rvDuration);
        for (int i = 0; i < durations.getChildCount(); i++) {
            TextView item = durations.getChildAt(i).findViewById(R.id.text1_chechk);
            if (item.getText().toString().equals("2,5 Sec.")) {
                item.performClick();
            }
        }
        settle(); // the frames are made again one second later, with a new music player
        assertEquals(2.5f, app.getSecond(), 0f);
        // END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Another transition theme tapped while the frames are made ends that run; the first
        // theme tapped again makes them anew.
        preview.findViewById(R.id.ll_ivStyle_theme_click).performClick();
        settle();
        RecyclerView themes = preview.findViewById(R.id.rvThemes);
        // Takes the service start that the theme tap queued. Robolectric does not run it, so the
        // test calls onHandleIntent itself.
        Intent started = lastStartedService();
        ImageCreatorService stale = Robolectric.buildIntentService(ImageCreatorService.class, started).create().get();
        Thread run = new Thread(() -> stale.onHandleIntent(started));
        // A daemon thread cannot keep the JVM alive if the run hangs.
        run.setDaemon(true);
        run.start();
        // Waits until frames start appearing, so the next theme tap lands in the middle of the
        // run.
        waitFor(() -> app.videoImages.size() > 0);
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The run must end within 10 seconds once another theme is tapped.
        run.join(10_000);
        assertFalse(run.isAlive());
        settle();
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();

        Intent creator = lastStartedService();
        ImageCreatorService images = Robolectric.buildIntentService(ImageCreatorService.class, creator).create().get();
        inWorker(() -> images.onHandleIntent(creator));
        // One folder per selected photo under the selected theme's image directory.
        File[] perPhoto = FileUtils.getImageDirectory(app.selectedTheme.toString()).listFiles();
        assertEquals(3, perPhoto.length);
        for (File dir : perPhoto) {
            // Each photo gets 22 frames, and the last, img21.jpg, has the square video size.
            assertEquals(22, dir.list().length);
            Bitmap frame = BitmapFactory.decodeFile(new File(dir, "img21.jpg").getPath());
            assertEquals(MyApplication.sqare_V_width, frame.getWidth());
            assertEquals(MyApplication.sqare_V_hight, frame.getHeight());
        }
        // Tapping the overlay theme twice while playing keeps one preview loop: a frame per 75 ms.
        View overlayTheme = ((ViewGroup) preview.findViewById(R.id.effectLayout)).getChildAt(0).findViewById(R.id.effectItem);
        overlayTheme.performClick();
        overlayTheme.performClick();
        SeekBar bar = preview.findViewById(R.id.sbPlayTime);
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One loop advances the bar once per 75 ms. For example, 300 ms elapsed allows a progress
        // of at most 4, and a second loop would push it past that bound.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() <= (SystemClock.uptimeMillis() - start) / 75);

        preview.findViewById(R.id.ll_ivFramerecycle_click).performClick();
        settle();
        ((RecyclerView) preview.findViewById(R.id.recyclerFrameEffect)).findViewHolderForAdapterPosition(2).itemView.performClick();
        preview.findViewById(R.id.iv_next_done).performClick();
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, next(ProgressActivity.class)).setup().get();
        // The render service that Done queued, run by hand like the frame maker.
        Intent render = shadowOf(app).getNextStartedService();
        CreateVideoService video = Robolectric.buildIntentService(CreateVideoService.class, render).create().get();
        inWorker(() -> video.onHandleIntent(render));
        // The render finishes off the main thread, so the test polls for the viewer start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = next(VideoViewActivity.class);
        assertTrue(progress.isFinishing());

        File mp4 = new File(viewer.getStringExtra("filepath"));
        assertEquals(new File(FileUtils.APP_DIRECTORY, "Photo Video Maker"), mp4.getParentFile());
        // Three photos at 2.5 s each give 7.5 s, within 0.3 s. csv=p=0 prints the bare number.
        assertEquals(7.5, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", mp4.getPath()).trim()), 0.3);
        // The 4 s track is repeated to cover the 7.5 s of the video.
        String audio = run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", mp4.getPath());
        // The audio stream must last as long as the video.
        assertEquals(7.5, Double.parseDouble(audio.trim()), 0.3);
        // The first frame shows the photo now first (blue) in the middle, and the green frame on
        // all four sides; the rest of the layers above the photo are transparent.
        byte[] rgb = run("ffmpeg", "-v", "error", "-i", mp4.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes("ISO-8859-1");
        // The frame is side by side pixels, and mid is its centre column and row.
        int side = MyApplication.sqare_V_width, mid = side / 2;
        assertColour(rgb, side, mid, mid, 0, 0, 255);
        // Points 6 pixels in from each of the four edges must show the frame's colour.
        assertColour(rgb, side, 6, mid, 40, 180, 60);
        assertColour(rgb, side, side - 7, mid, 40, 180, 60);
        assertColour(rgb, side, mid, 6, 40, 180, 60);
        assertColour(rgb, side, mid, side - 7, 40, 180, 60);
    }

    /**
     * Done tapped while the frames are still being made: the render waits for them and ends, with
     * the music screen's track, named after a title with a quote.
     */
    @Test
    public void doneWhileTheFramesAreMade() throws Exception {
        pickThreeAndNext();
        ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class, next(ArrangeActivity.class)).setup().get();
        arrange.findViewById(R.id.imgOk).performClick();
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ll_ibAddMusic_click).performClick();
        File track = new File(app.getCacheDir(), "It's quiet.mp3");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono", "-t", "3", track.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicData music = new MusicData();
        music.track_data = track.getPath();
        music.track_duration = 3000;
        app.setMusicData(music);
        // Delivers the music screen's result to the preview, with "result" set to true.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().putExtra("result", true));

        Intent creator = lastStartedService();
        ImageCreatorService images = Robolectric.buildIntentService(ImageCreatorService.class, creator).create().get();
        // The frames are made on their own thread while Done is pressed, so the render starts
        // before they are complete.
        Thread frames = new Thread(() -> images.onHandleIntent(creator));
        frames.start();
        preview.findViewById(R.id.iv_next_done).performClick();
        Robolectric.buildActivity(ProgressActivity.class, next(ProgressActivity.class)).setup();
        Intent render = shadowOf(app).getNextStartedService();
        CreateVideoService video = Robolectric.buildIntentService(CreateVideoService.class, render).create().get();
        inWorker(() -> video.onHandleIntent(render));
        // Waits for the frame run to end before looking for the viewer.
        frames.join();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(new File(next(VideoViewActivity.class).getStringExtra("filepath")).isFile());
    }

    private static void assertColour(byte[] rgb, int width, int x, int y, int r, int g, int b) {
        // Row-major rgb24 offset. For example, x=6 and y=10 in a 100-wide frame gives 3 × 1006 =
        // 3018.
        int i = 3 * (y * width + x);
        String seen = String.format("(%d,%d) rgb %d %d %d", x, y, rgb[i] & 255, rgb[i + 1] & 255, rgb[i + 2] & 255);
        // & 255 turns each signed byte into 0 to 255. Each channel must be within 50 of the
        // expected value.
        assertTrue(seen, Math.abs((rgb[i] & 255) - r) < 50 && Math.abs((rgb[i + 1] & 255) - g) < 50 && Math.abs((rgb[i + 2] & 255) - b) < 50);
    }

    /** Next needs two picks at least, and taking a pick off the strip lowers the counts. */
    @Test
    public void nextNeedsTwoPicks() throws Exception {
        GalleryActivity gallery = openGalleryWithPhotos();
        tile(gallery, 0).performClick();
        // The same tile tapped twice adds two picks, so the count reads (2).
        tile(gallery, 0).performClick();
        TextView count = gallery.findViewById(R.id.tv_count);
        assertEquals("(2)", count.getText().toString());
        settle();
        RecyclerView strip = gallery.findViewById(R.id.recyclerView);
        // Tapping the second item in the strip removes that pick.
        strip.getChildAt(1).findViewById(R.id.imageview).performClick();
        settle();
        assertEquals("(1)", count.getText().toString());
        assertEquals(1, strip.getChildCount());
        // The tile's own badge drops to 1.
        assertEquals("1", ((TextView) tile(gallery, 0).findViewById(R.id.tv_count)).getText().toString());

        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        // Nothing may have been started after the refused Next.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    /** The gallery opened again over the copies of an earlier next: they leave the strip and are copied anew. */
    @Test
    public void reopenedGalleryKeepsTheEarlierPicks() throws Exception {
        pickThreeAndNext();
        // Takes the Arrange start off the queue without building that screen.
        next(ArrangeActivity.class);
        GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        waitFor(() -> ((GridView) again.findViewById(R.id.gridview_sub)).getAdapter() != null);
        settle();
        ((RecyclerView) again.findViewById(R.id.recyclerView)).getChildAt(2).findViewById(R.id.imageview).performClick();
        assertEquals("(2)", ((TextView) again.findViewById(R.id.tv_count)).getText().toString());
        again.findViewById(R.id.iv_next).performClick();
        File copies = new File(FileUtils.APP_DIRECTORY, ".SelectedImage");
        // Next copied the two remaining picks anew.
        assertEquals(2, copies.list().length);
        // (32, 24) is the centre of the 64 by 48 photo. The second copy must be the green one.
        int green = BitmapFactory.decodeFile(new File(copies, "img01.jpg").getPath()).getPixel(32, 24);
        assertTrue(Color.green(green) > 200 && Color.red(green) < 60);
    }

    /** Red, green and blue photos in one camera folder, newest first, then the gallery on them. */
    private GalleryActivity openGalleryWithPhotos() throws Exception {
        // The gallery queries this in-memory provider for MediaStore's authority.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File photo = new File(camera, "photo" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
            // date_added falls from 3 to 1, so red is the newest row.
            row.put(MediaStore.Images.Media.DATE_ADDED, 3 - i);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView photos = gallery.findViewById(R.id.gridview_sub);
        // The grid's adapter is set later, after the photos are loaded.
        waitFor(() -> photos.getAdapter() != null);
        settle();
        return gallery;
    }

    /** The three photos picked in order, then next. */
    private void pickThreeAndNext() throws Exception {
        GalleryActivity gallery = openGalleryWithPhotos();
        for (int i = 0; i < 3; i++) {
            tile(gallery, i).performClick();
        }
        gallery.findViewById(R.id.iv_next).performClick();
    }

    /** The preview the app started, once its theme music plays: the host gives the music's length (4.075 s). */
    private PreviewActivity openPreview() throws Exception {
        String music = new File(FileUtils.TEMP_DIRECTORY_AUDIO, "temp.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(4075, 0));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next(PreviewActivity.class)).setup().get();
        waitFor(() -> app.getMusicData() != null && app.getMusicData().track_duration == 4075 && preview.mPlayer != null);
        return preview;
    }

    private static View tile(GalleryActivity gallery, int i) {
        return ((GridView) gallery.findViewById(R.id.gridview_sub)).getChildAt(i);
    }

    /** A long press on one tile, then a move to just past the leading edge of another, then release. */
    private static void drag(RecyclerView grid, int from, int to) {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // Moves the touch point from a's centre to 10 pixels before the matching point on b.
        float dx = b.getLeft() - a.getLeft() - 10, dy = b.getTop() - a.getTop();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of idle lets the long-press timeout pass while the finger is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first move makes the grid take the gesture from the tile; the second one moves.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - 1, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** The last service the app started, which must be the frame maker. */
    private Intent lastStartedService() {
        Intent last = null;
        // Drains the started-service queue and keeps only the last intent.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            last = started;
        }
        assertEquals(ImageCreatorService.class.getName(), last.getComponent().getClassName());
        return last;
    }

    /** The next activity the app started, which must be of the given class. */
    private Intent next(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets a second of the main looper pass: layouts, animations and delayed posts run. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Runs a service's work on a worker thread of its own, as an IntentService does. */
    private static void inWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        // Waits up to two minutes and does not itself fail if the work is still running.
        worker.join(120_000);
    }

    /** Idles the main looper until done holds (at most a minute). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of running pending main-looper work and then sleeping 50 ms.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String run(String... command) throws Exception {
        // Only stdout is read, so the binary rawvideo output stays separate from the log.
        Process process = new ProcessBuilder(command).start();
        // ISO-8859-1 keeps one char per byte, so binary output survives the round trip back to
        // bytes.
        String out = new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
        assertEquals(0, process.waitFor());
        return out;
    }

    /** Host duty: the device's media store, an in-memory table of the rows the test inserts. */
    public static class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A database with no path is held only in memory and lasts as long as the provider.
            db = SQLiteDatabase.create(null);
            // Column names match MediaStore's _data and date_added, which the gallery queries and
            // sorts by.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every Uri is served from the one table, with the caller's projection, selection and
            // sort order.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row's id to the Uri it was inserted under.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates nothing and reports zero rows.
            return 0;
        }
    }
}
