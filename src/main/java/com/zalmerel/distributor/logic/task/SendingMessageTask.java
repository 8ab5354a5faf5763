/*
 * Sends one plain-text email over SMTP on a background thread and reports the outcome to a
 * callback on the UI thread. doInBackground builds a session for a fixed host and port with
 * STARTTLS required, logs in with the user and password, and wraps the body in a multipart/mixed
 * message with one inline UTF-8 text part. It sends that message to the single destination address
 * and then closes the transport. Any failure sets the shared code field to 500 and returns false.
 * onPostExecute packs the boolean, a status text, a list and that code into a map for
 * INauta.getResult.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPTransport;
import com.zalmerel.distributor.logic.impl.INauta;
import com.zalmerel.distributor.persistence.domain.EmailMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class SendingMessageTask extends AsyncTask<Void, String, Boolean> {

    private String user;
    private String pass;
    private String subject;
    private String body;
    private String destination;

    private Session smtpSession;
    private SMTPTransport smtpTransport;
    Context context;
    private INauta callback;
    private ArrayList<EmailMessage> messagesForRobot;

    /**
     * Status code handed to the callback; it stays 200 unless one of the catch blocks around
     * sending sets it to 500.
     */
    private Integer code = 200;

    public SendingMessageTask(Context context, String user, String pass, String subject, String body, String destination, INauta callback) {
        this.context = context;
        this.user = user;
        this.pass = pass;
        this.subject = subject;
        this.body = body;
        this.destination = destination;
        this.messagesForRobot = new ArrayList<>();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        // STARTTLS is both enabled and required, so the connection fails rather than continuing
        // unencrypted when the server does not offer it. The timeouts are in milliseconds: 200000
        // allows 200 seconds each for connecting and for socket reads.
        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.nauta.cu");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", 25);
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.timeout", 200000);
        props.put("mail.smtp.connectiontimeout", 200000);
        smtpSession = Session.getInstance(props);
        Log.e(SendingMessageTask.class.getName(), "Sesion SMTP iniciada");
        try {
            // getTransport returns a plain Transport, so the cast depends on the smtp provider
            // being SMTPTransport. A failure here returns false before code is touched, so the
            // callback then gets false with code 200.
            smtpTransport = (SMTPTransport) smtpSession.getTransport("smtp");
        } catch (NoSuchProviderException ex) {
            Log.e(SendingMessageTask.class.getName(), "catch 0: " + ex.toString());
            return false;
        }
        try {
            // connect takes host and port from the session properties; user serves as both the
            // login name and the From address.
            smtpTransport.connect(user, pass);
            SMTPMessage message = new SMTPMessage(smtpSession); // SMTPMessage extends MimeMessage
            // The two-argument InternetAddress constructor encodes the personal name and can throw
            // UnsupportedEncodingException, which is handled by the second catch.
            message.setFrom(new InternetAddress(user, user));
            message.setSubject(subject);

            MimeBodyPart messagePart = new MimeBodyPart();
            // Setting charset UTF-8 and subtype plain makes this part text/plain with
            // charset=UTF-8.
            messagePart.setText(body, "UTF-8", "plain");
            messagePart.setDisposition(Part.INLINE);
            messagePart.setHeader("Content-Transfer-Encoding", "7bit");
            Multipart multipart = new MimeMultipart("mixed");
            multipart.addBodyPart(messagePart);
            message.setContent(multipart);
            // Recipients are passed directly to sendMessage, and no To header is set here. An
            // unparsable destination throws AddressException, a MessagingException subclass, so it
            // lands in the first catch.
            smtpTransport.sendMessage(message, new Address[]{new InternetAddress(destination)});
        } catch (MessagingException ex) {
            Log.e(SendingMessageTask.class.getName(), "catch 1: " + ex.toString());
            Log.e(SendingMessageTask.class.getName(), "catch 1: Error al conectarse con Nauta. Inténtelo más tarde.");
            code = 500;
            return false;
        } catch (UnsupportedEncodingException exce) {
            Log.e(SendingMessageTask.class.getName(), "catch 2: " + exce.toString());
            Log.e(SendingMessageTask.class.getName(), "catch 2: Error en el envío. Codificación no soportada.");
            code = 500;
            return false;
        } catch (Exception ex) {
            Log.e(SendingMessageTask.class.getName(), "catch 3: " + ex.toString());
            Log.e(SendingMessageTask.class.getName(), "catch 3: Error al conectarse con Nauta. Inténtelo más tarde.");
            code = 500;
            return false;
        } finally {
            // Runs on both the success and the failure paths. An error while closing is only
            // logged and does not change the value returned.
            try {
                smtpTransport.close();
            } catch (MessagingException ex) {
                Log.e(SendingMessageTask.class.getName(), "close: " + ex.toString());
            }
        }
        smtpTransport.addTransportListener(new TransportListener() {
            @Override
            public void messageDelivered(TransportEvent e) {
                Log.e(SendingMessageTask.class.getName(), "messageDelivered: Confirmación enviada");
            }

            @Override
            public void messageNotDelivered(TransportEvent e) {
                Log.e(SendingMessageTask.class.getName(), "messageNotDelivered: No se envió... " + e.getMessage());
            }

            @Override
            public void messagePartiallyDelivered(TransportEvent e) {
                Log.e(SendingMessageTask.class.getName(), "messagePartiallyDelivered: Parcialmente enviado..." + e.getMessage());
            }
        });
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // With no callback the result is dropped.
        if (callback != null) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("message", aBoolean ? "Mesage enviado" : "Error al enviar mensaje");
            // On success this is the list created in the constructor; nothing in this class adds
            // to it. On failure a new empty list is used.
            param.put("body", aBoolean ? messagesForRobot : new ArrayList<EmailMessage>());
            param.put("code", code);
            callback.getResult(aBoolean, param);
        }
    }
}
