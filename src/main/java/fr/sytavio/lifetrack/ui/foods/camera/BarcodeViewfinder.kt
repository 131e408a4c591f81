/*
 * Shows a camera preview that scans frames for retail barcodes and passes each accepted code value
 * to onBarcode. A LifecycleCameraController runs image analysis, and the analyzer works on its own
 * single-thread executor with an ML Kit scanner. Each decoded value is checked against the current
 * enabled flag and BarcodeDebouncer before the callback fires. The analyzer is bound in a
 * DisposableEffect, which unbinds the camera and releases the scanner and executor on dispose.
 */
package fr.sytavio.lifetrack.ui.foods.camera

import android.content.Context
import androidx.camera.core.ImageAnalysis
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.Executors

@Composable
internal fun BarcodeViewfinder(
    onBarcode: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    torchOn: Boolean = false,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // The analyzer lambda outlives recompositions, so it reads these updated states to see the
    // latest callback and flag without rebinding the camera.
    val currentOnBarcode by rememberUpdatedState(onBarcode)
    val currentEnabled by rememberUpdatedState(enabled)
    val debouncer = remember { BarcodeDebouncer() }
    val cameraController = remember(context) {
        LifecycleCameraController(context).apply {
            setEnabledUseCases(CameraController.IMAGE_ANALYSIS)
            // Frames that arrive while one is still being analyzed are dropped, and only the
            // newest is kept.
            setImageAnalysisBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        }
    }
    // These are keyed like the DisposableEffect because onDispose closes them, so a rebind gets a
    // fresh executor and scanner.
    val analysisExecutor = remember(cameraController, owner) { Executors.newSingleThreadExecutor() }
    val scanner = remember(cameraController, owner) { BarcodeScanning.getClient(retailBarcodeOptions()) }

    DisposableEffect(cameraController, owner) {
        cameraController.setImageAnalysisAnalyzer(
            analysisExecutor,
            BarcodeAnalyzer(scanner) { codeValue ->
                if (currentEnabled && debouncer.accept(codeValue, System.currentTimeMillis())) {
                    currentOnBarcode(codeValue)
                }
            },
        )
        cameraController.bindToLifecycle(owner)
        onDispose {
            cameraController.clearImageAnalysisAnalyzer()
            cameraController.unbind()
            scanner.close()
            analysisExecutor.shutdown()
        }
    }

    LaunchedEffect(enabled) {
        // Called each time enabled becomes true, including the first composition when it starts
        // true.
        if (enabled) debouncer.renew(System.currentTimeMillis())
    }

    LaunchedEffect(torchOn) {
        // Any exception from enableTorch is discarded.
        runCatching { cameraController.enableTorch(torchOn) }
    }

    AndroidView(
        factory = { viewContext ->
            PreviewView(viewContext).apply {
                controller = cameraController
                scaleType = PreviewView.ScaleType.FILL_CENTER
            }
        },
        modifier = modifier,
    )
}

internal fun retailBarcodeOptions(): BarcodeScannerOptions =
    BarcodeScannerOptions.Builder()
        .setBarcodeFormats(
            Barcode.FORMAT_EAN_13,
            Barcode.FORMAT_EAN_8,
            Barcode.FORMAT_UPC_A,
            Barcode.FORMAT_UPC_E,
        )
        .build()
