// Stand-in for omrecorder.PullableSource (the om-recorder library, not served): the microphone, an
// android.media.AudioRecord built from an AudioRecordConfig.
package omrecorder;

import android.media.AudioRecord;

public interface PullableSource {
    AudioRecordConfig config();

    int minimumBufferSize();

    /** Creates the AudioRecord and starts it recording. */
    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int minimumBufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.minimumBufferSize = AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding());
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int minimumBufferSize() {
            return minimumBufferSize;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), minimumBufferSize);
            audioRecord.startRecording();
            return audioRecord;
        }
    }
}
