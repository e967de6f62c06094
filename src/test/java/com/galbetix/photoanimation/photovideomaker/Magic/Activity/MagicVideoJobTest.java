package com.galbetix.photoanimation.photovideomaker.Magic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Activity.SlideshowTest;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Crop.CropActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Extra.Utils;
import com.galbetix.photoanimation.photovideomaker.Magic.Model.EffectClass;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import photovideoinfotech.photovideomaker.DashboardActivity;
import photovideoinfotech.photovideomaker.R;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicVideoJobTest {
    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl() then carries that port, so the
        // app's base URL must be read from it.
        server = ContentServer.start(0, new File("stubs/server/data"));
        MyApplication.MAIN_BASE_URL = server.baseUrl();
        Robolectric.setupContentProvider(SlideshowTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
        // watchMagic is static, and a test sets it to 3; resetting it keeps that value out of the
        // next test.
        MyApplication.watchMagic = 0;
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a screen that holds the template's 540x960 picture
    public void templateFromDashboardToVideo() throws Exception {
        // The two photos differ in colour and in shape, one portrait (300x500) and one landscape
        // (500x300), yet both must come out at the template's 540x960.
        String red = photo("red.jpg", Color.RED, 300, 500);
        String blue = photo("blue.jpg", Color.BLUE, 500, 300);

        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnMagicVideo).performClick();
        MagicActivity magic = next(dashboard, MagicActivity.class);
        RecyclerView list = magic.findViewById(R.id.rv_frame_list);
        // The template list comes from the server off the main thread, so the test polls until
        // exactly one row is shown.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Two Photos", text(list.getChildAt(0), R.id.tv_theme_name));

        list.getChildAt(0).findViewById(R.id.iv_theme_image).performClick();
        VideoPlayActivity play = next(magic, VideoPlayActivity.class);
        // Waits for the server to count one "MagiclyVideoWatchCount" request carrying "1" after
        // the preview screen opens.
        waitUntil(() -> server.count("MagiclyVideoWatchCount", "1") == 1);

        play.findViewById(R.id.create_button).performClick();
        GalleryActivity gallery = next(play, GalleryActivity.class);
        // The extracted system_log.json must already be on disk when the gallery starts, which
        // shows the template zip was downloaded and unpacked first.
        assertTrue(new File(Utils.getDataDirectoryPath(play), "two_photos/system_log.json").isFile());
        GridView photos = gallery.findViewById(R.id.gridview_sub);
        waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row, and clicking it selects that photo
        // into the static selectionData in click order.
        photos.getAdapter().getView(0, null, photos).performClick();
        photos.getAdapter().getView(1, null, photos).performClick();
        String first = GalleryActivity.selectionData.get(0).getFilepath();
        // The two picks must be different files.
        assertFalse(first.equals(GalleryActivity.selectionData.get(1).getFilepath()));

        gallery.findViewById(R.id.iv_next).performClick();
        ArrangeActivity arrange = next(gallery, ArrangeActivity.class);
        // Even before any crop, the second image is already scaled to 540x960, whichever source
        // photo it came from.
        Bitmap second = BitmapFactory.decodeFile(ArrangeActivity.imagePath.get(1));
        assertEquals(540, second.getWidth());
        assertEquals(960, second.getHeight());
        RecyclerView tiles = arrange.findViewById(R.id.rvVideoAlbum);
        waitUntil(() -> tiles.getChildCount() == 2);
        tiles.getChildAt(0).findViewById(R.id.ivThumb).performClick();
        // Tapping a thumbnail only starts CropActivity. The test builds that activity from the
        // intent and hands its result back to arrange with receiveResult, as the system would when
        // crop finishes.
        Intent toCrop = shadowOf(arrange).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.imgDone).performClick();
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowOf(arrange).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        String croppedPath = cropped.getStringExtra("cropUrl");
        // The crop result replaces the first entry of imagePath with the path in "cropUrl".
        assertEquals(croppedPath, ArrangeActivity.imagePath.get(0));
        Bitmap image = BitmapFactory.decodeFile(croppedPath);
        assertEquals(540, image.getWidth());
        assertEquals(960, image.getHeight());
        // The centre pixel (270, 480) of the 540x960 crop must match the colour of the photo
        // picked first. near() removes the JPEG noise, so a read-back such as (250, 3, 6) counts
        // as red.
        assertEquals(first.equals(red) ? Color.RED : Color.BLUE, near(image.getPixel(270, 480)));

        arrange.findViewById(R.id.imgOk).performClick();
        VideoEditActivity edit = next(arrange, VideoEditActivity.class);
        // VideoEditActivity renders the video in the background and only then starts the player,
        // so the test waits for that start.
        Intent view = waitForStart(edit);
        assertEquals(VideoViewActivity.class.getName(), view.getComponent().getClassName());
        File video = new File(view.getStringExtra("filepath"));
        // The render is saved into Magicallastvideos, the folder that the dashboard's magic tab
        // lists.
        assertEquals("Magicallastvideos", video.getParentFile().getName());
        String probe = ffprobe(video);
        assertTrue(probe, probe.contains("width=540") && probe.contains("height=960"));
        // The regex keeps only the number after "duration=" in ffprobe's output, for example
        // "duration=4.010000" gives 4.01; 4 seconds ± 0.2 is accepted.
        float seconds = Float.parseFloat(probe.replaceAll("(?s).*duration=([\\d.]+).*", "$1"));
        assertEquals(4.0f, seconds, 0.2f);
    }

    @Test
    public void noNetworkShowsRetryDialog() throws Exception {
        // Keeps the real active network so it can be restored after MagicActivity has seen none.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is back before dialog_ll is tapped, so the retry loads the one template and
        // the dialog closes.
        dialog.findViewById(R.id.dialog_ll).performClick();
        RecyclerView list = magic.findViewById(R.id.rv_frame_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void zipOfWrongSizeIsDeletedAndGalleryStaysClosed() throws Exception {
        // template(1) expects one byte more than the server's zip really has, so the download must
        // be judged wrong.
        MyApplication.selectedEffectClass = template(1);
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        play.findViewById(R.id.create_button).performClick();
        // The download dialog closing marks the end of the attempt; after that, neither folder may
        // exist and no screen may be started.
        waitUntil(() -> !play.downloadDialog.isShowing());
        assertFalse(new File(Utils.getDownloadDirectoryPath(play), "two_photos").exists());
        assertFalse(new File(Utils.getDataDirectoryPath(play), "two_photos").exists());
        assertEquals(null, shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void nextWithFewerPhotosAsksForAll() throws Exception {
        // Only one photo exists, so after a single pick, next must refuse with the "Please Select
        // 2 Images" toast.
        photo("red.jpg", Color.RED, 300, 500);
        MyApplication.selectedEffectClass = template(0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView photos = gallery.findViewById(R.id.gridview_sub);
        waitUntil(() -> photos.getAdapter() != null);
        photos.getAdapter().getView(0, null, photos).performClick();
        gallery.findViewById(R.id.iv_next).performClick();
        assertEquals("Please Select 2 Images", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void serverErrorEndsTheLoading() throws Exception {
        // A base path the server does not serve, so the template request fails.
        MyApplication.MAIN_BASE_URL = server.baseUrl() + "missing/";
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class).setup().get();
        // isFetching going false ends the wait; the progress view must then be hidden again and
        // the list shown, alongside the error toast.
        waitUntil(() -> !magic.isFetching);
        assertEquals(View.GONE, magic.progressContainer.getVisibility());
        assertEquals(View.VISIBLE, magic.frameListRecyclerView.getVisibility());
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryWithoutPicturesOrSnapshotFolder() throws Exception {
        MyApplication.selectedEffectClass = template(0);
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView folders = empty.findViewById(R.id.gridview);
        waitUntil(() -> folders.getAdapter() != null);
        assertEquals(0, folders.getAdapter().getCount());

        photo("red.jpg", Color.RED, 300, 500);
        photo("blue.jpg", Color.BLUE, 500, 300);
        // createNewFile makes a plain file named ".saved_picture" at the storage root, not a
        // folder, before the second gallery opens.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".saved_picture").createNewFile());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView photos = gallery.findViewById(R.id.gridview_sub);
        waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        photos.getAdapter().getView(0, null, photos).performClick();
        photos.getAdapter().getView(1, null, photos).performClick();
        gallery.findViewById(R.id.iv_next).performClick();
        // The toast comes from work done off the main thread after next, so the test polls for it;
        // no screen may follow.
        waitUntil(() -> "Something Went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void noPlayerToPlayAndDroppedShareDownload() throws Exception {
        // Loopback only, on a free port; a backlog of 0 leaves the system default.
        HttpServer drop = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        drop.createContext("/", exchange -> { // a part of the video, then the connection drops
            // A length of 0 makes HttpServer send a chunked body. The handler writes and flushes
            // 5000 bytes and then throws, so the client gets only part of the file before the
            // connection ends.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[5000]);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        drop.start();
        // A template whose sample video comes from the dropping server, while its zip still comes
        // from the content server.
        MyApplication.selectedEffectClass = new EffectClass(1, "Two Photos", 540, 960, 4, 1000, 960, 540,
                "http://127.0.0.1:" + drop.getAddress().getPort() + "/sample.mp4", server.baseUrl() + "files/magic/two_photos.zip", "", 2);
        MyApplication.watchMagic = 3; // a tap whose preview starts no player
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        // Two taps on the full-player button; with no player started, the test only requires that
        // nothing throws.
        play.findViewById(R.id.bt_full_player).performClick();
        play.findViewById(R.id.bt_full_player).performClick();

        play.findViewById(R.id.share_button).performClick();
        waitUntil(() -> !play.downloadDialog.isShowing());
        // stop(0) closes the dropping server at once, without waiting for open exchanges.
        drop.stop(0);
        // The partly downloaded file at filpath must be removed and no share screen started.
        assertFalse(new File(VideoPlayActivity.filpath).exists());
        assertEquals(null, shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void failedRenderTellsAndClosesTheScreen() throws Exception {
        MyApplication.selectedEffectClass = template(0);
        // Neither path exists, and no template has been downloaded, so this first render must
        // fail, show the error toast and finish.
        ArrangeActivity.imagePath = new ArrayList<>(Arrays.asList("/sdcard/gone/a.jpg", "/sdcard/gone/b.jpg"));
        VideoEditActivity noTemplate = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        waitUntil(noTemplate::isFinishing);
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());

        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        play.findViewById(R.id.create_button).performClick();
        // Here the template is downloaded through the preview screen; waitForStart consumes the
        // gallery intent that follows.
        waitForStart(play);
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        // The images in imagePath are still missing. The wait accepts either outcome, and the next
        // line then requires that the screen did not start the player.
        waitUntil(() -> edit.isFinishing() || shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
    }

    /** The server's template, its zip size off by sizeError bytes. */
    private EffectClass template(int sizeError) throws Exception {
        // The zip's real size is read by downloading it. The expected size is that plus sizeError,
        // so 0 matches and, for a 1000-byte zip, 1 gives 1001.
        String url = server.baseUrl() + "files/magic/two_photos.zip";
        int size = new java.net.URL(url).openStream().readAllBytes().length;
        return new EffectClass(1, "Two Photos", 540, 960, 4, size + sizeError, 960, 540,
                server.baseUrl() + "files/magic/two_photos/sample.mp4", url, "", 2);
    }

    /** A picture of one colour in the device's camera folder, with its MediaStore row. */
    private static String photo(String name, int color, int width, int height) throws Exception {
        // The photo goes into DCIM/Camera under external storage; mkdirs creates the folders the
        // first time.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95, so colours come back close to the original but not exact, which
            // is why near() is used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // nanoTime gives each later photo a larger DATE_ADDED than the ones before it.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.nanoTime());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The absolute path is returned so it can be compared with the paths held in
        // selectionData.
        return file.getAbsolutePath();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = waitForStart(from);
        // Fails the test when the next started screen is of a different class than the one
        // expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent waitForStart(Activity from) throws Exception {
        // peek leaves the intent in the queue for the wait, and get then takes it, so each started
        // intent is returned only once.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Each round moves the main looper's clock on by 100 ms and also sleeps 20 ms of real
        // time, so background threads can finish. The limit of 1500 rounds gives about 30 s of
        // real time and 150 s of looper time.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a wait that runs out fails the test here.
        assertTrue(done.getAsBoolean());
    }

    private static String text(View item, int id) {
        return ((android.widget.TextView) item.findViewById(id)).getText().toString();
    }

    /** The colour rounded to full channels, as JPEG leaves it near the original. */
    private static int near(int pixel) {
        // Integer division maps each channel to 0 or 255: 0–127 gives 0 and 128–255 gives 255, so
        // 250 becomes 255 and 6 becomes 0.
        return Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255);
    }

    private static String ffprobe(File video) throws Exception {
        // Asks for the first video stream's width and height and the container's duration, one
        // "key=value" per line, for example "width=540".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1", video.getAbsolutePath())
                .redirectErrorStream(true).start();
        // stderr is merged and all output is read before waitFor, so a full pipe cannot stall the
        // process.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }
}
