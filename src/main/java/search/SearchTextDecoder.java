/*
 * Turns stored search text into page text in two steps: parse splits it at each literal separator,
 * then decrypt joins the non-empty parts with single spaces.
 */
package search;

import java.util.regex.Pattern;

/**
 * Reads a page's search text that a book's search data stores in the "$:$" separated form into
 * the plain page text kept in the Search table. Only the form is read: the text of the parts is
 * taken as it stands, and nothing hidden in it is decoded here.
 */
public class SearchTextDecoder {

    private static final String SEPARATOR = "$:$";

    /**
     * Splits the stored text into its parts, in order; empty parts are kept.
     */
    public static String[] parse(String storedText) {
        // Pattern.quote makes the dollar signs literal rather than regex anchors, and limit -1
        // keeps trailing empty parts, so "a$:$$:$b" gives ["a", "", "b"].
        return storedText.split(Pattern.quote(SEPARATOR), -1);
    }

    /**
     * Joins the parts of a page with single spaces into the page text that search matches.
     */
    public static String decrypt(String[] parts) {
        StringBuilder pageText = new StringBuilder();
        for (String part : parts) {
            // Empty parts are skipped so no double spaces appear, e.g. ["a", "", "b"] joins to "a
            // b".
            if (part.isEmpty()) {
                continue;
            }
            if (pageText.length() > 0) {
                pageText.append(' ');
            }
            pageText.append(part);
        }
        return pageText.toString();
    }
}
