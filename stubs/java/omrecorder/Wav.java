// Stand-in for omrecorder.Wav (the om-recorder library, not served): records on its own thread
// into a file that starts with a 44-byte RIFF/WAVE header; on stop the header's sizes are fixed
// up from the file's length, so the file is a valid PCM WAV.
package omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

final class Wav implements Recorder {
    private static final int HEADER_SIZE = 44;

    private final PullTransport pullTransport;
    private final File file;
    private Thread thread;
    private volatile IOException failure;

    Wav(PullTransport pullTransport, File file) {
        this.pullTransport = pullTransport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        thread = new Thread(() -> {
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(new byte[HEADER_SIZE]);
                pullTransport.start(out);
            } catch (IOException e) {
                failure = e;
            }
        }, "omrecorder-wav");
        thread.start();
    }

    @Override
    public void stopRecording() throws IOException {
        pullTransport.stop();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
        if (failure != null) throw failure;
        writeHeader();
    }

    private void writeHeader() throws IOException {
        AudioRecordConfig config = pullTransport.pullableSource().config();
        int channels = config.channels();
        int bits = config.bitsPerSample();
        int rate = config.frequency();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long dataSize = raf.length() - HEADER_SIZE;
            byte[] h = new byte[HEADER_SIZE];
            ascii(h, 0, "RIFF");
            le32(h, 4, dataSize + 36);
            ascii(h, 8, "WAVE");
            ascii(h, 12, "fmt ");
            le32(h, 16, 16);
            le16(h, 20, 1);
            le16(h, 22, channels);
            le32(h, 24, rate);
            le32(h, 28, (long) rate * channels * bits / 8);
            le16(h, 32, channels * bits / 8);
            le16(h, 34, bits);
            ascii(h, 36, "data");
            le32(h, 40, dataSize);
            raf.seek(0);
            raf.write(h);
        }
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void le16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
