package com.rentalio.reader.kitaboosdkrenderer.utils;

import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.reader.kitaboosdkrenderer.customviews.BookmarkHighlightPair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookmarkHighlightSorter {

    // Main sort method
    public static void sortBookmarkHighlightPairs(List<BookmarkHighlightPair> bookmarkHighlightPairs) {
        // Resulting order is numeric folio IDs ascending, then single letters, then mixed strings
        // compared lexicographically, then Roman numerals II to XX by value.
        bookmarkHighlightPairs.sort(Comparator.comparing(BookmarkHighlightSorter::extractFolioID,
                BookmarkHighlightSorter::compareFolioIDs));
    }

    // Extract folioID from either bookmark or highlights
    private static String extractFolioID(BookmarkHighlightPair pair) {
        // Null pairs and pairs with no folio ID map to "", which falls into the mixed group.
        if (pair == null) {
            return "";
        }

        // If bookmark exists and has folioID, return that
        if (pair.getBookmark() != null && pair.getBookmark().getFolioID() != null) {
            return pair.getBookmark().getFolioID();
        }

        // If no bookmark folioID, check highlights
        if (pair.getHighlights() != null && !pair.getHighlights().isEmpty()) {
            // Return the first non-null folioID among the highlights
            for (HighlightVO highlight : pair.getHighlights()) {
                if (highlight != null && highlight.getFolioID() != null) {
                    return highlight.getFolioID();
                }
            }
        }

        // Default to empty string if no folioID found
        return "";
    }

    // Compare folio IDs with custom sorting rules
    private static int compareFolioIDs(String a, String b) {
        // Check if both are numeric
        if (isNumeric(a) && isNumeric(b)) {
            // Digit strings beyond int range, for example "3000000000", make parseInt throw and
            // abort the sort.
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }

        // Prioritize numeric over non-numeric
        if (isNumeric(a))
            return -1;
        if (isNumeric(b))
            return 1;

        // Check if both are alphabets
        if (isAlphabetic(a) && isAlphabetic(b)) {
            // Case-sensitive, so "B" sorts before "a".
            return a.compareTo(b);
        }

        // Prioritize single letters over everything else
        if (isAlphabetic(a))
            return -1;
        if (isAlphabetic(b))
            return 1;

        // Check if both are Roman numerals
        if (isRomanNumeral(a) && isRomanNumeral(b)) {
            return Integer.compare(romanToInteger(a), romanToInteger(b));
        }

        // Roman numerals come after mixed alphanumeric
        if (isRomanNumeral(a))
            return 1;
        if (isRomanNumeral(b))
            return -1;

        // For mixed alphanumeric, use lexicographic comparison
        return a.compareTo(b);
    }

    // Helper methods to check folio id types
    private static boolean isNumeric(String str) {
        return str.matches("\\d+");
    }

    private static boolean isAlphabetic(String str) {
        return str.matches("[a-zA-Z]");
    }

    private static boolean isRomanNumeral(String str) {
        return str.matches("(?i)(I|II|III|IV|V|VI|VII|VIII|IX|X|XI|XII|XIII|XIV|XV|XVI|XVII|XVIII|XIX|XX)");
    }

    // Convert Roman numeral to integer
    private static int romanToInteger(String roman) {
        Map<Character, Integer> romanMap = java.util.Map.of('I', 1, 'V', 5, 'X', 10, 'L', 50, 'C', 100, 'D', 500,
                'M', 1000);

        int prevValue = 0;
        int totalValue = 0;

        // Process from right to left
        for (int i = roman.length() - 1; i >= 0; i--) {
            char currentChar = Character.toUpperCase(roman.charAt(i));
            int currentValue = romanMap.getOrDefault(currentChar, 0);

            // If current value is less than previous, subtract it
            totalValue += (currentValue < prevValue) ? -currentValue : currentValue;
            prevValue = currentValue;
        }

        return totalValue;
    }

    // Example usage
    public static void main(String[] args) {
        List<BookmarkHighlightPair> pairs = new ArrayList<>();

        sortBookmarkHighlightPairs(pairs);

        // Output sorted folioIDs
        for (BookmarkHighlightPair pair : pairs) {
            System.out.println(extractFolioID(pair));
        }
    }
}
