/*
 * Case-insensitive prefix matching of a query against a text or any of its whitespace-separated
 * words.
 */
package co.valmera.app.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * True when the text, or one of its words, starts with the query, ignoring case.
     */
    public static boolean matchesQuery(String text, String query) {
        // Both strings are lowered with Locale.ROOT, so the device locale does not change results.
        // "Ana Maria" matches "mar" through its second word but not "ria". An empty query matches
        // every text.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        if (lowerText.startsWith(lowerQuery)) {
            return true;
        }
        for (String word : lowerText.split("\\s+")) {
            if (word.startsWith(lowerQuery)) {
                return true;
            }
        }
        return false;
    }
}
