// Stand-in for omrecorder.OmRecorder (the om-recorder library, not served): makes a recorder that
// writes the pulled PCM to a file as WAV.
package omrecorder;

import java.io.File;

public final class OmRecorder {
    private OmRecorder() {
    }

    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }
}
