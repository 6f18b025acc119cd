/*
 * Stand-in for nl.bravobit.ffmpeg.FFmpeg (Bravobit's Android FFmpeg wrapper, not served). Runs the
 * system ffmpeg found on PATH instead of a bundled binary.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FFmpeg {
    private static FFmpeg instance;
    private Boolean supported;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * True when {@code ffmpeg -version} runs and exits with 0; checked once and cached.
     */
    public synchronized boolean isSupported() {
        if (supported == null) {
            try {
                Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                InputStream in = process.getInputStream();
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                    // drain so the process cannot block on a full pipe
                }
                supported = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Starts {@code ffmpeg cmd...} on a background thread; the handler is called on the main thread.
     */
    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        return new FFtask(cmd, handler);
    }

    public boolean isCommandRunning(FFtask task) {
        return task != null && !task.isProcessCompleted();
    }

    public boolean killRunningProcesses(FFtask task) {
        return task != null && task.killRunningProcess();
    }
}
