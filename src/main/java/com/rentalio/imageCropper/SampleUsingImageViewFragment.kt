/*
 * Crops one page bitmap that is taken from a shared in-memory list. onCreate reads the
 * "page_number" extra, looks up that page's bitmap in GlobalDataManager and puts it in a
 * CropImageView with a fixed starting crop rectangle. The crop button starts an asynchronous crop.
 * A successful crop returns the file path under the "image" extra with result code 90, and a
 * failure shows a toast. Cancel, or any configuration change this activity receives, finishes it
 * without a result.
 */
package com.rentalio.imageCropper

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.epubreader.R

/** Crops a page bitmap and returns the cropped image file path as the activity result. */
class SampleUsingImageViewFragment : AppCompatActivity(),
    CropImageView.OnSetImageUriCompleteListener,
    CropImageView.OnCropImageCompleteListener {

    private lateinit var cropImageView: CropImageView
    private lateinit var cropButton: TextView
    private lateinit var cancelButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sample_using_image_view_fragment)

        val bundle = intent.extras
        // A missing key reads as 0, while missing extras leave pageNumber null.
        val pageNumber = bundle?.getInt("page_number")
        cropImageView = findViewById(R.id.cropImageView)
        cropButton = findViewById(R.id.cropBtn)
        cancelButton = findViewById(R.id.cancelBtn)

        cropImageView.setOnSetImageUriCompleteListener(this)
        cropImageView.setOnCropImageCompleteListener(this)

        applyCropOptions()
        // A null entry skips setImageBitmap and leaves the cropper empty.
        val bitmap = GlobalDataManager.getInstance().getAvailableBitmapList()[pageNumber] as Bitmap?

        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap)
        }

        cropButton.setOnClickListener { onCropClicked(it) }
        cancelButton.setOnClickListener { onCancelClicked(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Close the cropper when the configuration changes.
        cancelButton.callOnClick()
    }

    private fun onCropClicked(view: View) {
        cropImageView.croppedImageAsync()
    }

    private fun onCancelClicked(view: View) {
        finish()
    }

    private fun applyCropOptions() {
        // The rectangle is in pixels (left, top, right, bottom), so 500 - 100 gives a width of 400
        // and 1200 - 300 a height of 900.
        cropImageView.cropRect = Rect(100, 300, 500, 1200);

        val cropOptions = CropImageOptions()
        cropImageView.setImageCropOptions(cropOptions)
    }

    /**
     * Only failures are reported; a successful load needs no action.
     */
    override fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?) {
        if (error != null) {
            Toast.makeText(this, "Image load failed: " + error.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        if (result.error == null) {
            val cropResultBitmap = result.bitmap;
            // The path is put on the intent that launched this activity, and that same intent is
            // returned as the result data.
            intent.putExtra("image",result.getUriFilePath(view.context))
            setResult(90,intent)
            finish()
        } else {
            Toast.makeText(this, "Crop failed: ${result.error?.message}", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listeners keeps the view from calling back into a destroyed activity.
        cropImageView.setOnSetImageUriCompleteListener(null)
        cropImageView.setOnCropImageCompleteListener(null)
    }


}
