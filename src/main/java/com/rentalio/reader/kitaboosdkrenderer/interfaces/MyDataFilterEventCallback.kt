/*
 * Delivers a filtered highlight list and whether page numbers are needed.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces

import com.rentalio.customui.datamodel.HighlightVO

interface MyDataFilterEventCallback{
  fun onFilterCompleted(isPageNoNeeded: Boolean, filteredList: ArrayList<HighlightVO>);

}
