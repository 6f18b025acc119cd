/*
 * Stand-in for nl.bravobit.ffmpeg.FFtask (Bravobit's Android FFmpeg wrapper, not served): one running
 * ffmpeg process. Every output line (merged stdout and stderr) goes to onProgress; exit code 0 gives
 * onSuccess with the whole output, anything else, a kill included, gives onFailure.
 */
package nl.bravobit.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFtask {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean completed;
    private volatile boolean killed;

    FFtask(String[] cmd, ExecuteBinaryResponseHandler handler) {
        List<String> argv = new ArrayList<>();
        argv.add("ffmpeg");
        argv.addAll(Arrays.asList(cmd));
        new Thread(() -> run(argv, handler), "ffmpeg").start();
    }

    private void run(List<String> argv, ExecuteBinaryResponseHandler handler) {
        StringBuilder output = new StringBuilder();
        int exitCode = -1;
        try {
            process = new ProcessBuilder(argv).redirectErrorStream(true).start();
            if (killed) {
                process.destroy();
            }
            // No console to answer prompts: stdin is closed at once.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                mainHandler.post(() -> handler.onProgress(progress));
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e.getMessage());
        }
        completed = true;
        final boolean success = exitCode == 0 && !killed;
        final String message = output.toString();
        mainHandler.post(() -> {
            if (success) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
        });
    }

    public boolean isProcessCompleted() {
        return completed;
    }

    /**
     * Destroys the process; the handler then gets onFailure.
     */
    public boolean killRunningProcess() {
        killed = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
        return true;
    }
}
