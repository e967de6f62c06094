/*
 * Robolectric tests for SelectOptionActivity, reached through the dashboard's Create Video button,
 * covering its three ways in. Multiple opens the gallery with a reset state. Single picks an
 * image, crops it with UCrop and hands a square JPEG to SelectEffectActivity. Video picks a clip
 * and opens VideoPreviewActivity with its path. Started activities are read off the shadow's queue
 * and results are fed back with receiveResult, so no real picker runs. UCropActivity is run on the
 * intent it was sent.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.galbetix.photoanimation.photovideomaker.Model.MusicData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import photovideoinfotech.photovideomaker.DashboardActivity;
import photovideoinfotech.photovideomaker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectOptionActivityTest {

    /** Dashboard, then "Create Video": the screen of the three ways in. */
    private SelectOptionActivity openFromDashboard() {
        // The dashboard is built and set up for real, so the button's own click handler chooses
        // the next screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnCreateVideo).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SelectOptionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelectOptionActivity.class, next).setup().get();
    }

    @Test
    public void multipleOpensTheGalleryWithAFreshState() {
        // Both values are set first, so the assertions can show that the Multiple click reset
        // them.
        MyApplication.isBreak = true;
        MyApplication.getInstance().setMusicData(new MusicData());
        SelectOptionActivity activity = openFromDashboard();
        activity.findViewById(R.id.multipleRL).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.isBreak);
        assertNull(MyApplication.getInstance().getMusicData());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singlePicksCropsSquareAndOpensTheEffects() {
        // A 2000 by 1000 photo is not square, so a square result shows the crop took effect.
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        SelectOptionActivity activity = pickAndCrop(jpeg(photo));
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectEffectActivity.class.getName(), effects.getComponent().getClassName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decodes only the bounds and MIME type of the file passed as processedImagePath.
        BitmapFactory.decodeFile(effects.getStringExtra("processedImagePath"), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(size.outWidth, size.outHeight);
        // The side must be positive and at most 1440 pixels.
        assertTrue(size.outWidth > 0 && size.outWidth <= 1440);
    }

    @Test
    public void aCropErrorStartsNothing() {
        // Bytes that are no image make the crop screen return an error result, which must start
        // nothing and leave the screen open.
        SelectOptionActivity activity = pickAndCrop("not an image".getBytes());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPickedVideoOpensItsPreview() {
        SelectOptionActivity activity = openFromDashboard();
        activity.findViewById(R.id.videoRL).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(444, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The media store is served by SlideshowTest's in-memory provider. Its insert ignores the
        // Uri's path, so a video Uri also lands in its one table.
        Robolectric.setupContentProvider(SlideshowTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, "/storage/emulated/0/DCIM/clip.mp4");
        Uri video = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The path extra must be the _data value of the picked row.
        assertEquals("/storage/emulated/0/DCIM/clip.mp4", preview.getStringExtra("path"));
    }

    /** "single": the picker returns a content Uri holding the bytes; the crop screen runs on what it was sent. */
    private SelectOptionActivity pickAndCrop(byte[] picked) {
        SelectOptionActivity activity = openFromDashboard();
        activity.findViewById(R.id.singleRL).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must ask for any image type.
        assertEquals("image/*", pick.intent.getType());
        Uri image = Uri.parse("content://media/external/images/media/3");
        // Opening this content Uri through the resolver then yields the given bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(picked));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(crop);
        // Empties the queue of started activities, so callers see only what starts after the crop
        // result.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what was started so far is the picker and the crop screen
        }
        // UCrop runs for real on the crop request, and its result code and intent, whether success
        // or error, are fed back.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return activity;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at JPEG quality 90 to a byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
