/*
 * Tests three paths against local servers: the order sync that goes by mail over a Nauta account,
 * feedback sent to a Telegram chat, and crash reports sent to that chat. Before each test a
 * GreenMail server is started with IMAP on 143 and SMTP on 3025. StartTlsFront listens on 25,
 * offers STARTTLS and relays the encrypted session to GreenMail's SMTP. The JVM's default TLS
 * context is swapped for one that trusts GreenMail's dummy key, and the old default is put back
 * after the test. In a sync test the app mails a request, robotAnswers acts as the reply robot by
 * fetching the orders from the stub backend and mailing them back, and the mail dialog's execute
 * button then reads that reply. requests() and mailDialog() pick the app's own mails and its
 * newest dialog out of everything the servers and Robolectric hold.
 */
package com.zalmerel.distributor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalmerel.distributor.security.trycatch.CustomErrorActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.other.FeedbackActivity;
import com.zalmerel.distributor.view.widget.MailProgressBarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingJobsTest extends AppTestBase {

    /**
     * The account the settings sheet saves; startMail creates it in GreenMail, and requests()
     * matches it as the sender to tell the app's mails from the robot's and the planted ones.
     */
    private static final String NAUTA_USER = "carla@nauta.cu";
    private static final String NAUTA_PASSWORD = "nauta2024";
    /**
     * Sender of the robot's replies; the matching test shows that a reply under the right subject
     * from any other sender is not taken as the answer.
     */
    private static final String ROBOT = "robot@sender.example";
    /**
     * GreenMail's plain SMTP, which only StartTlsFront forwards to; test mails sent by
     * robotAnswers and the matching test go straight to it and skip the STARTTLS step.
     */
    private static final ServerSetup SMTP_BEHIND_TLS = new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);

    private GreenMail mail;
    private StartTlsFront smtpFront;
    /**
     * The default TLS context that startMail replaced, restored in stopMail so later tests get the
     * JVM default again.
     */
    private SSLContext previousTls;

    /**
     * The Nauta hosts: GreenMail's IMAP on 143 and its SMTP behind a STARTTLS front on 25, and a
     * device that trusts the server's certificate.
     */
    @Before
    public void startMail() throws Exception {
        mail = new GreenMail(new ServerSetup[]{SMTP_BEHIND_TLS, new ServerSetup(143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        // The address and the login are both NAUTA_USER, so the app logs in with the same string
        // it sends from.
        mail.setUser(NAUTA_USER, NAUTA_USER, NAUTA_PASSWORD);
        // One key store serves both sides: its key is what the front presents and its certificate
        // is what the device trusts.
        KeyStore keys = new DummySSLServerSocketFactory().getKeyStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), null, null);
        // Port 25 is the address the app connects to; the front forwards each upgraded session to
        // GreenMail's 3025.
        smtpFront = new StartTlsFront(25, SMTP_BEHIND_TLS.getPort(), server);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext device = SSLContext.getInstance("TLS");
        device.init(null, trust.getTrustManagers(), null);
        // The device-side context trusts only the dummy key store, and it is made the JVM default
        // so TLS clients that use the default accept the front's certificate.
        previousTls = SSLContext.getDefault();
        SSLContext.setDefault(device);
    }

    @After
    public void stopMail() throws Exception {
        // The default context is restored first, then the front stops taking connections, then
        // GreenMail stops.
        SSLContext.setDefault(previousTls);
        smtpFront.close();
        mail.stop();
    }

    /** Settings sheet: Nauta chosen as the request channel and the Nauta account saved. */
    private void chooseNauta(MainActivity main, String password) {
        Dialog sheet = openSettings(main);
        // Picks Nauta as the request channel; the next click opens the account form whose fields
        // are filled below.
        sheet.findViewById(R.id.btnActionRequestNauta).performClick();
        sheet.findViewById(R.id.layoutNauta).performClick();
        ((EditText) sheet.findViewById(R.id.usernameEdit)).setText(NAUTA_USER);
        ((EditText) sheet.findViewById(R.id.passwordEdit)).setText(password);
        // Saving stores the account, and idle() lets the queued main-thread work finish before the
        // test goes on.
        sheet.findViewById(R.id.saveAccountNauta).performClick();
        idle();
    }

    private String text(MimeMessage message) throws Exception {
        Object content = message.getContent();
        // For a multipart message only the first body part is taken, which robotAnswers parses as
        // the JSON request body.
        return content instanceof MimeMultipart ? ((MimeMultipart) content).getBodyPart(0).getContent().toString() : content.toString();
    }

    /** The robot answers a request mail with what the store's server answers to the web call. */
    private void robotAnswers(MimeMessage request, String replySubject) throws Exception {
        // The body's distributor, distributionDate and token rebuild the web call the app makes
        // when online; for example distributor 7 and date D give api/distributor/orders/7/D, with
        // the token sent as the Authorization header.
        JsonObject asked = new JsonParser().parse(text(request)).getAsJsonObject();
        HttpURLConnection web = (HttpURLConnection) new URL(backend.getUrl() + "api/distributor/orders/"
                + asked.get("distributor").getAsLong() + "/" + asked.get("distributionDate").getAsLong()).openConnection();
        web.setRequestProperty("Authorization", asked.get("token").getAsString());
        String answer;
        try (InputStream in = web.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            answer = bytes.toString("UTF-8");
        }
        // The backend's answer is mailed back to the request's sender from ROBOT under the given
        // subject, through GreenMail's SMTP directly.
        GreenMailUtil.sendTextEmail(((InternetAddress) request.getFrom()[0]).getAddress(), ROBOT, replySubject, answer, SMTP_BEHIND_TLS);
    }

    private MailProgressBarDialog mailDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scanning from the end returns the most recently shown mail dialog; a second sync in the
        // same test must find its own dialog, not the dismissed first one that is still in the
        // list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof MailProgressBarDialog) return (MailProgressBarDialog) shown.get(i);
        }
        // Fails the test when no mail dialog has been shown at all.
        throw new AssertionError("no mail dialog");
    }

    /** The mails the app sent (they go to the service address, which the message itself does not name). */
    private List<MimeMessage> requests() {
        List<MimeMessage> out = new ArrayList<>();
        for (MimeMessage m : mail.getReceivedMessages()) {
            try {
                // Filters on the sender because GreenMail also holds the robot's replies and mails
                // planted from other senders; getFrom throws a checked exception, which is wrapped
                // so the method can be used inside waitFor lambdas.
                if (NAUTA_USER.equals(((InternetAddress) m.getFrom()[0]).getAddress())) out.add(m);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return out;
    }

    @Test
    public void x1SyncRequestsTheOrdersByNautaMailAndStoresTheRobotsReply() throws Exception {
        MainActivity main = openMain("carla@example.com", "carla2024").get();
        chooseNauta(main, NAUTA_PASSWORD);
        // The phone has no Wi-Fi nor data: only the Nauta mail gets through.
        online(false);
        shadowOf(main).clickMenuItem(R.id.item_sync);
        // Moves the clock forward so the sync's dialog is shown before it is looked up.
        advance(200);
        MailProgressBarDialog dialog = mailDialog();
        // The execute button only shows once the request is out, so both conditions together mean
        // the app is now waiting for a reply.
        waitFor(() -> requests().size() == 1 && dialog.findViewById(R.id.btnExecuteMailProgressBar).isShown());

        MimeMessage request = requests().get(0);
        assertEquals("GiveMeMyOrder", request.getSubject());
        // The reply is already waiting in the mailbox before the user presses execute, and nothing
        // has been stored yet.
        robotAnswers(request, "Re: GiveMeMyOrder");
        assertNull(order(100239L));

        // The execute button reads the mailbox and stores the orders from the reply.
        dialog.findViewById(R.id.btnExecuteMailProgressBar).performClick();
        waitFor(() -> order(100239L) != null);
        waitFor(() -> !dialog.isShowing());
        // The stored address must match the backend's "direccion" field for the same order.
        assertEquals(backend.getOrder(100239L).get("direccion").getAsString(), order(100239L).getAddress());
        // Reading the reply must not send another request mail.
        assertEquals(1, requests().size());
    }

    @Test
    public void x1AWrongNautaPasswordSendsNothingAndReportsTheSyncError() {
        MainActivity main = openMain("carla@example.com", "carla2024").get();
        // A password GreenMail does not accept, so logging in to the mail server fails before any
        // mail can go out.
        chooseNauta(main, "equivocada");
        online(false);
        syncReportsTheErrorWithNoMailSent(main);
    }

    @Test
    public void x1ARequestMailThatCannotBeSentReportsTheSyncError() throws Exception {
        MainActivity main = openMain("carla@example.com", "carla2024").get();
        chooseNauta(main, NAUTA_PASSWORD);
        online(false);
        // With the front closed, nothing listens on port 25 and the request mail cannot be sent.
        smtpFront.close();
        syncReportsTheErrorWithNoMailSent(main);
    }

    /** A Nauta sync that fails closes its mail dialog, shows the sync error and leaves no mail sent. */
    private void syncReportsTheErrorWithNoMailSent(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.item_sync);
        advance(200);
        MailProgressBarDialog dialog = mailDialog();
        // The dialog closing is the signal that the sync has given up.
        waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al sinconizar con la tienda."));
        // Counts every message in GreenMail, not just the app's, so this also proves that no
        // request reached the server.
        assertEquals(0, mail.getReceivedMessages().length);
    }

    /**
     * Reply matching: a robot reply already waiting is taken at once without a new request; robot
     * mails under another subject and mails from other senders are not the answer.
     */
    @Test
    public void x1OnlyARobotReplyUnderTheRequestSubjectIsTheAnswer() throws Exception {
        MainActivity main = openMain("carla@example.com", "carla2024").get();
        chooseNauta(main, NAUTA_PASSWORD);
        online(false);
        // Two decoys: a robot mail under another subject, and a mail with the right subject from
        // another sender.
        GreenMailUtil.sendTextEmail(NAUTA_USER, ROBOT, "Re: balance", "{}", SMTP_BEHIND_TLS);
        GreenMailUtil.sendTextEmail(NAUTA_USER, "someone@nauta.cu", "Re: GiveMeMyOrder", "[]", SMTP_BEHIND_TLS);
        shadowOf(main).clickMenuItem(R.id.item_sync);
        advance(200);
        MailProgressBarDialog first = mailDialog();
        waitFor(() -> requests().size() == 1 && first.findViewById(R.id.btnExecuteMailProgressBar).isShown());
        // Cancelling while the app waits leaves the one request sent and no order stored, so
        // neither decoy was taken as the answer.
        first.findViewById(R.id.btnCancelMailProgressBar).performClick();
        waitFor(() -> !first.isShowing());
        assertNull(order(100239L));

        // The late reply to that request is found by the next sync's first reading.
        robotAnswers(requests().get(0), "Re: GiveMeMyOrder");
        // The second sync reads the mailbox first, finds the late reply and stores it without
        // mailing again, so the request count stays at 1.
        shadowOf(main).clickMenuItem(R.id.item_sync);
        advance(200);
        MailProgressBarDialog second = mailDialog();
        waitFor(() -> order(100239L) != null);
        waitFor(() -> !second.isShowing());
        assertEquals(1, requests().size());
    }

    @Test
    public void x2FeedbackGoesToTheTelegramChatWithTheSessionEmail() {
        MainActivity main = openMain("carla@example.com", "carla2024").get();
        pickDrawerItem(main, R.id.nav_feedback);
        Intent toFeedback = nextStarted(main);
        assertEquals(FeedbackActivity.class.getName(), toFeedback.getComponent().getClassName());
        // The feedback screen is built from the intent the drawer started, so it gets whatever
        // extras the main screen put in.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();
        assertEquals("Enviar opinión", feedback.getSupportActionBar().getTitle());

        feedback.findViewById(R.id.btnSendFeedback).performClick();
        // An empty message is refused with a toast and nothing is sent.
        assertEquals("Escriba un mensaje antes de enviarlo.", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are trimmed: the sent text is the session email, a colon and the
        // trimmed message, and the field is cleared after success.
        type(feedback, R.id.editFeedback, "  El mapa tarda en cargar  ");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        waitFor(() -> "Mensaje enviado. Gracias por su opinión.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.getTelegramMessages().size());
        JsonObject sent = backend.getTelegramMessages().get(0);
        assertEquals("YOUR_TELEGRAM_CHAT_ID", sent.get("chat_id").getAsString());
        assertEquals("carla@example.com: El mapa tarda en cargar", sent.get("text").getAsString());
        assertEquals("", ((TextView) feedback.findViewById(R.id.editFeedback)).getText().toString());
    }

    private CustomErrorActivity crashScreen(String stackTrace) {
        // Builds the crash screen directly with the extras CustomActivityOnCrash reads, as if a
        // crash had launched it.
        Intent intent = new Intent(app(), CustomErrorActivity.class);
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", stackTrace);
        intent.putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        return Robolectric.buildActivity(CustomErrorActivity.class, intent).setup().get();
    }

    @Test
    public void x3CrashReportGoesToTheTelegramChat() {
        // Logging in gives the session email that prefixes the report; the long-report test never
        // logs in, so its prefix is "Anonimo: ".
        openMain("carla@example.com", "carla2024");
        CustomErrorActivity crash = crashScreen("java.lang.IllegalStateException: prueba\n\tat Main.run(Main.java:1)");
        String details = ((TextView) crash.findViewById(R.id.error_details)).getText().toString();

        crash.findViewById(R.id.sendButton).performClick();
        waitFor(() -> backend.getTelegramMessages().size() == 1);
        JsonObject sent = backend.getTelegramMessages().get(0);
        assertEquals("YOUR_TELEGRAM_CHAT_ID", sent.get("chat_id").getAsString());
        assertEquals("carla@example.com: " + details, sent.get("text").getAsString());
        assertTrue(details.contains("IllegalStateException: prueba"));
    }

    /** A long report goes in pieces of at most 4096 characters, each with the prefix, in order of the text. */
    @Test
    public void x3LongCrashReportIsSplitAt4096Characters() {
        // Each frame line is 23 characters, so the raw trace is 27 + 300 × 23 = 6927 characters;
        // the assertions below use whatever length the screen shows.
        CustomErrorActivity crash = crashScreen("java.lang.OutOfMemoryError\n" + String.join("", Collections.nCopies(300, "\tat a.b.C.d(C.java:10)\n")));
        String details = ((TextView) crash.findViewById(R.id.error_details)).getText().toString();
        // A length that is not a multiple of 4096 keeps the piece count formula below exact; 6927
        // characters would give 6927 / 4096 + 1 = 2 pieces, of 4096 and 2831 characters.
        assertTrue(details.length() > 4096 && details.length() % 4096 != 0);

        crash.findViewById(R.id.sendButton).performClick();
        int pieces = details.length() / 4096 + 1;
        waitFor(() -> backend.getTelegramMessages().size() == pieces);
        List<String> texts = backend.getTelegramMessages().stream().map(m -> m.get("text").getAsString()).collect(Collectors.toList());
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < pieces; i++) {
            expected.add("Anonimo: " + details.substring(i * 4096, Math.min(details.length(), (i + 1) * 4096)));
        }
        // Sorting both lists compares the pieces regardless of the order in which the backend
        // received them.
        Collections.sort(texts);
        Collections.sort(expected);
        assertEquals(expected, texts);
        // The longest message is a full piece plus its prefix: 4096 + 9 = 4105 characters.
        assertEquals(4096 + "Anonimo: ".length(), texts.stream().mapToInt(String::length).max().getAsInt());
    }

    /**
     * The host's part of smtp.nauta.cu:25: it offers STARTTLS, turns the connection to TLS with
     * GreenMail's own key and hands the encrypted session on to GreenMail's SMTP, which offers no
     * STARTTLS itself.
     */
    private static final class StartTlsFront implements AutoCloseable {
        private final ServerSocket server;

        StartTlsFront(int port, int smtpPort, SSLContext tls) throws Exception {
            // Listens only on loopback, with a backlog of 5 waiting connections.
            server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            // Each accepted client gets its own thread; closing the server socket makes accept
            // throw, which ends the loop.
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        new Thread(() -> serve(client, smtpPort, tls)).start();
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            // A daemon thread, so a front that is never closed does not keep the JVM running.
            accept.setDaemon(true);
            accept.start();
        }

        /**
         * Reads bytes up to a newline and trims them, which drops the carriage return; at end of
         * stream it returns an empty string, which serve treats as the client leaving.
         */
        private static String line(InputStream in) throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') out.write(b);
            return out.toString("US-ASCII").trim();
        }

        private static void serve(Socket client, int smtpPort, SSLContext tls) {
            try (Socket plain = client) {
                InputStream in = plain.getInputStream();
                OutputStream out = plain.getOutputStream();
                // The client gets the front's greeting in plain text before any command.
                out.write("220 smtp.nauta.cu ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
                String command;
                // Until STARTTLS arrives, EHLO is answered with STARTTLS as the only extension and
                // any other command is refused with 530; an empty line or QUIT closes the
                // connection.
                while (!(command = line(in).toUpperCase()).startsWith("STARTTLS")) {
                    if (command.isEmpty() || command.startsWith("QUIT")) return;
                    out.write((command.startsWith("EHLO") ? "250-smtp.nauta.cu\r\n250 STARTTLS\r\n"
                            : "530 5.7.0 Must issue a STARTTLS command first\r\n").getBytes(StandardCharsets.US_ASCII));
                }
                out.write("220 2.0.0 Ready to start TLS\r\n".getBytes(StandardCharsets.US_ASCII));
                // Wraps the plain socket in TLS as the server side; autoClose is true, so closing
                // the TLS socket closes the plain one too.
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, "smtp.nauta.cu", plain.getPort(), true);
                secure.setUseClientMode(false);
                secure.startHandshake();
                try (Socket smtp = new Socket("127.0.0.1", smtpPort)) {
                    // GreenMail's own 220 greeting is read and dropped because the client already
                    // had the front's; the client's next EHLO, now over TLS, reaches GreenMail.
                    line(smtp.getInputStream());
                    // One thread copies client to GreenMail while this thread copies GreenMail to
                    // client; join keeps the GreenMail socket open until both directions end.
                    Thread up = new Thread(() -> pipe(secure, smtp));
                    up.start();
                    pipe(smtp, secure);
                    up.join();
                }
            } catch (Exception e) {
                // The client went away.
            }
        }

        private static void pipe(Socket from, Socket to) {
            try {
                // Copies until the source ends, then half-closes the destination so its reader
                // sees end of stream; on an error the destination is closed, which also ends the
                // other direction's copy.
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (Exception e) {
                try {
                    to.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void close() throws Exception {
            // Only the listening socket is closed; after that, connections to port 25 are refused,
            // which the send-failure test relies on.
            server.close();
        }
    }
}
