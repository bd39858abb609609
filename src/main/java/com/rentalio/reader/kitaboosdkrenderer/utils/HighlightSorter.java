/*
 * Sorts highlights in place by folio ID. IDs made only of digits come first, in numeric order, and
 * all other IDs follow in String order, with "-1" placed last.
 */
package com.rentalio.reader.kitaboosdkrenderer.utils;

import com.rentalio.customui.datamodel.HighlightVO;

import java.util.List;

public class HighlightSorter {

    /**
     * Every highlight and its folio ID must be non-null, because isNumeric calls matches on the
     * ID.
     */
    public void sortHighlights(List<HighlightVO> highlights) {
        highlights.sort((h1, h2) -> {
            String folioID1 = h1.getFolioID();
            String folioID2 = h2.getFolioID();

            // Check if both are numeric
            boolean isNumeric1 = isNumeric(folioID1);
            boolean isNumeric2 = isNumeric(folioID2);

            // Both numeric: compare as integers
            if (isNumeric1 && isNumeric2) {
                return Integer.compare(Integer.parseInt(folioID1), Integer.parseInt(folioID2));
            }

            // Numeric comes before non-numeric
            if (isNumeric1) return -1;
            if (isNumeric2) return 1;

            // Both non-numeric: Handle "-1" as last element
            if (folioID1.equals("-1")) return folioID2.equals("-1") ? 0 : 1;
            if (folioID2.equals("-1")) return -1;

            // Compare alphabetically
            return folioID1.compareTo(folioID2);
        });
    }

    private boolean isNumeric(String str) {
        return str.matches("\\d+");
    }
}
