/*
 * Decodes, rescales and re-encodes a cover in one static call, keeping no state between calls.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns a book's stored cover image into the cover thumbnail that BookVO keeps as bytes.
 */
public class CoverImageUtils {

    /**
     * Decodes the stored image bytes, scales the picture to width x height and returns it as PNG
     * bytes. Returns null when there is no image or the bytes are not an image.
     */
    public static byte[] decodeCoverImage(byte[] imageData, int width, int height) {
        if (imageData == null) {
            return null;
        }
        Bitmap cover = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (cover == null) {
            return null;
        }
        // The filter flag smooths the scaling, and the aspect ratio is not kept: a 600x900 cover
        // asked for at 100x100 comes out square.
        Bitmap thumbnail = Bitmap.createScaledBitmap(cover, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
