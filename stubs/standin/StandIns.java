// Stand-ins for the servers the app needs (backend, translation, chat): starts all three on 127.0.0.1 and prints
// the settings that point the app at them. Tests: StandIns.start(0, 0, 0) ... stop().
package standin;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandIns {

    public static final String PASSWORD = "standin";

    public final Backend backend;

    public final Translator translator;

    public final ChatServer chat;

    public final File keystore;

    private StandIns(Backend backend, Translator translator, ChatServer chat, File keystore) {
        this.backend = backend;
        this.translator = translator;
        this.chat = chat;
        this.keystore = keystore;
    }

    /** Port 0 picks a free port; a test that wants check_inapp paid passes its own Backend subclass to the other start. */
    public static StandIns start(int apiPort, int translatePort, int chatPort) throws IOException {
        return start(new Backend(apiPort), translatePort, chatPort);
    }

    public static StandIns start(Backend backend, int translatePort, int chatPort) throws IOException {
        File keystore = keystore();
        return new StandIns(backend, new Translator(translatePort, keystore, PASSWORD.toCharArray()),
                new ChatServer(chatPort, backend), keystore);
    }

    public void stop() {
        chat.stop();
        translator.stop();
        backend.stop();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + backend.getPort() + "/";
    }

    public String translateUrl() {
        return "https://127.0.0.1:" + translator.getPort() + "/translate_a/single";
    }

    /** A TLS context trusting the translation stand-in's certificate (e.g. for HttpsURLConnection.setDefaultSSLSocketFactory). */
    public SSLContext clientSsl() throws IOException, GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(Translator.load(keystore, PASSWORD.toCharArray()));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return ssl;
    }

    /** The self-signed key for 127.0.0.1/localhost (setting standin.keystore, default in the temp folder), made by keytool when missing. */
    static File keystore() throws IOException {
        File file = new File(System.getProperty("standin.keystore",
                new File(System.getProperty("java.io.tmpdir"), "hellolingo-standin.p12").getPath()));
        if (!file.exists()) {
            File made = new File(file.getPath() + "." + System.nanoTime());
            try {
                int status = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", made.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                        .inheritIO().start().waitFor();
                if (status != 0 || !made.renameTo(file) && !file.exists()) {
                    throw new IOException("keytool could not make " + file);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    public static void main(String[] args) throws IOException {
        StandIns standIns = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787,
                args.length > 1 ? Integer.parseInt(args[1]) : 8788, args.length > 2 ? Integer.parseInt(args[2]) : 9933);
        System.out.println("Stand-ins running on 127.0.0.1. Start the app (or its tests) with:");
        System.out.println("-Dhellolingo.api.url=" + standIns.apiUrl() + " -Dhellolingo.translate.url=" + standIns.translateUrl()
                + " -Dhellolingo.chat.host=127.0.0.1 -Dhellolingo.chat.port=" + standIns.chat.getPort()
                + " -Djavax.net.ssl.trustStore=" + standIns.keystore.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }
}
