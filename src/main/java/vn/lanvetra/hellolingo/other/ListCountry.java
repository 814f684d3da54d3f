package vn.lanvetra.hellolingo.other;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Country codes (ISO 3166, e.g. "US") and their English names, from the platform's list.
 */
public class ListCountry {

    private static String getName(String code) {
        return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * The English name; an unknown code comes back as it is, null as "".
     */
    public static String getCountryNameFromCode(String code) {
        return code == null ? "" : getName(code);
    }

    /**
     * The code of a name from getAllCountries; "" when none matches.
     */
    public static String getCountryCodeFromCountryName(String name) {
        for (String iso : Locale.getISOCountries()) {
            if (getName(iso).equals(name)) {
                return iso;
            }
        }
        return "";
    }

    /**
     * All country names, sorted.
     */
    public static String[] getAllCountries() {
        String[] isoCountries = Locale.getISOCountries();
        String[] names = new String[isoCountries.length];
        for (int i = 0; i < isoCountries.length; i++) {
            names[i] = getName(isoCountries[i]);
        }
        Arrays.sort(names, Collator.getInstance(Locale.ENGLISH));
        return names;
    }
}
