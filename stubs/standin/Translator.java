// Stand-in for the translation service behind other.TranslateApi: HTTPS GET (client, sl, tl, dt, q) answered with
// {"text":["..."]}, the shape TranslatorFragment reads (the text inside the first [...]).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS on the loopback address with the key from the given PKCS12 file, answering every
 * path and method with a JSON object whose text array holds one translation of q from sl to tl.
 * Each space-separated word found in the table (ignoring case) is swapped; an unknown language, or
 * a result equal to the input, gets a "(tl) " prefix instead, so "Hello friend" from en to fr
 * becomes "bonjour ami".
 */
public class Translator {

    // a few words in five languages; other words stay as they are, other languages get a "(tl) " mark (no brackets: the app reads up to the first "]")
    private static final String[][] WORDS = {
            {"en", "fr", "es", "de", "it"},
            {"hello", "bonjour", "hola", "hallo", "ciao"},
            {"good", "bon", "bueno", "gut", "buono"},
            {"morning", "matin", "mañana", "morgen", "mattina"},
            {"friend", "ami", "amigo", "freund", "amico"},
            {"thanks", "merci", "gracias", "danke", "grazie"},
            {"yes", "oui", "sí", "ja", "sì"},
            {"no", "non", "no", "nein", "no"},
            {"i", "je", "yo", "ich", "io"},
            {"you", "vous", "tú", "du", "tu"},
            {"love", "aime", "amo", "liebe", "amo"},
            {"world", "monde", "mundo", "welt", "mondo"},
            {"cat", "chat", "gato", "katze", "gatto"},
    };

    private final HttpsServer server;

    public Translator(int port, File keystore, char[] password) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(keystore, password), password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = Backend.params(exchange.getRequestURI().getRawQuery());
                JsonArray text = new JsonArray();
                text.add(new JsonPrimitive(translate(params.get("q"), params.get("sl"), params.get("tl"))));
                JsonObject answer = new JsonObject();
                answer.add("text", text);
                Backend.respond(exchange, 200, answer.toString());
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    static String translate(String text, String from, String to) {
        if (text == null || from == null || to == null || from.equals(to)) {
            return text;
        }
        List<String> languages = Arrays.asList(WORDS[0]);
        int source = languages.indexOf(from);
        int target = languages.indexOf(to);
        if (source < 0 || target < 0) {
            return "(" + to + ") " + text;
        }
        StringBuilder result = new StringBuilder();
        for (String word : text.split(" ")) {
            String translated = word;
            for (int row = 1; row < WORDS.length; row++) {
                if (WORDS[row][source].equalsIgnoreCase(word)) {
                    translated = WORDS[row][target];
                }
            }
            result.append(result.length() > 0 ? " " : "").append(translated);
        }
        return result.toString().equals(text) ? "(" + to + ") " + text : result.toString();
    }

    private static KeyStore load(File keystore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        return store;
    }
}
