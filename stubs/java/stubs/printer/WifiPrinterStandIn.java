// Stand-in for a network (Wi-Fi) thermal printer, a device: a plain TCP listener on 127.0.0.1 that
// appends every byte it receives to a file, as the raw print job the app sent (ESC/POS).
// Run: java stubs.printer.WifiPrinterStandIn [port, default 9100] [file, default target/printer-received.bin]
// Tests: new WifiPrinterStandIn(port, file).start() ... stop().
package stubs.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Each accepted connection gets its own daemon thread that appends the bytes it reads to the
 * output file, and nothing is ever written back on the socket. An ESC/POS real-time status request
 * (DLE EOT) therefore gets no reply here, unlike ESC/POS printers that support that command, which
 * answer it with a status byte.
 */
public class WifiPrinterStandIn {
    private final int port;
    private final File output;
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket server;
    private Thread acceptThread;

    public WifiPrinterStandIn(int port, File output) {
        this.port = port;
        this.output = output;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        File output = new File(args.length > 1 ? args[1] : "target/printer-received.bin");
        WifiPrinterStandIn printer = new WifiPrinterStandIn(port, output);
        printer.start();
        System.out.println("Impresora de red (sustituta) escuchando en 127.0.0.1:" + printer.getPort()
                + ", guardando en " + output.getAbsolutePath());
    }

    public synchronized void start() throws IOException {
        File parent = output.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, "wifi-printer-accept");
        acceptThread.start();
    }

    /** The port listened on (useful when started with port 0). */
    public int getPort() {
        return server.getLocalPort();
    }

    public File getOutput() {
        return output;
    }

    public void stop() throws IOException {
        synchronized (this) {
            if (server != null) server.close();
            for (Socket s : clients) s.close();
            clients.clear();
        }
        if (acceptThread != null) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (this) {
                    clients.add(client);
                }
                Thread t = new Thread(() -> receive(client), "wifi-printer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receive(Socket client) {
        byte[] buffer = new byte[4096];
        try (InputStream in = client.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                append(buffer, n);
            }
        } catch (IOException ignored) {
            // the connection ended
        } finally {
            synchronized (this) {
                clients.remove(client);
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void append(byte[] buffer, int n) throws IOException {
        try (OutputStream out = new FileOutputStream(output, true)) {
            out.write(buffer, 0, n);
        }
    }
}
