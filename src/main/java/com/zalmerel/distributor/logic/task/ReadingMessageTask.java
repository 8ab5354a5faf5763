/*
 * Connects to an IMAP server on a background thread, finds inbox messages that are not flagged and
 * come from one fixed sender, and turns each into an EmailMessage holding its subject and text
 * body. doInBackground builds the session, runs the search and calls fetchMessage for each hit.
 * fetchMessage reads the body through getContentMessage and getTextFromMultipart, then marks the
 * message seen and deleted. Results collect in messagesForRobot and a status in code, and
 * onPostExecute hands both to the callback on the UI thread.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.zalmerel.distributor.logic.impl.INauta;
import com.zalmerel.distributor.persistence.domain.EmailMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;

public class ReadingMessageTask extends AsyncTask<String, String, Boolean> {
    private Session imapSession;
    private IMAPFolder inbox;
    private IMAPStore store;
    private String user;
    private String pass;
    /**
     * Status passed to the callback; it stays 200 unless one of the caught exceptions in
     * doInBackground sets it to 500.
     */
    private Integer code = 200;
    private Context context;

    private INauta callback;
    /**
     * Filled by fetchMessage during doInBackground and read in onPostExecute, which forwards it
     * only when the run returned true.
     */
    private ArrayList<EmailMessage> messagesForRobot;

    public ReadingMessageTask(Context context, String _user, String _pass, INauta _callback) {
        user = _user;
        pass = _pass;
        messagesForRobot = new ArrayList<>();
        callback = _callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Properties properties = new Properties();
            properties.put("mail.imap.host", "imap.nauta.cu");
            // Port 143 with STARTTLS enabled means the connection starts in plain text and is
            // upgraded to TLS when the server offers it.
            properties.put("mail.imap.port", 143);
            properties.put("mail.imap.starttls.enable", true);
            // JavaMail reads these timeouts in milliseconds, so each is 200 seconds.
            properties.put("mail.imap.connectiontimeout", 200000);
            properties.put("mail.imap.connectionpooltimeout", 200000);
            properties.put("mail.imap.timeout", 200000);
            properties.put("mail.imap.compress.enable", true);
            Log.e(ReadingMessageTask.class.getName(), "Conectando...");

            // getDefaultInstance returns a process-wide shared session, so these properties take
            // effect only if no default session existed yet.
            imapSession = Session.getDefaultInstance(properties);
            store = (IMAPStore) imapSession.getStore("imap");
            if (!store.isConnected()) {
                store.connect(user, pass);
            }

            inbox = (IMAPFolder) store.getFolder("INBOX");
            // READ_WRITE is needed because fetchMessage changes flags and the later close(true)
            // expunges.
            inbox.open(Folder.READ_WRITE);

            // Only messages that are not flagged and come from the robot sender
            Flags flagged = new Flags(Flags.Flag.FLAGGED);
            // Matches messages whose FLAGGED flag is not set.
            FlagTerm notFlaggedTerm = new FlagTerm(flagged, false);

            FromStringTerm fromStringTerm = new FromStringTerm("robot@sender.example");
            AndTerm searchConditions = new AndTerm(notFlaggedTerm, fromStringTerm);

            // An empty result skips the loop, and the run still closes normally and returns true.
            Message[] messages = inbox.search(searchConditions);
            Log.e(ReadingMessageTask.class.getName(), "Mensajes a procesar: " + messages.length);

            for (Message mensaje : messages) {
                fetchMessage(mensaje);
            }
            // Only reached when every message was processed; on an exception the finally block
            // closes the folder without expunging and closes the store.
            inbox.close(true);
            store.close();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            code = 500;
            return false;
        } catch (MessagingException e) {
            e.printStackTrace();
            code = 500;
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            code = 500;
            return false;
        } finally {
            try {
                // After the normal path has closed both, these guards do nothing. After an error,
                // close(false) leaves messages already marked deleted in place instead of
                // expunging them.
                if (inbox != null && inbox.isOpen()) inbox.close(false);
                if (store != null && store.isConnected()) store.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }

        // Reached only when no handled exception occurred.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // On failure the body is an empty list, even if some messages were collected before the
        // error.
        if (callback != null) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("body", result ? messagesForRobot : new ArrayList<>());
            param.put("message", result ? "Ok" : "Error");
            param.put("code", code);
            callback.getResult(result, param);
        }

        Log.e(ReadingMessageTask.class.getName(), "----- Revisión terminada -----");
    }


    /**
     * Called once per search hit. Its exceptions propagate to doInBackground and stop the
     * remaining messages.
     */
    public void fetchMessage(Message mensaje)
            throws MessagingException, IOException {
        Log.e(ReadingMessageTask.class.getName(), "################################");
        Log.e(ReadingMessageTask.class.getName(), "Asunto: " + mensaje.getSubject());
        Log.e(ReadingMessageTask.class.getName(), "From: " + mensaje.getFrom()[0].toString());
        Log.e(ReadingMessageTask.class.getName(), "Tamaño: " + mensaje.getSize());

        // getSize reports bytes. A message of 1024000 bytes or more is logged and left out of the
        // results, but it is still flagged below.
        if (mensaje.getSize() < 1024000) {
            EmailMessage email = new EmailMessage();
            email.title = mensaje.getSubject();
            email.body = getContentMessage(mensaje);
            messagesForRobot.add(email);
        } else {
            Log.e(ReadingMessageTask.class.getName(), "El mensaje tiene un tamaño mayor al permitido");
        }
        Log.e(ReadingMessageTask.class.getName(), "################################");

        // Setting SEEN and DELETED lets the later close(true) expunge the message, whether or not
        // it was kept.
        Flags flags = new Flags();
        flags.add(Flags.Flag.DELETED);
        flags.add(Flags.Flag.SEEN);
        mensaje.setFlags(flags, true);
    }

    /**
     * For a non-multipart message, returns its content's toString. For a multipart, returns the
     * text of the last part that is not an attachment, or an empty string if every part is an
     * attachment.
     */
    public String getContentMessage(Message message) throws IOException, MessagingException{
        String result = "";
        if (message.getContent() instanceof Multipart) {
            Multipart multipart = (Multipart) message.getContent();

            for (int x = 0; x < multipart.getCount(); x++) {
                BodyPart bodyPart = multipart.getBodyPart(x);

                String disposition = bodyPart.getDisposition();

                // Attachment parts only log their file name; their data is never added to the
                // result.
                if (disposition != null && (disposition.equalsIgnoreCase("ATTACHMENT"))) {
                    Log.e(ReadingMessageTask.class.getName(), "Mail have some attachment");
                    DataHandler handler = bodyPart.getDataHandler();
                    Log.e(ReadingMessageTask.class.getName(), "File name: " + handler.getName());
                } else{
                    // A nested Multipart is unwrapped, keeping the text of its last non-attachment part.
                    Object content = bodyPart.getContent();
                    result = content instanceof Multipart ? getTextFromMultipart((Multipart) content) : content.toString();
                }
            }
        } else{
            result = message.getContent().toString();
        }
        return result;
    }

    /**
     * Recursive helper for nested multiparts that follows the same last-part-wins rule; a
     * multipart made only of attachments yields an empty string.
     */
    private String getTextFromMultipart(Multipart multipart) throws IOException, MessagingException {
        String result = "";
        for (int x = 0; x < multipart.getCount(); x++) {
            BodyPart bodyPart = multipart.getBodyPart(x);
            if ("ATTACHMENT".equalsIgnoreCase(bodyPart.getDisposition())) continue;
            Object content = bodyPart.getContent();
            result = content instanceof Multipart ? getTextFromMultipart((Multipart) content) : content.toString();
        }
        return result;
    }
}
