package vn.lanvetra.hellolingo.other;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Address of a translation request. The service answers JSON whose first [...] holds the
 * translation, e.g. {"text":["Hola"]}. Its base address is the setting hellolingo.translate.url.
 */
public class TranslateApi {

    public static URL GetUrl(String text, String fromKey, String toKey) throws Exception {
        String url = System.getProperty("hellolingo.translate.url", "https://translate.example/translate_a/single");
        return new URL(url + "?client=hellolingo&sl=" + URLEncoder.encode(fromKey, "UTF-8")
                + "&tl=" + URLEncoder.encode(toKey, "UTF-8") + "&dt=t&q=" + URLEncoder.encode(text, "UTF-8"));
    }
}
