// Stand-in for omrecorder.PullTransport (the om-recorder library, not served): pulls PCM from a
// PullableSource into an output stream until stopped, telling the listener (on the main looper)
// about each chunk.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    /** Pulls until stop() is called (also if called before start); returns once the source is released. */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource pullableSource();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean pull = true;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.preparedToBePulled();
            AudioRecordConfig config = source.config();
            long bytesPerSecond = (long) config.frequency() * config.channels() * config.bitsPerSample() / 8;
            long started = System.currentTimeMillis();
            long pulled = 0;
            try {
                byte[] buffer = new byte[Math.max(source.minimumBufferSize(), 1024)];
                while (pull) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        outputStream.write(buffer, 0, read);
                        pulled += read;
                        // A microphone delivers in real time; a source that answers at once (an
                        // emulated one) is held to the same pace, so the file's length matches the
                        // time recorded.
                        long ahead = pulled * 1000 / bytesPerSecond - (System.currentTimeMillis() - started);
                        if (ahead > 0) {
                            try {
                                Thread.sleep(ahead);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                pull = false;
                            }
                        }
                        if (listener != null) {
                            final AudioChunk chunk = new AudioChunk.Bytes(buffer.clone(), read);
                            handler.post(() -> listener.onAudioChunkPulled(chunk));
                        }
                    }
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            pull = false;
        }

        @Override
        public PullableSource pullableSource() {
            return source;
        }
    }
}
