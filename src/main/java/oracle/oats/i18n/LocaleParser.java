package oracle.oats.i18n;

import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for parsing locale string patterns and returning a Locale object
 * 
 */
public class LocaleParser {

    /**
     * Every part is optional. Language and country are 1 to 3 letters; the variant is letters,
     * digits and underscores. "en_US_POSIX" gives ("en","US","POSIX"), and "en__x" gives
     * ("en","","x").
     */
    private static final Pattern LOCALE_PATTERN = Pattern
            .compile("^([a-zA-Z]{1,3})?(?:_([a-zA-Z]{1,3})|_)?(?:_([a-zA-Z0-9_]+))?$");

    /**
     * Parse an XXX_YYY_ZZZ string into a Locale Object
     * 
     * @param locale String of the form XXX_YYY_ZZZ
     * @return a locale object
     * @throws ParseException if the String does not adhere to the XXX_YYY_ZZZ
     *             format
     */
    public static Locale getLocale(String locale) throws ParseException {
        final Matcher matcher = LOCALE_PATTERN.matcher(locale);

        // The pattern is anchored at both ends, so find() only succeeds on a whole-string match.
        // An empty string yields a Locale with all parts empty.
        if (matcher.find()) {
            return new Locale(nullToEmptyString(matcher.group(1)), nullToEmptyString(matcher.group(2)),
                    nullToEmptyString(matcher.group(3)));
        }
        // The error offset is always 0.
        throw new ParseException(locale, 0);
    }

    private static String nullToEmptyString(String s) {
        return s == null ? "" : s;
    }
}
