package com.rentalio.reader.kitaboosdkrenderer.interfaces

interface OnStickyNoteCropEventCallback {
  /**
   * Reports the folio whose sticky note crop button was tapped.
   */
  fun onCropButtonClicked(folioID : String)
}
