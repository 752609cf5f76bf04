/*
 * Stand-in for the app's mail server (smtp.mail.example:25, see common.GTMail): a small working
 * replacement on SubEthaSMTP. Like the real one it offers STARTTLS and requires it, then requires
 * AUTH (PLAIN or LOGIN) with its one account (system properties stubs.smtp.user and
 * stubs.smtp.password, default the pair that GTMail has built in), and keeps every message that
 * it accepts. Its TLS key is self-signed, made by the JDK's keytool on the first start; start()
 * makes the JVM's default SSL context trust that certificate, since GTMail leaves the choice of
 * the STARTTLS socket factory to javax.mail, which then takes SSLSocketFactory.getDefault().
 * The inbox lives in the system properties, so every Robolectric sandbox of one JVM shares the one
 * server.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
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
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

public final class SmtpServer {
    private static final String INBOX_KEY = "stubs.smtp.inbox";
    private static final String KEYSTORE_KEY = "stubs.smtp.keystore";
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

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
            File keystore = (File) System.getProperties().get(KEYSTORE_KEY);
            if (keystore == null) {
                keystore = makeKeystore();
                List<Map<String, Object>> inbox = Collections.synchronizedList(new ArrayList<>());
                serve(keystore, inbox);
                System.getProperties().put(INBOX_KEY, inbox);
                System.getProperties().put(KEYSTORE_KEY, keystore);
            }
            ((List<Map<String, Object>>) System.getProperties().get(INBOX_KEY)).clear();
            KeyStore store = load(keystore);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(client);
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

    private static void serve(File keystore, List<Map<String, Object>> inbox) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keystore), STORE_PASSWORD);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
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

    private static File makeKeystore() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("stub-smtp").toFile();
        File keystore = new File(dir, "smtp.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "smtp", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=smtp.mail.example",
                "-ext", "SAN=dns:smtp.mail.example", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        keystore.deleteOnExit();
        dir.deleteOnExit();
        return keystore;
    }

    private static KeyStore load(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, STORE_PASSWORD);
        }
        return store;
    }
}
