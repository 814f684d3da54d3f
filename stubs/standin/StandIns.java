// Stand-ins for the servers the app needs (backend, translation, chat): starts all three on 127.0.0.1 and prints
// the settings that point the app at them. Tests start them once through start(Backend, ...).
package standin;

import java.io.File;
import java.io.IOException;

public class StandIns {

    static final String PASSWORD = "standin";

    public final Backend backend;

    private final Translator translator;

    private final ChatServer chat;

    private final File keystore;

    private StandIns(Backend backend, Translator translator, ChatServer chat, File keystore) {
        this.backend = backend;
        this.translator = translator;
        this.chat = chat;
        this.keystore = keystore;
    }

    /** Port 0 picks a free port; a test that wants check_inapp paid passes its own Backend subclass. */
    public static StandIns start(Backend backend, int translatePort, int chatPort) throws IOException {
        File keystore = keystore();
        return new StandIns(backend, new Translator(translatePort, keystore, PASSWORD.toCharArray()),
                new ChatServer(chatPort, backend), keystore);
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
        StandIns standIns = start(new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8787),
                args.length > 1 ? Integer.parseInt(args[1]) : 8788, args.length > 2 ? Integer.parseInt(args[2]) : 9933);
        System.out.println("Stand-ins running on 127.0.0.1. Start the app (or its tests) with:");
        System.out.println("-Dhellolingo.api.url=http://127.0.0.1:" + standIns.backend.getPort()
                + "/ -Dhellolingo.translate.url=https://127.0.0.1:" + standIns.translator.getPort() + "/translate_a/single"
                + " -Dhellolingo.chat.host=127.0.0.1 -Dhellolingo.chat.port=" + standIns.chat.getPort()
                + " -Djavax.net.ssl.trustStore=" + standIns.keystore.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }
}
