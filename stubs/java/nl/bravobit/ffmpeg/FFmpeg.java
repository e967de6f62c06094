// Replacement for the FFmpeg wrapper library (nl.bravobit.ffmpeg), written from this app's callers.
// It runs the machine's "ffmpeg" binary with the given arguments on one worker thread, one command
// at a time in the order execute() was called. Each line of ffmpeg's output goes to onProgress, the
// whole output to onSuccess (exit code 0) or onFailure, then onFinish; every callback is posted to
// the main looper.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ffmpeg");
        thread.setDaemon(true);
        return thread;
    });
    private Boolean supported;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when the ffmpeg binary can be started and answers "-version" with exit code 0. */
    public synchronized boolean isSupported() {
        if (supported == null) {
            try {
                Process process = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
                process.getOutputStream().close();
                process.getInputStream().readAllBytes();
                supported = process.waitFor() == 0;
            } catch (Exception e) {
                supported = false;
            }
        }
        return supported;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        final List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));
        worker.execute(() -> run(command, handler));
    }

    private void run(List<String> command, ExecuteBinaryResponseHandler handler) {
        post(handler::onStart);
        StringBuilder output = new StringBuilder();
        boolean success;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // No input: ffmpeg gets end of file if it asks anything (e.g. to overwrite).
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // readLine also ends a line at '\r', which ffmpeg uses between its progress reports.
            while ((line = reader.readLine()) != null) {
                final String progress = line;
                output.append(line).append('\n');
                post(() -> handler.onProgress(progress));
            }
            success = process.waitFor() == 0;
        } catch (Exception e) {
            output.append(e);
            success = false;
        }
        final String message = output.toString();
        if (success) {
            post(() -> handler.onSuccess(message));
        } else {
            post(() -> handler.onFailure(message));
        }
        post(handler::onFinish);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
