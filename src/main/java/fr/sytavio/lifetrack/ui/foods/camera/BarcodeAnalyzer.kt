/*
 * Connects CameraX frame analysis to ML Kit barcode scanning. Each frame is closed on one of two
 * paths: right away when it carries no image, or after the asynchronous scan finishes.
 */
package fr.sytavio.lifetrack.ui.foods.camera

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage

/** Runs ML Kit barcode recognition on camera frames; emits the first non-blank raw decoded value. */
internal class BarcodeAnalyzer(
    private val scanner: BarcodeScanner,
    private val onBarcode: (String) -> Unit,
) : ImageAnalysis.Analyzer {

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(proxy: ImageProxy) {
        val mediaImage = proxy.image
        if (mediaImage == null) {
            // The frame must still be closed so that CameraX can keep delivering new frames to
            // this analyzer.
            proxy.close()
            return
        }
        val inputImage = InputImage.fromMediaImage(mediaImage, proxy.imageInfo.rotationDegrees)
        // The complete listener runs after both success and failure, so the frame stays open until
        // the scanner has finished with its image.
        scanner.process(inputImage)
            .addOnSuccessListener { barcodes ->
                barcodes.mapNotNull { it.rawValue }
                    .firstOrNull { it.isNotBlank() }
                    ?.let(onBarcode)
            }
            .addOnCompleteListener { proxy.close() }
    }
}
