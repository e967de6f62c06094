/*
 * Checks the text editor activity under Robolectric with native graphics, so the font and the
 * pixels are really rendered. One test picks a font, a text colour and a background from their
 * grids through pick, confirms, and scans the static bmap_text_new bitmap with has. The other test
 * confirms with an empty field and expects only a toast. Because the bitmap is static it is shared
 * between tests, so the empty-text test clears it first.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextnewActivityTest {

    @Test
    public void confirmedTextBecomesBitmapInChosenFontAndColours() {
        TextnewActivity activity = Robolectric.buildActivity(TextnewActivity.class).setup().get();
        EditText edText = activity.findViewById(R.id.edText);
        edText.setText("Hello");

        pick(activity, R.id.txtFont, R.id.gridFont, "fonts/DejaVuSerif.ttf");
        int textColor = pick(activity, R.id.txtColor, R.id.gridTextColor, 0xFFE53935);
        int bgColor = pick(activity, R.id.txtBg, R.id.gridTextBg, 0xFFBBDEFB);
        // assertSame relies on createFromAsset returning the same object for the same asset path;
        // it ties the field's typeface to the font chosen in the grid.
        assertSame(Typeface.createFromAsset(activity.getAssets(), "fonts/DejaVuSerif.ttf"), edText.getTypeface());

        activity.findViewById(R.id.imgTextOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap bitmap = TextnewActivity.bmap_text_new;
        assertTrue(has(bitmap, textColor));
        assertTrue(has(bitmap, bgColor));
        // No opaque white pixel may remain, so the chosen background has to cover the whole
        // bitmap.
        assertFalse(has(bitmap, 0xFFFFFFFF));
    }

    @Test
    public void confirmWithoutTextOnlyWarns() {
        // Cleared so that a bitmap left by the other test cannot satisfy the later null check.
        TextnewActivity.bmap_text_new = null;
        TextnewActivity activity = Robolectric.buildActivity(TextnewActivity.class).setup().get();

        activity.findViewById(R.id.imgTextOk).performClick();

        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
        assertNull(TextnewActivity.bmap_text_new);
    }

    /** Opens a tab, then taps the grid cell that holds the given item; returns the item. */
    private static <T> T pick(Activity activity, int tab, int grid, T item) {
        activity.findViewById(tab).performClick();
        // The tab click posts the grid's setup, which runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = activity.findViewById(grid);
        // Only child views are searched, with index i used as the adapter position, so an item
        // outside the visible cells fails with an AssertionError.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            if (item.equals(gridView.getItemAtPosition(i))) {
                // The position doubles as the item id passed to the click listener.
                gridView.performItemClick(gridView.getChildAt(i), i, i);
                return item;
            }
        }
        throw new AssertionError("not in the grid: " + item);
    }

    private static boolean has(Bitmap bitmap, int color) {
        // Returns at the first exact ARGB match; when the colour is absent, as the white check
        // expects, every pixel gets visited.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
