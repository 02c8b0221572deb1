// Stand-in for QRGEncoder of QRGenerator (androidmads.library.qrgenearator), which the registry
// doesn't serve. getBitmap() draws a real QR code of the text with ZXing core: a square of
// dimension x dimension pixels, colorBlack for dark modules and colorWhite for light ones.
package androidmads.library.qrgenearator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class QRGEncoder(
    private val data: String?,
    @Suppress("UNUSED_PARAMETER") bundle: Bundle?,
    @Suppress("UNUSED_PARAMETER") type: String,
    private val dimension: Int
) {
    var colorBlack: Int = Color.BLACK
    var colorWhite: Int = Color.WHITE

    /** Throws ZXing's exceptions, e.g. for empty text. */
    fun getBitmap(): Bitmap {
        val matrix = QRCodeWriter().encode(
            data ?: "",
            BarcodeFormat.QR_CODE,
            dimension,
            dimension,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
        )
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) colorBlack else colorWhite
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
