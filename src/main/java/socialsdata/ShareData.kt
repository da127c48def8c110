package socialsdata

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * type 0 text, 1 image, 2 web page; image and thumb are image file paths.
 */
data class ShareData(
    val type: Int,
    val title: String?,
    val description: String?,
    val text: String?,
    val url: String?,
    val image: String?,
    val thumb: String?
) {
    fun image(): Bitmap? = image?.let { BitmapFactory.decodeFile(it) }

    /**
     * The thumb, or else the image, scaled to fit THUMB_SIZE pixels.
     */
    fun thumbnail(): Bitmap? {
        val bitmap = (thumb ?: image)?.let { BitmapFactory.decodeFile(it) } ?: return null
        val scale = minOf(1f, THUMB_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        return Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true
        )
    }

    companion object {
        const val THUMB_SIZE = 150
    }
}
