package app.recording;

import android.media.MediaRecorder;

/**
 * A recorder error ends the recording; what was written so far stays in the record's file.
 */
public class RecordErrorListener implements MediaRecorder.OnErrorListener {
    public final AudioRecorder recorder;

    public RecordErrorListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any error stops the recording; what and extra are not looked at.
        recorder.stopRecording();
    }
}
