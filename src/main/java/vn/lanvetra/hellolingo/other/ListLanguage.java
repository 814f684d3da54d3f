/*
 * Maps the translator's English language names to two-letter keys and picks a default language for
 * a country. getNumericalLanguage sorts the names, finds the first COUNTRY_LANGUAGES entry listing
 * the country, and returns the sorted position of that entry's language, with 16 (English) when no
 * entry lists it.
 */
package vn.lanvetra.hellolingo.other;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Languages of the translator: English name to language key (ISO 639-1). The translator lists the
 * names sorted; position 16 of that list, the default, is English.
 */
public class ListLanguage {

    /**
     * A HashMap keeps no order, so any position among the names must come from a sorted copy of
     * its keys, as getNumericalLanguage makes.
     */
    public static final HashMap<String, String> Languages = new HashMap<>();

    static {
        Languages.put("Afrikaans", "af");
        Languages.put("Albanian", "sq");
        Languages.put("Arabic", "ar");
        Languages.put("Armenian", "hy");
        Languages.put("Azerbaijani", "az");
        Languages.put("Basque", "eu");
        Languages.put("Belarusian", "be");
        Languages.put("Bengali", "bn");
        Languages.put("Bosnian", "bs");
        Languages.put("Bulgarian", "bg");
        Languages.put("Catalan", "ca");
        Languages.put("Chinese", "zh");
        Languages.put("Croatian", "hr");
        Languages.put("Czech", "cs");
        Languages.put("Danish", "da");
        Languages.put("Dutch", "nl");
        Languages.put("English", "en");
        Languages.put("Estonian", "et");
        Languages.put("Finnish", "fi");
        Languages.put("French", "fr");
        Languages.put("German", "de");
        Languages.put("Greek", "el");
        Languages.put("Hebrew", "he");
        Languages.put("Hindi", "hi");
        Languages.put("Hungarian", "hu");
        Languages.put("Indonesian", "id");
        Languages.put("Italian", "it");
        Languages.put("Japanese", "ja");
        Languages.put("Korean", "ko");
        Languages.put("Malay", "ms");
        Languages.put("Norwegian", "no");
        Languages.put("Polish", "pl");
        Languages.put("Portuguese", "pt");
        Languages.put("Romanian", "ro");
        Languages.put("Russian", "ru");
        Languages.put("Spanish", "es");
        Languages.put("Swedish", "sv");
        Languages.put("Thai", "th");
        Languages.put("Turkish", "tr");
        Languages.put("Ukrainian", "uk");
        Languages.put("Vietnamese", "vi");
    }

    public static String getKeyLanguageFromName(String name) {
        // Null for a name that is not a key; the lookup is exact and case-sensitive.
        return Languages.get(name);
    }

    /**
     * Main language of the countries (ISO codes) where it is one of the Languages.
     */
    private static final String[] COUNTRY_LANGUAGES = {"sq:AL",
            "ar:AE,BH,DZ,EG,IQ,JO,KW,LB,LY,MA,OM,QA,SA,SY,TN,YE", "hy:AM", "az:AZ", "be:BY", "bn:BD",
            "bs:BA", "bg:BG", "ca:AD", "zh:CN,TW,HK,MO,SG", "hr:HR", "cs:CZ", "da:DK", "nl:NL,BE,SR",
            "en:US,GB,AU,CA,NZ,IE", "et:EE", "fi:FI", "fr:FR,MC,LU", "de:DE,AT,CH,LI", "el:GR,CY",
            "he:IL", "hi:IN", "hu:HU", "id:ID", "it:IT,SM", "ja:JP", "ko:KR", "ms:MY,BN", "no:NO",
            "pl:PL", "pt:PT,BR,AO,MZ", "ro:RO,MD", "ru:RU,KZ",
            "es:ES,MX,AR,CO,CL,PE,VE,EC,GT,CU,BO,DO,HN,PY,SV,NI,CR,PA,UY", "sv:SE", "th:TH", "tr:TR",
            "uk:UA", "vi:VN"};

    /**
     * Position in the sorted names of the country's main language (e.g. "vn" gives Vietnamese);
     * 16, English, for any other country.
     */
    public static int getNumericalLanguage(String countryCode) {
        // Sorted with String's natural order on each call; with these capitalised ASCII names that
        // is alphabetical: Afrikaans 0, English 16, Vietnamese 40.
        ArrayList<String> names = new ArrayList<>(Languages.keySet());
        Collections.sort(names);
        // Entries are checked in array order, and the first one listing the country wins.
        for (String countryLanguage : COUNTRY_LANGUAGES) {
            String[] parts = countryLanguage.split(":");
            // The code must not be null; it is upper-cased in a fixed locale, so "vn" matches "VN"
            // whatever the device locale is.
            if (Arrays.asList(parts[1].split(",")).contains(countryCode.toUpperCase(Locale.ENGLISH))) {
                for (int i = 0; i < names.size(); i++) {
                    // Reverse lookup from key to name position: "vi" is found at index 40, the
                    // last of the 41 sorted names.
                    if (Languages.get(names.get(i)).equals(parts[0])) {
                        return i;
                    }
                }
            }
        }
        // A fixed index, not looked up: adding a language that sorts before English moves English
        // off 16, and this default with it.
        return 16;
    }
}
