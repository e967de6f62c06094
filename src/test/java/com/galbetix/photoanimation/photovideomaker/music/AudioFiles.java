package com.galbetix.photoanimation.photovideomaker.music;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes tones with the machine's ffmpeg and reads facts of audio files with ffprobe. */
public class AudioFiles {

    /** A 440 Hz mono tone of the given length; the file's extension picks the format. */
    public static File tone(File out, int seconds) throws Exception {
        // -y overwrites an existing out file; the lavfi sine source gives one channel.
        run(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getPath()));
        return out;
    }

    /** One ffprobe value, e.g. probe(f, "format=duration") or probe(f, "stream=nb_read_packets", "-count_packets"). */
    public static String probe(File file, String entry, String... options) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        cmd.addAll(Arrays.asList(options));
        // nw=1:nk=1 prints only the value, with no section wrapper or key name.
        cmd.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath()));
        return run(cmd).trim();
    }

    private static String run(List<String> cmd) throws Exception {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test, with the tool's merged stdout and stderr as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
