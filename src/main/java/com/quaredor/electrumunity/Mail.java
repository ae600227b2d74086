/*
 * Builds and sends one plain-text message over SMTP with JavaMail. The instance serves as its own
 * Authenticator, so the session logs in with the stored user and password. Callers set the
 * recipients and body, then call send.
 */
package com.quaredor.electrumunity;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the debug report over SMTP, logged in as the given user and sent from that user. The
 * server is JavaMail's own setting (mail.smtp.host, default localhost; mail.smtp.port).
 */
public class Mail extends Authenticator {
    private final String user;
    private final String pass;
    /**
     * Starts empty, so send returns false until setTo supplies addresses.
     */
    private String[] to = {};
    private String body = "";

    public Mail(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean send() throws Exception {
        if (to.length == 0) return false;
        // Takes the JVM's system properties as defaults, so the host and port come from there;
        // only auth is forced on.
        Properties props = new Properties(System.getProperties());
        props.setProperty("mail.smtp.auth", "true");
        MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
        msg.setFrom(new InternetAddress(user));
        for (String address : to) msg.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
        msg.setText(body);
        // Transport.send throws on failure, and send passes that exception to its caller rather
        // than returning false.
        Transport.send(msg);
        return true;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, pass);
    }
}
