// Stand-in for omrecorder.Recorder (the om-recorder library, not served).
package omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;
}
