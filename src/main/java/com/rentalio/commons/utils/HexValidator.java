/*
 * Holds one compiled pattern that every validate call reuses.
 */
package com.rentalio.commons.utils;

import java.util.regex.Pattern;

/**
 * Checks that a colour string is a hex colour: six digits (RRGGBB) or eight (AARRGGBB), with or
 * without a leading '#'.
 */
public class HexValidator {

    private static final Pattern HEX_PATTERN = Pattern.compile("^#?([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$");

    public boolean validate(String hex) {
        // Null gives false, and so do "#FFF" and seven digits, while "#FF0000" passes.
        return hex != null && HEX_PATTERN.matcher(hex).matches();
    }
}
