/*
 * Sorts highlights whose folioID is "-1" after all others, since false orders before true.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.rentalio.customui.datamodel.HighlightVO

import java.util.Comparator

class FolioIdComparator: Comparator<HighlightVO> {
    @Override
    override fun compare(v1:HighlightVO, v2:HighlightVO): Int {
        return compareValues(v1.folioID.equals("-1", true), v2.folioID.equals("-1", true))
    }
}
