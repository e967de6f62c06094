/*
 * Produces the transition frames for the selected images on the IntentService worker thread and
 * queues their paths in application.videoImages for CreateVideoService. For each image it loads it
 * and the next one, wrapping to the first after the last, scales both to the square video size and
 * asks the theme's effect for ANIMATED_FRAME masked frames, written as JPEGs into that position's
 * folder. After the last frame of a transition it queues ORIGANAL_FRAME more copies of that path.
 * Shared flags on MyApplication steer it: isBreak and isBreak_servicess stop the run, a theme
 * change stops frame writing, and isEditModeEnable pauses it, with a possible restart from
 * min_pos. isImageComplate tells CreateVideoService the frames are done.
 */
package com.galbetix.photoanimation.photovideomaker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.ImageData;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.ScalingUtilities;
import com.galbetix.photoanimation.photovideomaker.mask.FinalMaskBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import photovideoinfotech.photovideomaker.R;

public class ImageCreatorService extends IntentService {
    public static final String ACTION_CREATE_NEW_THEME_IMAGES = "ACTION_CREATE_NEW_THEME_IMAGES";
    public static final String ACTION_UPDATE_THEME_IMAGES = "ACTION_UPDATE_THEME_IMAGES";
    /**
     * Intent extra key for the theme name compared against the app's current theme during the run.
     */
    public static final String EXTRA_SELECTED_THEME = "selected_theme";
    public static final Object mLock;
    /**
     * Set in onStart and returned by getServiceObject; null until the service first starts.
     */
    private static ImageCreatorService self;
    /**
     * Set false at the start of each run and true on every exit path that stops the service.
     * CreateVideoService busy-waits on it from its own thread, so it is volatile.
     */
    public static volatile boolean isImageComplate;

    private String selectedTheme;
    MyApplication application;
    ArrayList<ImageData> arrayList;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    int totalImages;


    public ImageCreatorService() {
        super(ImageCreatorService.class.getName());
    }

    public ImageCreatorService(String name) {
        super(name);
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static {

        self = null;
        mLock = new Object();
    }

    public static ImageCreatorService getServiceObject() {
        return self;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = MyApplication.getInstance();


    }

    /**
     * IntentService's onStartCommand still calls this method, so self is set before the intent
     * reaches the worker thread.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        self = this;
        super.onStart(intent, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("Preparing Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.mipmap.ic_launcher);

        // The theme fixed for this run; isSameTheme compares it with the app's current theme
        // before each frame.
        this.selectedTheme = intent.getStringExtra(EXTRA_SELECTED_THEME);
        this.arrayList = application.getSelectedImages();
        application.initArray();
        // Reset before any frame is made, so a waiting CreateVideoService keeps waiting until this
        // run ends.
        isImageComplate=false;
        // Glide's clearDiskCache has to run off the main thread, which onHandleIntent is.
        Glide.get(this).clearDiskCache();
        createImages(MyApplication.sqare_V_width,MyApplication.sqare_V_hight);

    }

    private void createImages(final int finalWidth, final int finalHeight) {

        int current_position;
        Bitmap image_1;
        Bitmap image_2 = null;
        totalImages = arrayList.size();
        int next_position = 0;

        for (current_position = 0; current_position < arrayList.size() && !MyApplication.isBreak; current_position++) {

            // Each transition writes into its own folder, keyed by the position of its first
            // image.
            File dir = FileUtils.getImageDirectory(application.selectedTheme.toString(), current_position);
            if (current_position == 0) {
                Bitmap source = ScalingUtilities.checkBitmap(arrayList.get(current_position).imagePath);
                Bitmap tempBitmap = ScalingUtilities.scaleCenterCrop(source, finalWidth, finalHeight);
                image_1 = ScalingUtilities.ConvetrSameSize(source, tempBitmap, finalWidth, finalHeight, 1.0f, 0.0f);
                tempBitmap.recycle();
                source.recycle();
                System.gc();
            } else if (image_2 == null || image_2.isRecycled()) {
                Bitmap source = ScalingUtilities.checkBitmap(arrayList.get(current_position).imagePath);
                Bitmap tempBitmap = ScalingUtilities.scaleCenterCrop(source, finalWidth, finalHeight);
                image_1 = ScalingUtilities.ConvetrSameSize(source, tempBitmap, finalWidth, finalHeight, 1.0f, 0.0f);
                tempBitmap.recycle();
                source.recycle();
            } else {
                // the next image of the previous step is the current image of this one
                image_1 = image_2;
            }

            if (!MyApplication.isBreak_servicess) {
                Log.e("isBreak_servicess  333", String.valueOf(MyApplication.isBreak_servicess));

                // next_position advances in step with current_position; a restart from min_pos
                // sets both back.
                if (next_position == arrayList.size() - 1) {
                    next_position = 0;
                } else {
                    next_position += 1;
                }
                // With 3 images, positions 0, 1 and 2 pair with 1, 2 and 0, so the last transition
                // returns to the first image.
                Bitmap nextSource = ScalingUtilities.checkBitmap(arrayList.get(next_position).imagePath);
                if (!MyApplication.isBreak_servicess) {
                    Bitmap tempBitmap = ScalingUtilities.scaleCenterCrop(nextSource, finalWidth, finalHeight);
                    image_2 = ScalingUtilities.ConvetrSameSize(nextSource, tempBitmap, finalWidth, finalHeight, 1.0f, 0.0f);
                    tempBitmap.recycle();
                    nextSource.recycle();
                    System.gc();
                    if (!MyApplication.isBreak_servicess) {
                        FinalMaskBitmap.reintRect();
                        // Effects repeat across positions: with a theme of 4 effects, position 5
                        // uses effect 1.
                        FinalMaskBitmap.EFFECT effect = application.selectedTheme.getTheme().get(current_position % application.selectedTheme.getTheme().size());
                        effect.initBitmaps(image_1, image_2);


                        // a frame only advances once it has been written and queued
                        int i = 0;
                        // i only increases after a frame is saved under the same theme; a theme
                        // change or isBreak ends the loop.
                        while (i < FinalMaskBitmap.ANIMATED_FRAME) {
                            if (isSameTheme() && !MyApplication.isBreak) {
                                Bitmap mask = effect.getMask(image_1, image_2, i);

                                if (isSameTheme()) {
                                    // Two-digit names keep string order equal to frame order,
                                    // which CreateVideoService's name sort depends on.
                                    File imageFile = new File(dir, String.format("img%02d.jpg", i));
                                    try {
                                        if (imageFile.exists()) {
                                            imageFile.delete();
                                        }
                                        FileOutputStream out = new FileOutputStream(imageFile);
                                        mask.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                        out.close();

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    int restart = 0;
                                    // Busy-waits while the user edits. If the edit recorded a
                                    // position, the run restarts from min_pos after the wait: the
                                    // frames before it are kept and that transition is made again.
                                    while (application.isEditModeEnable) {
                                        Log.e("ImageCreatorService", "application.isEditModeEnable :");
                                        // Integer.MAX_VALUE means no edit position was recorded,
                                        // so the run simply resumes after the wait.
                                        if (!(application.min_pos == Integer.MAX_VALUE)) {
                                            current_position = application.min_pos;
                                            restart = 1;
                                        }
                                        if (MyApplication.isBreak) {
                                            Log.e("ImageCreatorService", "application.isEditModeEnable Break:");
                                            isImageComplate = true;
                                            stopSelf();
                                            return;
                                        }
                                    }

                                    if (restart != 0) {
                                        ArrayList<String> queuedFrames = new ArrayList<>();
                                        queuedFrames.addAll(application.videoImages);
                                        application.videoImages.clear();
                                        // Each transition queued 30 paths (22 frames and 8 holds),
                                        // so the first min_pos × 30 are those before the edit.
                                        int framesBeforeEdit = Math.max(0, current_position) * FinalMaskBitmap.TOTAL_FRAME;
                                        // For example min_pos 2 keeps the first 2 × 30 = 60 paths,
                                        // or all of them if fewer were queued.
                                        int keptFrames = Math.min(queuedFrames.size(), framesBeforeEdit);
                                        for (int pos = 0; pos < keptFrames; pos++) {
                                            application.videoImages.add(queuedFrames.get(pos));
                                        }
                                        application.min_pos = Integer.MAX_VALUE;
                                        // The loop's increment lands on min_pos again, with its
                                        // pair of images loaded afresh.
                                        next_position = current_position;
                                        current_position--;
                                        image_2 = null;
                                        break;
                                    }

                                    if (isSameTheme() && !MyApplication.isBreak) {
                                        application.videoImages.add(imageFile.getAbsolutePath());
                                        // The int i is compared with a float; with ANIMATED_FRAME
                                        // 22 this holds at i = 21, the last frame, whose path is
                                        // then queued ORIGANAL_FRAME more times so the final
                                        // picture holds.
                                        if (i == FinalMaskBitmap.ANIMATED_FRAME - 1.0f) {
                                            int k = 0;
                                            while (k < FinalMaskBitmap.ORIGANAL_FRAME && isSameTheme() && !MyApplication.isBreak) {
                                                application.videoImages.add(imageFile.getAbsolutePath());
                                                k++;
                                            }
                                        }
                                        i++;
                                    } else {
                                        Log.i("ImageCreatorService", selectedTheme + " :");
                                    }
                                }
                            } else {
                                Log.e("ImageCreatorService", selectedTheme + " break");
                                break;
                            }
                        }
                        Log.i("ImageCreatorService", selectedTheme + " :");
                    } else {
                        // Each break leads to the code after the loop, which still sets
                        // isImageComplate so CreateVideoService stops waiting.
                        stopSelf();
                        break;
                    }

                } else {
                    stopSelf();
                    break;
                }
            } else {
                stopSelf();
                break;
            }
        }
        Glide.get(this).clearDiskCache();
        // Set on the normal exit and after every break; only the edit-mode isBreak exit above sets
        // it itself before returning.
        isImageComplate = true;
        stopSelf();
    }

    /**
     * If the intent carried no theme extra, selectedTheme is null and this call throws
     * NullPointerException.
     */
    private boolean isSameTheme() {
        return selectedTheme.equals(
                application.getCurrentTheme());
    }

    private void updateNotification(int p) {

        // Maps p onto a quarter of the bar: p = 100 gives 25 and p = 40 gives 10.
        int progress = (int) ((25 * p * 1f) / 100);
        mBuilder.setProgress(100, progress, false);
        mNotifyManager.notify(CreateVideoService.NOTIFICATION_ID, mBuilder.build());

    }


}
