/*
 * Boots the app under Robolectric with native graphics against a local content server, saves the
 * launcher activity's window as a PNG and prints each visible text on it. The server's base URL
 * goes into the app's static setting before the activity is built, and the finally block stops the
 * server whatever fails in between.
 */
package photovideoinfotech.photovideomaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbetix.photoanimation.photovideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.ContentServer;

/** Starts the app: the content-server stand-in, then the launcher activity; writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(0, new File("stubs/server/data"));
        try {
            // Set before launch, so the activity's setup already sees this server's address rather
            // than the default.
            MyApplication.MAIN_BASE_URL = server.baseUrl();
            Activity activity = DashboardActivityTest.launch();
            View root = activity.getWindow().getDecorView();
            // The decor view has a size only because setup() ran layout; a zero width or height
            // would make createBitmap throw.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Content server: " + server.baseUrl());
            System.out.println("Screen: " + activity.getClass().getName() + " -> target/screen.png");
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown() also checks every ancestor, so text inside hidden containers is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
