// Device stand-in: the microphone (registered for every run in robolectric.properties).
package com.example.risenstapp;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Robolectric's MediaRecorder writes no file. This one writes what the microphone heard when the
 * recording stops: the bytes of the file named by -Dstub.mic, else silence (8 kHz 16-bit mono PCM
 * in a WAV container) for the time recorded.
 */
@Implements(MediaRecorder.class)
public class ShadowMic extends ShadowMediaRecorder {
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Uptime is the looper clock, so a hold: step of 2 s records 2 s.
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            String mic = System.getProperty("stub.mic", "");
            // Milliseconds times 8 gives the sample count at 8 kHz: 2000 ms makes 16000 samples.
            out.write(mic.isEmpty() ? silence((int) (SystemClock.uptimeMillis() - started) * 8) : Files.readAllBytes(Paths.get(mic)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] silence(int samples) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Two bytes per 16-bit sample, so 16000 samples are 32000 data bytes.
        int data = samples * 2;
        // Each pair is a value and its width in bytes. 16000 is the byte rate: 8000 samples times
        // 2 bytes.
        int[][] head = {{0x46464952, 4}, {36 + data, 4}, {0x45564157, 4}, {0x20746d66, 4}, {16, 4}, {1, 2}, {1, 2},
                {8000, 4}, {16000, 4}, {2, 2}, {16, 2}, {0x61746164, 4}, {data, 4}};
        for (int[] h : head) {
            for (int i = 0; i < h[1]; i++) {
                // Written low byte first; write keeps only the low 8 bits of each shift.
                b.write(h[0] >> (8 * i));
            }
        }
        // The data after the header is all zeros.
        b.write(new byte[data], 0, data);
        return b.toByteArray();
    }
}
