/*
 * Stand-in for nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler (Bravobit's Android FFmpeg wrapper, not
 * served): callbacks for one ffmpeg run, all on the main thread; subclasses override what they need.
 */
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    /** Called with ffmpeg's whole output when it exits with 0. */
    public void onSuccess(String message) {
    }

    /** Called with each output line while ffmpeg runs. */
    public void onProgress(String message) {
    }

    /** Called with ffmpeg's output when it fails, cannot start or is killed. */
    public void onFailure(String message) {
    }
}
