/*
 * Launches the app the way the home screen would, by resolving the manifest's single launcher
 * activity, and checks that it is the dashboard with its three labelled, visible buttons and the
 * default server URL. launch() is shared with AppLauncher.
 */
package photovideoinfotech.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import com.galbetix.photoanimation.photovideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /** Starts the activity the manifest declares as the launcher, as the device's home screen would. */
    static Activity launch() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity may answer the launcher intent; none or several fails here before
        // any class is loaded.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller reads them.
        return Robolectric.buildActivity(launcher, main.setClassName(app, launcher.getName())).setup().get();
    }

    @Test
    public void startShowsTheThreeEntries() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof DashboardActivity);
        assertEntry(activity, R.id.btnCreateVideo, "Create Video");
        assertEntry(activity, R.id.btnMagicVideo, "Magic Video");
        assertEntry(activity, R.id.btnMyCreation, "My Creation");
        // Checks the static field's default; AppLauncher.start overwrites it with its own server's
        // address.
        assertEquals("http://127.0.0.1:8080/", MyApplication.MAIN_BASE_URL);
    }

    /**
     * A missing id makes findViewById return null, so the test fails with a NullPointerException
     * rather than an assertion message.
     */
    private static void assertEntry(Activity activity, int id, String text) {
        Button button = activity.findViewById(id);
        assertEquals(text, button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
