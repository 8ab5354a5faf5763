// Stand-in for omrecorder.AudioRecordConfig (the om-recorder library, not served): the
// android.media.AudioRecord settings a recording uses.
package omrecorder;

import android.media.AudioFormat;

public interface AudioRecordConfig {
    int audioSource();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    /** Bits per sample: 16 for PCM 16 bit, 8 for PCM 8 bit. */
    byte bitsPerSample();

    /** 1 for mono, 2 for stereo. */
    int channels();

    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public byte bitsPerSample() {
            return (byte) (audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
        }

        @Override
        public int channels() {
            return channelPositionMask == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        }
    }
}
