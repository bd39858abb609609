/*
 * Splits both strings into alternating digit and non-digit runs and compares them pair by pair;
 * the first unequal pair decides.
 */
package com.rentalio.commons.utils;

import java.util.Comparator;

/**
 * Orders strings in natural order: runs of digits compare by their number and other runs by their
 * characters, so "p2" comes before "p10". Objects that are not strings compare by toString();
 * subclasses compare other objects through one of their string fields.
 */
public class AlphanumComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        // String.valueOf turns null into "null", so a null sorts as that text instead of failing.
        String s1 = String.valueOf(o1);
        String s2 = String.valueOf(o2);
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            String chunk1 = chunkAt(s1, i1);
            String chunk2 = chunkAt(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();
            int result;
            // Only two digit runs compare by value; a digit run against letters falls back to
            // character order, where '0'-'9' sort before ASCII letters.
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                result = compareNumbers(chunk1, chunk2);
            } else {
                result = chunk1.compareTo(chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        // When every compared pair matched, the string with more left over sorts later, e.g. "p2"
        // before "p2a"; the result is 0 when both ran out together.
        return (s1.length() - i1) - (s2.length() - i2);
    }

    /** The run of digits, or of other characters, that starts at the index. */
    private static String chunkAt(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(start, end);
    }

    /** Compares two digit runs by value without parsing, so long runs cannot overflow. */
    private static int compareNumbers(String n1, String n2) {
        String a = stripLeadingZeros(n1);
        String b = stripLeadingZeros(n2);
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        int result = a.compareTo(b);
        // Equal values such as "007" and "7" fall back to raw length, so the run with more leading
        // zeros sorts later.
        return result != 0 ? result : n1.length() - n2.length();
    }

    private static String stripLeadingZeros(String digits) {
        int i = 0;
        // Stops before the last digit, so "000" becomes "0" and never an empty run.
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }
}
