/*
 * Robolectric tests of the dashboard's first pager tab, which lists the videos found in the
 * "Magicallastvideos" folder. The first test places one video in that folder and opens the
 * dashboard. It checks the tab title and that the list has one row with that name. A plain tap
 * must start VideoViewActivity with the file path and a true "backpressed" extra. A touch passing
 * true, followed by the delete button, must remove the file and empty the list. The second test
 * gives the imported cancelEndsSelection helper two videos of different ages and this tab's views.
 */
package com.galbetix.photoanimation.photovideomaker.CreationTab;

import static com.galbetix.photoanimation.photovideomaker.Activity.CreationActivityTest.cancelEndsSelection;
import static com.galbetix.photoanimation.photovideomaker.Activity.CreationActivityTest.folder;
import static com.galbetix.photoanimation.photovideomaker.Activity.CreationActivityTest.name;
import static com.galbetix.photoanimation.photovideomaker.Activity.CreationActivityTest.touch;
import static com.galbetix.photoanimation.photovideomaker.Activity.CreationActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import photovideoinfotech.photovideomaker.DashboardActivity;
import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
public class MagicVideoTest {

    @Test
    public void dashboardListsPlaysAndDeletesMagicVideos() throws Exception {
        // The video must exist before the dashboard is built, because the tab reads the folder
        // while the activity is being set up.
        File magic = video(folder("Magicallastvideos"), "MagicalVideo20240101_120000.mp4", System.currentTimeMillis());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the list and its adapter are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        assertEquals("Magic Video", pager.getAdapter().getPageTitle(0));
        MagicVideo tab = (MagicVideo) ((CustomViewPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = tab.getView().findViewById(R.id.gridview);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row shows the bare file name, not its path.
        assertEquals(magic.getName(), name(list, 0));

        // The false touch is a plain tap, and it is expected to open the player rather than select
        // the row.
        touch(list, 0, false);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(magic.getAbsolutePath(), play.getStringExtra("filepath"));
        assertTrue(play.getBooleanExtra("backpressed", false));

        // The true touch comes before the delete button, which is then expected to act on this
        // row.
        touch(list, 0, true);
        tab.getView().findViewById(R.id.btndelete).performClick();
        // Lets the deletion's posted updates run before the file and the list count are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(magic.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelAlwaysClearsTheSelection() throws Exception {
        File dir = folder("Magicallastvideos");
        // The two files are 60000 ms apart in time, which gives an older and a newer video; the
        // helper receives the newer one first.
        File older = video(dir, "MagicalVideo20240101_120000.mp4", System.currentTimeMillis() - 60000);
        File newer = video(dir, "MagicalVideo20240101_120100.mp4", System.currentTimeMillis());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        MagicVideo tab = (MagicVideo) ((CustomViewPagerAdapter) pager.getAdapter()).getItem(0);
        cancelEndsSelection(dashboard, tab.getView(), tab.getView().findViewById(R.id.gridview), newer, older);
    }
}
