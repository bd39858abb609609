/*
 * Reports a tap that expands a parent row, by its group position.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces

interface BookResultExpandParentCallback {
  fun onParentExpandClick(groupPos : Int)
}
