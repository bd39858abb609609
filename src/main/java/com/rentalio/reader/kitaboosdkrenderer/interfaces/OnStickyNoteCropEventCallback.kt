package com.rentalio.reader.kitaboosdkrenderer.interfaces

interface OnStickyNoteCropEventCallback {
  /**
   * Reports the page whose sticky note crop button was tapped: the 1-based page number under
   * which the page's bitmap is kept, which the cropper takes as "page_number".
   */
  fun onCropButtonClicked(pageNumber : Int)
}
