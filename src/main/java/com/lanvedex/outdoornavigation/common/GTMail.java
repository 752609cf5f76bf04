/*
 * Builds and sends e-mail over SMTP with JavaMail, acting as its own Authenticator so the session
 * gets the stored username and password. Callers set recipients, sender, reply-to, subject and
 * body through setters, and may queue inline images and file attachments. Then sendPlainMsg or
 * sendHtmlMsg fills the SMTP properties, opens a Session, sets the shared headers through
 * setMessageData and sends the message. Both send methods append body parts to the one mMultipart
 * field. Before any send, a static block registers a security provider and the constructor
 * registers MIME content handlers.
 */
package com.lanvedex.outdoornavigation.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Extends Authenticator so that passing this to Session.getInstance makes JavaMail call
 * getPasswordAuthentication when the server asks for a login.
 */
public class GTMail extends Authenticator {
    private String        mUsername     = "USERNAME_PLACEHOLDER";

    private String        mPassword     = "PASSWORD_PLACEHOLDER";

    private String        mFrom         = "sender@mail.example";

    private String        mSMTPPort        = "25";

    private String        mSocketFactoryPort = "25";

    private String        mHost         = "smtp.mail.example";

    private String        mSubject      = "";

    private String        mBody         = "";

    /**
     * Recipient addresses; setToArray must be called before sending, because both send methods
     * read this array's length in their guard.
     */
    private String[]      mToArray;

    private MimeMessage   mMessage;

    /**
     * Used as the single Reply-To address in setMessageData.
     */
    private String        mReplyTo;

    /**
     * Paths of inline images, paired by index with mImageHeaders; only sendHtmlMsg reads them.
     */
    private List<String>  mImageLocations = new ArrayList<String>();

    private List<String>  mImageHeaders   = new ArrayList<String>();     // used in html as src="cid:someimagekey1"

    private List<String>  mAttachmentLocations = new ArrayList<String>();

    private Properties    mProps        = new Properties();

    /**
     * Created once with the object and reused by both send methods; the related subtype lets an
     * HTML part reference inline image parts by Content-ID.
     */
    private Multipart     mMultipart    = new MimeMultipart("related");

    static {
        // Runs once when the class is loaded, so the provider is registered with the JVM before
        // any session is created.
        Security.addProvider(new GTJSSEProvider());
    }

    public GTMail() {
        // Adds content handlers for the text, multipart and rfc822 types to the default command
        // map and installs it again, so the activation framework finds a handler when setContent
        // is called with these MIME types; each new instance repeats the registration.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();

        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    /**
     * Copies host and ports into mProps and requires both SMTP authentication and STARTTLS; the
     * socket factory is the plain javax.net.SocketFactory with fallback off, so encryption comes
     * only from the required STARTTLS upgrade.
     */
    private void setProperties() {
        mProps.put("mail.smtp.host", mHost);
        mProps.put("mail.smtp.auth", "true");
        mProps.put("mail.smtp.starttls.enable", "true");
        mProps.put("mail.smtp.starttls.required", "true");
        mProps.put("mail.smtp.port", mSMTPPort);
        mProps.put("mail.smtp.socketFactory.port", mSocketFactoryPort);
        mProps.put("mail.smtp.socketFactory.class", "javax.net.SocketFactory");
        mProps.put("mail.smtp.socketFactory.fallback", "false");
    }

    /**
     * Sets the sender with a fixed display name, one Reply-To, all TO recipients, the subject and
     * the current date; mMessage must already exist for the new session. A malformed address
     * throws out of the send method before anything is sent.
     */
    private void setMessageData() throws Exception {
        mMessage.setFrom(new InternetAddress(mFrom, "Outdoor Navigation"));

        Address[] replyAddress = new Address[1];
        replyAddress[0] = new InternetAddress(mReplyTo);
        mMessage.setReplyTo(replyAddress);

        InternetAddress[] addressTo = new InternetAddress[mToArray.length];
        for (int i = 0; i < mToArray.length; i++) {
            addressTo[i] = new InternetAddress(mToArray[i]);
        }
        mMessage.setRecipients(MimeMessage.RecipientType.TO, addressTo);

        mMessage.setSubject(mSubject);
        mMessage.setSentDate(new Date());
    }

    /**
     * Returns false without contacting the server when the username, password, sender, subject or
     * body is empty, or when no recipient is set; returns true only after Transport.send returns,
     * and any send failure propagates as an exception.
     */
    public boolean sendPlainMsg() throws Exception {
        boolean result = false;
        if (!mUsername.equals("") && !mPassword.equals("") &&
                mToArray.length > 0 && !mFrom.equals("") &&
                !mSubject.equals("") && !mBody.equals("")) {
            setProperties();

            // Passing this as the Authenticator lets the session fetch credentials from
            // getPasswordAuthentication.
            Session session = Session.getInstance(mProps, this);
            mMessage = new MimeMessage(session);

            setMessageData();

            // create the message part
            MimeBodyPart messageBodyPart = new MimeBodyPart();

            // The plain-text body is declared as UTF-8, so non-ASCII characters are carried
            // correctly.
            messageBodyPart.setContent(mBody, "text/plain; charset=UTF-8");

            mMultipart.addBodyPart(messageBodyPart);

            mMessage.setContent(mMultipart);

            // send message
            Transport.send(mMessage);
            result = true;
        }

        return result;
    }

    /**
     * Same guard and return rules as sendPlainMsg, but the body is HTML, and the queued inline
     * images and then the attachments are added after it as further parts.
     */
    public boolean sendHtmlMsg() throws Exception {
        boolean result = false;
        if (!mUsername.equals("") && !mPassword.equals("") &&
                mToArray.length > 0 && !mFrom.equals("") &&
                !mSubject.equals("") && !mBody.equals("")) {
            setProperties();

            Session session = Session.getInstance(mProps, this);
            mMessage = new MimeMessage(session);

            setMessageData();

            // create the message part
            MimeBodyPart messageBodyPart = new MimeBodyPart();

            messageBodyPart.setContent(mBody, "text/html; charset=UTF-8");

            mMultipart.addBodyPart(messageBodyPart);

            for (int i = 0; i < mImageLocations.size(); i++) {
                {
                    // inline image part
                    BodyPart messageBodyPart1 = new MimeBodyPart();

                    DataSource fds = new FileDataSource(mImageLocations.get(i));

                    messageBodyPart1.setDataHandler(new DataHandler(fds));
                    // Content-ID needs angle brackets. For example, addImage(path, "logo1") gives
                    // Content-ID <logo1>, which the HTML body references as src="cid:logo1".
                    // mImageHeaders needs an entry at every index used in mImageLocations, or get
                    // throws IndexOutOfBoundsException.
                    String header = "<" + mImageHeaders.get(i) + ">";

                    messageBodyPart1.setHeader("Content-ID", header);
                    messageBodyPart1.setFileName(fds.getName());
                    // The inline disposition asks mail clients to show the image inside the HTML
                    // rather than as a separate attachment.
                    messageBodyPart1.setDisposition("inline");

                    mMultipart.addBodyPart(messageBodyPart1);
                }

            }

            for (int i = 0; i < mAttachmentLocations.size(); i++) {
                {
                    // attachment part
                    BodyPart messageBodyPart1 = new MimeBodyPart();

                    DataSource source = new FileDataSource(mAttachmentLocations.get(i));

                    messageBodyPart1.setDataHandler(new DataHandler(source));

                    // No disposition is set here; the file name taken from the data source is the
                    // name the recipient sees.
                    messageBodyPart1.setFileName(source.getName());

                    mMultipart.addBodyPart(messageBodyPart1);
                }
            }

            mMessage.setContent(mMultipart);

            // send message
            Transport.send(mMessage);
            result = true;
        }

        return result;
    }

    public void addAttachment(String aAttachment) {
        mAttachmentLocations.add(aAttachment);
    }

    public void addAttachments(List<String> aAttachments) {
        mAttachmentLocations.addAll(aAttachments);
    }

    public void addImage(String aImageLocation, String aImageHeader) {
        mImageLocations.add(aImageLocation);
        mImageHeaders.add(aImageHeader);
    }

    /**
     * Appends both lists as they are; they must be the same length to keep each image paired with
     * its header.
     */
    public void addImages(List<String> aImageLocations, List<String> aImageHeaders) {
        mImageLocations.addAll(aImageLocations);
        mImageHeaders.addAll(aImageHeaders);
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        // Called by JavaMail during the SMTP login, so it reads whatever username and password the
        // setters stored before the send.
        return new PasswordAuthentication(mUsername, mPassword);
    }

    public void setBody(String aBody) {
        mBody = aBody;
    }

    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    public void setPassword(String aPassword) {
        mPassword = aPassword;
    }

    public void setToArray(String[] aToArray) {
        mToArray = aToArray;
    }

    public void setFrom(String aFrom) {
        mFrom = aFrom;
    }

    public void setSubject(String aSubject) {
        mSubject = aSubject;
    }

    public void setReplyTo(String aReplyTo) {
        mReplyTo = aReplyTo;
    }

    // class GTHTMLDataSource implements DataSource to send a HTML part
    static class GTHTMLDataSource implements DataSource {
        private String html;

        public GTHTMLDataSource(String htmlString) {
            html = htmlString;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (html == null) {
                throw new IOException("Null HTML");
            }
            // getBytes is called without a charset, so the text is encoded with the platform
            // default charset; a null string gives an IOException instead of a
            // NullPointerException.
            return new ByteArrayInputStream(html.getBytes());
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // The source is read-only, so any attempt to write through it fails.
            throw new IOException("This DataHandler cannot write HTML");
        }

        @Override
        public String getContentType() {
            return "text/html";
        }

        @Override
        public String getName() {
            return "JAF text/html dataSource to send e-mail only";
        }
    }
}
