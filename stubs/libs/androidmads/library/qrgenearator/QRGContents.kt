// Stand-in for QRGContents of QRGenerator (androidmads.library.qrgenearator), which the registry
// doesn't serve: the content type SettingsActivity passes to QRGEncoder.
package androidmads.library.qrgenearator

object QRGContents {
    object Type {
        const val TEXT = "TEXT"
    }
}
