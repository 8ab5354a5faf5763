// Stand-in for omrecorder.AudioChunk (the om-recorder library, not served): one buffer of PCM
// bytes read from the microphone.
package omrecorder;

public interface AudioChunk {
    byte[] toBytes();

    int readCount();

    class Bytes implements AudioChunk {
        private final byte[] bytes;
        private final int readCount;

        Bytes(byte[] bytes, int readCount) {
            this.bytes = bytes;
            this.readCount = readCount;
        }

        @Override
        public byte[] toBytes() {
            return bytes;
        }

        @Override
        public int readCount() {
            return readCount;
        }
    }
}
