/*
 * Stand-in for the app's mail server (smtp.mail.example:25, see common.GTMail): a small working
 * replacement on SubEthaSMTP. Like the real one it offers STARTTLS and requires it, then requires
 * AUTH (PLAIN or LOGIN) with its one account (system properties stubs.smtp.user and
 * stubs.smtp.password, default the pair that GTMail has built in), and keeps every message that
 * it accepts. Its TLS key is the stand-ins' self-signed one (StubHttpServer); start() makes the
 * JVM's default SSL context trust that certificate, since GTMail leaves the choice of the
 * STARTTLS socket factory to javax.mail, which then takes SSLSocketFactory.getDefault().
 * The inbox lives in the system properties, so every Robolectric sandbox of one JVM shares the one
 * server.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

public final class SmtpServer {
    private static final String INBOX_KEY = "stubs.smtp.inbox";

    /** One accepted message: the account that sent it, its envelope and the parsed message. */
    public static final class Mail {
        public final String user;
        public final String from;
        public final List<String> to;
        public final MimeMessage message;

        Mail(String user, String from, List<String> to, MimeMessage message) {
            this.user = user;
            this.from = from;
            this.to = to;
            this.message = message;
        }

        /**
         * The first text part of the message (the whole body when it is not multipart), with the
         * line ends that SMTP carries as CRLF given back as \n.
         */
        public String text() throws Exception {
            Object content = message.getContent();
            while (content instanceof Multipart) {
                BodyPart part = ((Multipart) content).getBodyPart(0);
                content = part.getContent();
            }
            return String.valueOf(content).replace("\r\n", "\n");
        }
    }

    private SmtpServer() { }

    /**
     * Starts the server on 127.0.0.1:25 once per JVM, empties its inbox and lets this JVM's
     * default SSL context trust its certificate.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        try {
            if (System.getProperties().get(INBOX_KEY) == null) {
                List<Map<String, Object>> inbox = Collections.synchronizedList(new ArrayList<>());
                serve(inbox);
                System.getProperties().put(INBOX_KEY, inbox);
            }
            ((List<Map<String, Object>>) System.getProperties().get(INBOX_KEY)).clear();
            StubHttpServer.trust();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the SMTP stand-in on 127.0.0.1:25 (run as root)", e);
        }
    }

    /** The messages accepted since start(), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Mail> received() throws Exception {
        List<Mail> mails = new ArrayList<>();
        List<Map<String, Object>> inbox = (List<Map<String, Object>>) System.getProperties().get(INBOX_KEY);
        synchronized (inbox) {
            for (Map<String, Object> m : inbox) {
                MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                        new ByteArrayInputStream((byte[]) m.get("data")));
                mails.add(new Mail((String) m.get("user"), (String) m.get("from"), (List<String>) m.get("to"), message));
            }
        }
        return mails;
    }

    private static void serve(List<Map<String, Object>> inbox) throws Exception {
        SSLContext serverTls = StubHttpServer.serverContext();
        String user = System.getProperty("stubs.smtp.user", "USERNAME_PLACEHOLDER");
        String password = System.getProperty("stubs.smtp.password", "PASSWORD_PLACEHOLDER");
        SMTPServer server = SMTPServer.port(25)
                .bindAddress(InetAddress.getByName("127.0.0.1"))
                .hostName("smtp.mail.example")
                .enableTLS()
                .requireTLS()
                .requireAuth()
                .startTlsSocketFactory(serverTls)
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory(
                        (String name, String pass, MessageContext context) -> {
                            if (!user.equals(name) || !password.equals(pass)) {
                                throw new LoginFailedException();
                            }
                        }))
                .messageHandlerFactory(context -> new Inbox(context, inbox))
                .executorService(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-smtp");
                    t.setDaemon(true);
                    return t;
                }))
                .build();
        server.start();
    }

    /** Collects one message's envelope and data, and files it when the data has arrived. */
    private static final class Inbox implements MessageHandler {
        private final MessageContext context;
        private final List<Map<String, Object>> inbox;
        private final Map<String, Object> mail = new HashMap<>();
        private final List<String> to = new ArrayList<>();

        Inbox(MessageContext context, List<Map<String, Object>> inbox) {
            this.context = context;
            this.inbox = inbox;
        }

        @Override
        public void from(String from) {
            mail.put("from", from);
        }

        @Override
        public void recipient(String recipient) {
            to.add(recipient);
        }

        @Override
        public String data(InputStream data) throws IOException {
            mail.put("data", data.readAllBytes());
            mail.put("to", to);
            mail.put("user", String.valueOf(context.getAuthenticationHandler().get().getIdentity()));
            inbox.add(mail);
            return null;
        }

        @Override
        public void done() {
        }
    }
}
