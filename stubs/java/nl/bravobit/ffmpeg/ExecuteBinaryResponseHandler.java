// Replacement for the FFmpeg wrapper library's response handler (nl.bravobit.ffmpeg), written from
// this app's callers: FFmpeg calls these on the main looper; subclasses override what they need.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
