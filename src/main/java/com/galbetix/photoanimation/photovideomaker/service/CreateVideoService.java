/*
 * Renders the slideshow video in two FFmpeg passes from frames that ImageCreatorService writes.
 * onHandleIntent calls createVideo, which first queues an audio concat that repeats the chosen
 * track until it covers the video, then waits for ImageCreatorService.isImageComplate. It then
 * moves the per-transition frame folders into one numbered sequence and queues a render that
 * combines the frames, a looping overlay image and the audio into an intermediate file. When that
 * render ends, the frames and selected images are deleted; on success a second pass burns a
 * watermark into the final file, then the viewer opens and intermediate videos are removed.
 * Progress text is worked out from FFmpeg's time= output against toatalSecond, which createVideo
 * sets before queueing anything.
 */
package com.galbetix.photoanimation.photovideomaker.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galbetix.photoanimation.photovideomaker.Activity.ProgressActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.VideoViewActivity;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.Utill.FileUtils;
import com.galbetix.photoanimation.photovideomaker.Utill.Glob;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import photovideoinfotech.photovideomaker.R;

public class CreateVideoService extends IntentService {

    /**
     * ImageCreatorService.updateNotification also uses this id, so both services update the same
     * notification slot.
     */
    public static final int NOTIFICATION_ID = 1001;
    File outputFile;
    MyApplication application;
    /**
     * Absolute path of the intermediate render; createVideo sets it and the first pass's onFinish
     * reads it as the second pass's input.
     */
    String videoPath_final;
    /**
     * Matches the "time=HH:MM:SS.cc" stamp in FFmpeg progress lines; durationToprogtess reads the
     * part after '='.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Planned video length in seconds. It is the -t limit of the first pass, the upper time in the
     * watermark filter, the length target for joinAudio and the 100% point for progress.
     */
    public float toatalSecond;
    /**
     * audio.mp3 produced by joinAudio; createVideo reads its path, so joinAudio has to run first.
     */
    private File audioFile;
    private File audioIp;
    /**
     * Sorted theme subfolders, kept in a field so the first pass's onFinish can delete them after
     * their frames are moved out.
     */
    public File[] main_file;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;


    /**
     * Last percentage computed, returned for progress lines with no time stamp so the shown value
     * does not fall back to zero.
     */
    int last = 0;


    public CreateVideoService() {
        super(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("spider: ", "oncrete service called");

    }

    /**
     * Runs on the IntentService worker thread, so the wait loop and file moves in createVideo stay
     * off the main thread.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        application = MyApplication.getInstance();
        Log.e("spider: ", "service called");
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("Creating Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.mipmap.ic_launcher);
        createVideo();
    }

    private void createVideo() {


        // For example 2 seconds per image and 5 selected images give 10.0 seconds.
        toatalSecond = application.getSecond() * application.getSelectedImages().size();
        // joinAudio only queues the concat; FFmpeg runs one command at a time in call order, so the
        // render queued below starts once audio.mp3 is written.
        joinAudio();
        // wait until ImageCreatorService has written all frames
        while (!ImageCreatorService.isImageComplate) {
        }
        Log.e("createVideo", "video create start");

        // Writes one concat-list line per queued frame path into video.txt; the hold copies of a
        // last frame appear as repeated lines.
        for (int i = 0; i < application.videoImages.size(); i++) {
            CreateVideoService.appendVideoLog(String.format("file '%s'", application.videoImages.get(i)));

        }
        // new_temp gathers every frame under the img<n>.jpg names that the img%d.jpg input below
        // reads.
        File tempVideo = new File(FileUtils.APP_DIRECTORY, "new_temp");
        if (!tempVideo.exists()) {
            tempVideo.mkdirs();
            tempVideo.mkdir();
        }


        final File audio_main = new File(application.getMusicData().track_data);


        // Folders are sorted by name with String.compareTo, so transitions join in the string
        // order of their folder names.
        main_file = FileUtils.getImageDirectory(application.selectedTheme.toString()).listFiles();
        Arrays.sort(main_file, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        // move the frames of every theme folder into new_temp as one numbered sequence
        int j = 1;
        for (File listFile : main_file) {
            Log.e("createVideo: ", "spider" + listFile.getAbsolutePath());


            File[] innerFile = listFile.listFiles();
            // Frame files are named img00, img01 and so on by ImageCreatorService, so string order
            // equals frame order here.
            Arrays.sort(innerFile, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });

            for (File f : innerFile) {
                Log.e("==>>", "" + f.getAbsolutePath());
                // Only frames on disk are moved; the hold copies in videoImages are paths, not
                // files, so each transition adds its written frames once. Numbering starts at 1
                // and runs on across folders.
                f.renameTo(new File(tempVideo, "img" + j + ".jpg"));
                j += 1;

            }


        }


        Log.e("spidercreateVideo: ", "length=" + tempVideo.listFiles().length + "\nsecond=" + application.getSecond() + "\ngetSelectedImages=" + application.getSelectedImages().size() + "\n");

        // Frame count divided by planned seconds, so the image sequence lasts exactly
        // toatalSecond. For example 110 frames over 10 seconds give 11.0, formatted "11"; 22
        // frames over 3 seconds give 7.333…, formatted "7.33".
        float fragmerate = (float) ((double) (tempVideo.listFiles().length) / (double) (application.getSecond() * application.getSelectedImages().size()));
        // The "##.##" pattern is formatted with English symbols, so the decimal separator is a
        // point, as FFmpeg reads a rate, whatever the device's locale.
        String form = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(fragmerate);
        Log.e("createVideo: ", "fraqmerate=" + fragmerate +
                "\n s=" + form + "\ntotoalsecond=" + String.valueOf(toatalSecond).split("\\.")[0]);

        File input = new File(tempVideo, "img%d.jpg");
        File videoPath = new File(FileUtils.APP_DIRECTORY, ".lastvideos");

        if (!videoPath.exists()) {
            videoPath.mkdir();
        }
        // Names go down to the second, so two renders in the same second share a name; -y in the
        // command below overwrites.
        videoPath = new File(videoPath, getVideoName());
        videoPath_final = videoPath.getAbsolutePath();
        Log.e("createVideo: ", videoPath_final);

        System.gc();
        // The watermark image is not used by this pass; it is passed through to the second pass.
        File wtrmrk = new File(FileUtils.APP_DIRECTORY, "bitmap_temp.png");


        // Input 0 is the frame sequence at the computed rate, input 1 is Glob.zipPath looped at 20
        // fps, input 2 is the audio. overlay draws input 1 over input 0 and shortest=1 ends with
        // the shorter input, which is the frames since input 1 loops. -t cuts the output to
        // toatalSecond and the audio is mapped from input 2. execute only queues the command, so
        // the lines after it run before the render ends.
        execFFmpegBinary(new String[]{
                "-framerate", form,
                "-i", input.getAbsolutePath(),
                "-loop", "1",
                "-framerate", "20",
                "-i", Glob.zipPath,
                "-i", audioFile.getAbsolutePath(),
                "-filter_complex",
                "overlay=shortest=1[final_video]",
                "-y", "-map", "[final_video]",
                "-map", "2:a",
                "-t", String.valueOf(toatalSecond),
                "-preset", "ultrafast",
                videoPath_final
        }, tempVideo, tempVideo.listFiles().length, wtrmrk);


        try {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath_final))));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selection is cleared while the render is still queued; the callbacks use only fields
        // already set (toatalSecond, main_file, videoPath_final), not the selection.
        application.clearAllSelection();

    }

    /**
     * Runs the first pass; when it ends, onFinish clears tempVideo and, only if it did not fail,
     * starts the watermark pass with wtrmrk.
     */
    public void execFFmpegBinary(final String[] command, final File tempVideo, final int length_s, final File wtrmrk) {
        for (String s : command
        ) {
            Log.e("cmd", s);

        }
        if (FFmpeg.getInstance(this).isSupported()) {

            try {
                FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                    // Set by onFailure and read in onFinish, which the library calls after success
                    // and after failure alike.
                    boolean failed;

                    @Override
                    public void onFailure(String s) {
                        failed = true;
                        Log.e("tag", "FAILED with output : " + s);
                    }

                    @Override
                    public void onSuccess(String s) {

                        Log.e("tag", "SUCCESS with output : " + s);

                    }

                    @Override
                    public void onProgress(String s) {
                        Log.e("tag", "onProgress" + s);
                        int persentage = durationToprogtess(s);
                        // Writes to a static view on ProgressActivity, so that activity has to
                        // have set iv_textprocess before rendering reports progress.
                        ProgressActivity.iv_textprocess.setText("Rendering Video (" + persentage + "%)...");
                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + command);
                    }

                    @Override
                    public void onFinish() {

                        // onFinish also runs after a failure, so the frames and the source folders
                        // are removed even when no video was produced; the export pass and the
                        // viewer follow only a made video.
                        if (tempVideo.exists()) {
                            File[] files = tempVideo.listFiles();
                            for (File f : files) {
                                f.delete();
                            }
                        }
                        // File.delete removes a directory only when it is empty, which these
                        // folders are once all their frames were renamed into new_temp.
                        for (int i = 0; i < main_file.length; i++) {

                            try {
                                main_file[i].delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // delete the selected images
                        File file = new File(FileUtils.APP_DIRECTORY, ".SelectedImage");
                        if (file.exists()) {

                            File[] files = file.listFiles();
                            for (File f : files) {
                                f.delete();
                            }
                        }
                        if (failed) {
                            Toast.makeText(CreateVideoService.this, "The video could not be made", Toast.LENGTH_SHORT).show();
                            ProgressActivity.closeActivity();
                            stopSelf();
                            return;
                        }


                        File outputDir = new File(FileUtils.APP_DIRECTORY, "Photo Video Maker");
                        if (!outputDir.exists()) {
                            outputDir.mkdir();
                        }
                        // A new timestamped name is made here, so it can differ from the
                        // intermediate file's name. The second pass reads it back through
                        // outputFile.
                        outputFile = new File(outputDir, getVideoName());

                        // movie loads the watermark image, scale2ref scales it to the video's
                        // width and height, setsar=1 fixes its pixel aspect, and overlay places it
                        // at x=1 on the bottom edge. enable keeps it off for t between
                        // toatalSecond and the fixed upper bound, so with toatalSecond 10 it shows
                        // while t is under 10. The video is encoded with libx264 at crf 24.
                        execFFmpegBinary_overlay(new String[]{
                                "-i", videoPath_final,
                                "-filter_complex",
                                "movie=" + wtrmrk.getAbsolutePath() + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t," + toatalSecond + ",210)') ",
                                "-c:v", "libx264", "-crf", "24",
                                "-preset", "ultrafast",
                                outputFile.getAbsolutePath()
                        }, outputDir);

                    }
                });
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds arguments that overlay a looping Glob.zipPath at 20 fps on a video; -framerate and
     * -loop stand before the second -i, so they apply to that input.
     */
    public String[] cmdMakeVideo(String videoPath, String output) {
        String[] cmd = {
                "-i", videoPath,
                "-framerate", "20",
                "-loop", "1",
                "-i", Glob.zipPath,
                "-filter_complex",
                "overlay=shortest=1",
                "-y",
                output};
        return cmd;
    }

    public String getVideoName() {
        StringBuilder new_name = new StringBuilder();
        new_name.append("LoveAnimation");
        // The English locale keeps the date digits ASCII whatever the device language.
        new_name.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()));
        new_name.append(".mp4");

        return new_name.toString();
    }

    /**
     * Takes the last time= stamp in the line, turns it into seconds and divides by toatalSecond.
     * For example "time=00:00:05.00" with toatalSecond 10 gives 5 seconds and 50%.
     */
    public int durationToprogtess(String line) {

        Pattern pattern = Pattern.compile(timeRe);
        Matcher matcher = pattern.matcher(line);
        matcher.reset();
        // Lines with no time stamp return the previous value; a line with "time=" that the pattern
        // does not match leaves progress at 0 and stores that in last.
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return last;
        }
        int progress = 0;
        while (matcher.find()) {
            String time = matcher.group();
            String temp_line_last = time.substring(time.lastIndexOf('=') + 1);
            String temp[] = temp_line_last.split(":");
            Log.e("time", "totalSecond:" + temp_line_last);

            float time_in_sec = Float.valueOf(temp[0]) * 3600 + Float.valueOf(temp[1]) * 60 + Float.valueOf(temp[2]);


            Log.e("time", "totalSecond:" + time_in_sec);

            // With toatalSecond 0 the float division gives Infinity for a positive time, which
            // casts to Integer.MAX_VALUE, or NaN for time zero, which casts to 0.
            progress = (int) ((time_in_sec * 100) / toatalSecond);
            Log.e("progress_val", "progress:" + progress);
        }
        last = progress;
        return progress;
    }

    /**
     * Runs the watermark pass; onFinish opens the viewer on outputFile and clears the intermediate
     * folder, whatever the result.
     */
    public void execFFmpegBinary_overlay(final String[] command, final File outputDir) {

        if (FFmpeg.getInstance(this).isSupported()) {

            try {
                FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onFailure(String s) {

                        Log.e("tag", "FAILED with output : " + s);
                    }

                    @Override
                    public void onSuccess(String s) {

                        Log.e("tag", "SUCCESS with output : " + s);
                    }

                    @Override
                    public void onProgress(String s) {

                        int persentage = durationToprogtess(s);
                        ProgressActivity.iv_textprocess.setText("Exporting Video (" + persentage + "%)...");

                    }

                    @Override
                    public void onStart() {

                        Log.e("tag", "Started command : ffmpeg " + command);
                    }

                    @Override
                    public void onFinish() {
                        // sourceImages is a static list on MyApplication, emptied once the export
                        // ends.
                        MyApplication.sourceImages.clear();
                        Intent videoViewActivity = new Intent(getApplicationContext(), VideoViewActivity.class);
                        videoViewActivity.putExtra("filepath", outputFile.getAbsolutePath());
                        videoViewActivity.putExtra("backpressed", false);
                        videoViewActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(videoViewActivity);
                        ProgressActivity.closeActivity();
                        // File.delete removes a directory only when empty, so the folder stays
                        // whenever the export wrote its file into it.
                        if (outputDir.exists()) {
                            outputDir.delete();
                        }

                        // delete the intermediate videos
                        File temp = new File(FileUtils.APP_DIRECTORY, ".lastvideos");
                        if (temp.exists()) {

                            File[] files1 = temp.listFiles();

                            for (File f : files1) {
                                f.delete();
                            }

                        }


                        stopSelf();
                        Log.e("onFinish: ", "onFinish");
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a one-pass command with the same watermark filter as the second pass, labelled
     * [output] and mapped together with input 1's audio, with -t cutting to time.
     */
    public static String[] cmdCreateVideo2_last(String fps, String inputPath, String audioPath, String videoPath, float time, String watermark) {
        String[] cmd = {"-framerate", fps,
                "-i", inputPath,
                "-i", audioPath,
                "-filter_complex",
                "movie=" + watermark + "[watermark];[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t," + time + ",210)') [output]",
                "-map", "[output]",
                "-map", "1:a",

                "-t", String.valueOf(time),

                "-c:v", "libx264",
                "-crf", "24",
                "-preset", "ultrafast",

                videoPath};
        return cmd;
    }


    /**
     * Writes the concat list for audio.txt and queues the concat. With toatalSecond 10 (10000 ms)
     * and a 4000 ms track, i runs 0 to 3 until 3 × 4000 reaches 10000, so the list gets 4 lines.
     * With a track_duration of zero and a positive total the condition never holds and the loop
     * does not end.
     */
    private void joinAudio() {

        audioIp = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
        audioFile = new File(FileUtils.APP_DIRECTORY, "audio.mp3");
        // appendAudioLog appends, so the old list is removed to start fresh; removing audio.mp3
        // frees the output path, as the command has no -y.
        audioFile.delete();
        audioIp.delete();
        Log.e("in_joinAudio", String.valueOf(toatalSecond) + "_in_joinAudio");
        // repeat the track in the concat list until it covers the whole video
        for (int i = 0; ; i++) {
            // A quote in the path is written as '\'' so the concat list reads it back.
            CreateVideoService.appendAudioLog(String.format("file '%s'", application.getMusicData().track_data.replace("'", "'\\''")));
            Log.e("audio", i + " is D  " + toatalSecond * 1000 + "___" + application.getMusicData().track_duration * i);

            if (toatalSecond * 1000 <= (application.getMusicData().track_duration) * i) {
                Log.e("in_joinAudio1", String.valueOf(toatalSecond) + "in_joinAudio1");
                if (FFmpeg.getInstance(this).isSupported()) {

                    try {
                        // The concat demuxer reads the list, -safe 0 lets it accept absolute
                        // paths, and -c copy joins the track copies without re-encoding.
                        FFmpeg.getInstance(this).execute(new String[]{"-f", "concat", "-safe", "0", "-i", audioIp.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()}, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onFailure(String s) {

                                Log.e("=*=*=*=*=*=*", "onFailure: " + s);
                            }

                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onProgress(String s) {

                                Log.e("=*=*=*=*=*=*", s);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                                Log.e("=*=*=*=*=*=*", "onFinish: Doneeeee");

                            }
                        });
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
                }


                break;

            }


        }
    }

    /**
     * Opens audio.txt in append mode on each call and adds one line, creating the temp directory
     * and file first when they are missing.
     */
    public static void appendAudioLog(String text) {
        if (!FileUtils.TEMP_DIRECTORY.exists()) {
            FileUtils.TEMP_DIRECTORY.mkdirs();
        }
        File logFile = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as appendAudioLog but for video.txt, with each line also logged at debug level.
     */
    public static void appendVideoLog(String text) {
        if (!FileUtils.TEMP_DIRECTORY.exists()) {
            FileUtils.TEMP_DIRECTORY.mkdirs();
        }
        File logFile = new File(FileUtils.TEMP_DIRECTORY, "video.txt");
        Log.d("FFMPEG", "File append " + text);

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Path of a file named "ffmpeg" in the app's internal files directory.
     */
    public static String getFFmpeg(Context context) {
        return getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
    }
}
