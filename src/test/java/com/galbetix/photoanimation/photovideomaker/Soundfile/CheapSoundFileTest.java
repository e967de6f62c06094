/*
 * Plain JUnit tests of CheapSoundFile, checked against ffprobe through AudioFiles: tone() writes a
 * test tone of the given seconds, and probe() reads one ffprobe entry. The tests check the frame
 * count, sample rate and samples per frame of an MP3, and a range of frames written out to MP3 and
 * WAV and read back. They also require an IOException for a file that is not audio.
 */
package com.galbetix.photoanimation.photovideomaker.Soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galbetix.photoanimation.photovideomaker.music.AudioFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CheapSoundFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static double seconds(CheapSoundFile file) {
        // Duration is frames × samples per frame ÷ rate. The cast to double comes first, so 383
        // frames × 1152 ÷ 44100 gives about 10.005 s instead of an integer.
        return (double) file.getNumFrames() * file.getSamplesPerFrame() / file.getSampleRate();
    }

    @Test
    public void mp3FramesAndDurationMatchFfprobe() throws Exception {
        File mp3 = AudioFiles.tone(tmp.newFile("tone.mp3"), 10);
        CheapSoundFile sound = CheapSoundFile.create(mp3.getPath(), null);
        // The frame count must equal the packet count that ffprobe reports with -count_packets.
        assertEquals(Integer.parseInt(AudioFiles.probe(mp3, "stream=nb_read_packets", "-count_packets")), sound.getNumFrames());
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        assertEquals(Double.parseDouble(AudioFiles.probe(mp3, "format=duration")), seconds(sound), 0.03);
    }

    @Test
    public void writtenRangeReadsBackWithItsFrames() throws Exception {
        for (String ext : new String[]{"mp3", "wav"}) {
            CheapSoundFile sound = CheapSoundFile.create(AudioFiles.tone(tmp.newFile("in." + ext), 5).getPath(), null);
            File out = tmp.newFile("out." + ext);
            // Writes 100 frames starting at frame 20, which is why the cut reads back with exactly
            // 100.
            sound.WriteFile(out, 20, 100);
            CheapSoundFile cut = CheapSoundFile.create(out.getPath(), null);
            assertEquals(ext, 100, cut.getNumFrames());
            assertEquals(ext.equals("mp3") ? "mp3" : "wav", AudioFiles.probe(out, "format=format_name"));
            // The duration computed from the cut's frames must agree with ffprobe's to within 0.03
            // s.
            assertEquals(ext, seconds(cut), Double.parseDouble(AudioFiles.probe(out, "format=duration")), 0.03);
        }
    }

    @Test
    public void fileThatIsNotAudioThrows() throws Exception {
        File text = tmp.newFile("notes.mp3");
        // 200 lines of plain text, named .mp3, so only the content can show it is not audio.
        Files.write(text.toPath(), "These are notes, not music.\n".repeat(200).getBytes("UTF-8"));
        try {
            CheapSoundFile.create(text.getPath(), null);
            // Any other exception type is not caught, so it also fails the test.
            fail();
        } catch (IOException expected) {
        }
    }
}
