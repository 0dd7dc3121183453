/*
 * A mail is sent in one SMTP conversation. It connects and sends EHLO. When a user is configured,
 * it then runs STARTTLS, sends a second EHLO and logs in. Next come MAIL FROM, one RCPT per
 * non-blank address in to, cc and bcc, then DATA, whose body is the text built by buildMessage.
 * The client is disconnected in the finally block, so early returns and exceptions close the
 * connection too. Bcc addresses get an RCPT but never appear in the headers.
 */
package com.dorrovan.mmm.utils.mail;

import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.smtp.AuthenticatingSMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.log4j.Logger;

/**
 * Sends the platform's mails through the SMTP server of the global properties (mailHost, mailPort),
 * from the platform's own address (mailUser, logging in with mailPassword when a user is set).
 * Failures are logged, not thrown.
 */
public class MailSender {

    private static final Logger log = Logger.getLogger(MailSender.class);

    /**
     * Passes a null attachment, which makes buildMessage write a plain text body.
     */
    public static void sendMailFromPegasus(String[] to, String[] cc, String[] bcc, String text, String subject) {
        sendMailFromPegasus(to, cc, bcc, text, subject, null);
    }

    /**
     * All three address arrays are iterated, so each must be non-null; empty arrays are fine.
     */
    public static void sendMailFromPegasus(String[] to, String[] cc, String[] bcc, String text, String subject, File attachment) {
        GlobalProperties properties = GlobalProperties.getInstance();
        String from = properties.getMailUser();
        AuthenticatingSMTPClient client = new AuthenticatingSMTPClient();
        try {
            client.connect(properties.getMailHost(), properties.getMailPort());
            client.ehlo(InetAddress.getLocalHost().getHostName());
            // An empty mail user skips both TLS and login and sends over the plain connection.
            if (!from.isEmpty()) {
                // execTLS sends STARTTLS and wraps the socket. It returns false when the server
                // refuses, and the mail is then abandoned.
                if (!client.execTLS()) {
                    log.error("Mail '" + subject + "' not sent: " + client.getReplyString());
                    return;
                }
                // After STARTTLS the SMTP session starts over, so EHLO must be repeated before the
                // server will offer AUTH.
                client.ehlo(InetAddress.getLocalHost().getHostName());
                client.auth(AuthenticatingSMTPClient.AUTH_METHOD.LOGIN, from, properties.getMailPassword());
            }
            client.setSender(from);
            List<String> recipients = new ArrayList<String>();
            // Bcc addresses are added as recipients here only; buildMessage receives no bcc, so
            // they stay out of the headers.
            for (String[] addresses : new String[][]{to, cc, bcc}) {
                for (String address : addresses) {
                    // Blank or whitespace-only entries are skipped, and the trimmed address is the
                    // one sent in RCPT.
                    if (!address.trim().isEmpty()) {
                        client.addRecipient(address.trim());
                        recipients.add(address);
                    }
                }
            }
            // sendMessageData returns null when the server rejects DATA, for example after no
            // recipient was accepted.
            Writer writer = client.sendMessageData();
            if (recipients.isEmpty() || writer == null) {
                log.error("Mail '" + subject + "' not sent: " + client.getReplyString());
                return;
            }
            // Closing the writer ends the data with the terminating dot line.
            // completePendingCommand then reads the server's final reply to it.
            writer.write(buildMessage(from, to, cc, text, subject, attachment));
            writer.close();
            // A rejection is logged, but logout still runs.
            if (!client.completePendingCommand() || !SMTPReply.isPositiveCompletion(client.getReplyCode())) {
                log.error("Mail '" + subject + "' not sent: " + client.getReplyString());
            }
            client.logout();
        } catch (Exception e) {
            // Any exception is logged with the subject: connection, login, I/O, or reading the
            // attachment file.
            log.error("Error sending mail '" + subject + "'", e);
        } finally {
            try {
                // Disconnect errors are ignored so they cannot hide the outcome already logged.
                client.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Headers end in CRLF. The Cc header is written only for a non-empty cc array, and no Bcc
     * header is written.
     */
    private static String buildMessage(String from, String[] to, String[] cc, String text, String subject, File attachment)
            throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("From: ").append(from).append("\r\n");
        sb.append("To: ").append(StringUtils.join(to, ", ")).append("\r\n");
        if (cc.length > 0) {
            sb.append("Cc: ").append(StringUtils.join(cc, ", ")).append("\r\n");
        }
        sb.append("Subject: ").append(subject).append("\r\n");
        sb.append("MIME-Version: 1.0\r\n");
        // With no attachment, the whole body is one UTF-8 text/plain part.
        if (attachment == null) {
            sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n").append(text).append("\r\n");
            return sb.toString();
        }
        // The boundary comes from the current time, as in "part-" followed by the millisecond
        // count.
        String boundary = "part-" + System.currentTimeMillis();
        sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n").append(text).append("\r\n");
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Type: application/octet-stream; name=\"").append(attachment.getName()).append("\"\r\n");
        sb.append("Content-Transfer-Encoding: base64\r\n");
        sb.append("Content-Disposition: attachment; filename=\"").append(attachment.getName()).append("\"\r\n\r\n");
        // The MIME encoder wraps the base64 text at 76 characters with CRLF. The whole file is
        // read into memory first.
        sb.append(new String(Base64.getMimeEncoder().encode(Files.readAllBytes(attachment.toPath())), StandardCharsets.US_ASCII));
        // The boundary followed by "--" closes the multipart body.
        sb.append("\r\n--").append(boundary).append("--\r\n");
        return sb.toString();
    }
}
