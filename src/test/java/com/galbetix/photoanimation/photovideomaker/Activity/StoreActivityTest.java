/*
 * Drives the theme store and the sticker store end to end under Robolectric, against a
 * ContentServer started for each test from stubs/server/data. Its base URL is written into
 * MyApplication.MAIN_BASE_URL before any activity is set up. Each test waits in loadedList until
 * the list has an adapter, binds rows through an explicit layout in row, and clicks them. It then
 * polls with waitFor while the download and unzip run off the main thread. Checks cover the result
 * intent, the installed files, and that the download directory ends up empty.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbetix.photoanimation.photovideomaker.Adapter.StickerStoreAdapter;
import com.galbetix.photoanimation.photovideomaker.Adapter.ThemeAdapter;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodSticker;
import com.galbetix.photoanimation.photovideomaker.Model.DownlaodTheme;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;
import com.galbetix.photoanimation.photovideomaker.Utill.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import photovideoinfotech.photovideomaker.R;
import stubs.server.ContentServer;

/** J8 (theme store) and J9 (sticker store) against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Created anew in startServer for every test; a test may stop it early, and stopServer still
     * calls stop on it afterwards.
     */
    private ContentServer server;
    private Context app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ContentServer.start(0, new File("stubs/server/data"));
        // The URL is a static field, so it has to be set before setupActivity, and each test
        // overwrites the value the previous test left.
        MyApplication.MAIN_BASE_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void themeStoreListsTheThemesNotInstalledAndInstallsTheTappedOne() {
        // An empty blue_square folder makes that theme count as already installed, so the store
        // should list one row, red_circle.
        new File(Glob.getZipPath(app), "blue_square").mkdirs();
        StoreActivity activity = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView list = loadedList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("red_circle", ((TextView) row.findViewById(R.id.themeName)).getText().toString());

        // The click starts the download; the activity finishes with the theme name as its result
        // only after the zip has been unpacked.
        row.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("red_circle", shadowOf(activity).getResultIntent().getStringExtra("result"));
        File theme = new File(Glob.getZipPath(app), "red_circle");
        assertTrue(new File(theme, "thumb.png").isFile());
        assertTrue(new File(theme, "d1.png").isFile());
        assertTrue(new File(theme, "d10.png").isFile());
        // The downloaded zip must not remain in the download directory once it has been installed.
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(app)).list().length);
    }

    @Test
    public void themeStoreWithTheServerDownShowsTheEmptyView() {
        // With the server stopped before the activity starts, the list request fails, and the
        // store shows a toast and its empty view instead of the list.
        server.stop();
        StoreActivity activity = Robolectric.setupActivity(StoreActivity.class);
        waitFor(() -> "Something Went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodatafound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.storeRecyclerview).getVisibility());
    }

    @Test
    public void aThemeTitleLeavingTheFolderIsRefusedBeforeAnythingIsWritten() {
        StoreActivity activity = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView list = loadedList(activity);
        // The injected row reuses the first real theme's icon, zip and size, so only its
        // "../escaped" title differs from a valid entry.
        DownlaodTheme real = activity.themeList.get(0);
        activity.themeList.add(0, new DownlaodTheme("../escaped", real.getIcon(), real.getZip(), real.getZipSize()));
        list.getAdapter().notifyDataSetChanged();

        row(list, 0).performClick();
        // There is no finish to wait for here, so a fixed 300 ms gives any wrongly started
        // download time to show up.
        idle(300);
        // A null downloadDialog shows that the download was never begun.
        assertNull(((ThemeAdapter) list.getAdapter()).downloadDialog);
        assertFalse(activity.isFinishing());
        assertFalse(new File(app.getFilesDir(), "escaped").exists());
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(app)).list().length);
    }

    @Test
    public void stickerStoreListsThePacksAndStopsAtThePremiumGate() {
        StickerStoreActivity activity = Robolectric.setupActivity(StickerStoreActivity.class);
        RecyclerView list = loadedList(activity);
        // Nothing is marked as installed in this test, so both served packs are listed, with dots
        // first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("dots", ((TextView) row(list, 0).findViewById(R.id.stickerName)).getText().toString());

        tapYes(list, 0);
        // With the gate still closed, tapping Yes adds a LoadingDialog fragment under the tag ""
        // and starts no download.
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof LoadingDialog);
        assertNull(((StickerStoreAdapter) list.getAdapter()).downloadDialog);
        assertFalse(activity.isFinishing());
        assertFalse(new File(Glob.getStickerPath(app), "dots").exists());
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(app)).list().length);
    }

    @Test
    public void behindTheGateYesInstallsThePackAndReturnsItsTitle() throws Exception {
        StickerStoreActivity activity = Robolectric.setupActivity(StickerStoreActivity.class);
        RecyclerView list = loadedList(activity);
        // openGate writes to the adapter instance, so it can only run after loadedList has
        // returned.
        openGate(list);

        tapYes(list, 1);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("shapes", shadowOf(activity).getResultIntent().getStringExtra("result"));
        File pack = new File(Glob.getStickerPath(app), "shapes");
        assertTrue(new File(pack, "thumb.png").isFile());
        assertTrue(new File(pack, "triangle.png").isFile());
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(app)).list().length);
    }

    @Test
    public void aStickerTitleLeavingTheFolderIsRefusedBeforeAnythingIsWritten() throws Exception {
        StickerStoreActivity activity = Robolectric.setupActivity(StickerStoreActivity.class);
        RecyclerView list = loadedList(activity);
        // In StickerStoreActivity the themeList field holds DownlaodSticker entries.
        DownlaodSticker real = activity.themeList.get(0);
        activity.themeList.add(0, new DownlaodSticker("../escaped", real.getIcon(), real.getZip(), real.getZipSize()));
        list.getAdapter().notifyDataSetChanged();
        // The gate is opened after the injection so that the title check, not the premium gate, is
        // what stops the bad row.
        openGate(list);

        tapYes(list, 0);
        assertNull(((StickerStoreAdapter) list.getAdapter()).downloadDialog);
        assertFalse(activity.isFinishing());
        assertFalse(new File(app.getFilesDir(), "escaped").exists());
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(app)).list().length);
    }

    @Test
    public void aDownloadThatFailsInstallsNothingAndTheStoreStaysOpen() throws Exception {
        // An expected size of 0 makes each download fail after its file is opened.
        StoreActivity themes = Robolectric.setupActivity(StoreActivity.class);
        RecyclerView list = loadedList(themes);
        DownlaodTheme theme = themes.themeList.get(0);
        // Same name, icon and zip, with only the expected size changed to 0.
        themes.themeList.set(0, new DownlaodTheme(theme.getName(), theme.getIcon(), theme.getZip(), 0));
        list.getAdapter().notifyDataSetChanged();
        row(list, 0).performClick();
        // The dialog is captured right after the click; its closing marks the end of the failed
        // attempt.
        Dialog download = ((ThemeAdapter) list.getAdapter()).downloadDialog;
        waitFor(() -> !download.isShowing());
        assertFalse(themes.isFinishing());
        // A failed download must leave no theme folder behind.
        assertFalse(new File(Glob.getZipPath(app), theme.getName()).exists());

        StickerStoreActivity stickers = Robolectric.setupActivity(StickerStoreActivity.class);
        list = loadedList(stickers);
        DownlaodSticker pack = stickers.themeList.get(0);
        stickers.themeList.set(0, new DownlaodSticker(pack.getName(), pack.getIcon(), pack.getZip(), 0));
        openGate(list);
        tapYes(list, 0);
        Dialog packDownload = ((StickerStoreAdapter) list.getAdapter()).downloadDialog;
        waitFor(() -> !packDownload.isShowing());
        assertFalse(stickers.isFinishing());
        assertFalse(new File(Glob.getStickerPath(app), pack.getName()).exists());
        // One empty-directory check covers both the theme attempt and the sticker attempt.
        assertEquals(0, new File(Glob.getDownloadDirectoryPath(app)).list().length);
    }

    /** The premium gate (DESIGN §9): only a test opens it, as the absent ad callback would. */
    private static void openGate(RecyclerView list) throws Exception {
        // The field is looked up by its exact name, so renaming it in the adapter makes this throw
        // NoSuchFieldException.
        Field gate = StickerStoreAdapter.class.getDeclaredField("onRewordLoadFail_1");
        gate.setAccessible(true);
        // The flag is set on this adapter instance only; an adapter created later starts with its
        // own value.
        gate.setBoolean(list.getAdapter(), true);
    }

    /** Taps the pack at position and "Yes" in the premium dialog it opens. */
    private static void tapYes(RecyclerView list, int position) {
        row(list, position).performClick();
        // The premium dialog is taken as the latest dialog the row click opened.
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.bt_yes).performClick();
        // Lets the work posted by the Yes click run before the dialog state is checked.
        idle(100);
        assertFalse(premium.isShowing());
    }

    private static RecyclerView loadedList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.storeRecyclerview);
        // The test treats a set adapter as the sign that the store list has loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The row at position, after a layout pass of the list. */
    private static View row(RecyclerView list, int position) {
        // No window lays the list out in a test, so an explicit 480x800 pass binds the rows; a
        // position that does not fit would give a null view holder and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper while Volley's and AsyncTask's threads work, until done or 30 s. */
    private static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time, not Robolectric's clock, because the awaited work
        // runs on real threads.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    private static void idle(long realMillis) {
        // First moves the paused main looper ahead by the same span so delayed posts fall due,
        // then sleeps for the background threads, then runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(realMillis));
        try {
            Thread.sleep(realMillis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
