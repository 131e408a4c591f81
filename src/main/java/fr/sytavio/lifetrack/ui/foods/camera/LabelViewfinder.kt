package fr.sytavio.lifetrack.ui.foods.camera

import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

/**
 * The camera preview of the nutrition-label capture. Each time [reading] turns true it takes one
 * photo into [NutritionLabelPhotos] and reads its text on the device: the text and the photo path
 * go to [onTextRecognised], a failed photo or reading to [onCaptureFailed].
 */
@Composable
internal fun LabelViewfinder(
    reading: Boolean,
    onTextRecognised: (String, String?) -> Unit,
    onCaptureFailed: () -> Unit,
    modifier: Modifier = Modifier,
    torchOn: Boolean = false,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // The capture callbacks land after the photo is written; these keep them on the latest lambdas.
    val currentOnTextRecognised by rememberUpdatedState(onTextRecognised)
    val currentOnCaptureFailed by rememberUpdatedState(onCaptureFailed)
    val cameraController = remember(context) {
        LifecycleCameraController(context).apply {
            setEnabledUseCases(CameraController.IMAGE_CAPTURE)
        }
    }

    DisposableEffect(cameraController, owner) {
        cameraController.bindToLifecycle(owner)
        onDispose { cameraController.unbind() }
    }

    LaunchedEffect(torchOn) {
        // Any exception from the torch request is swallowed, so a toggle cannot crash this effect.
        runCatching { cameraController.enableTorch(torchOn) }
    }

    LaunchedEffect(reading) {
        if (!reading) return@LaunchedEffect
        val photo = NutritionLabelPhotos.create(context)
        cameraController.takePicture(
            ImageCapture.OutputFileOptions.Builder(photo).build(),
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    val image = runCatching { InputImage.fromFilePath(context, Uri.fromFile(photo)) }
                        .getOrElse {
                            currentOnCaptureFailed()
                            return
                        }
                    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                    recognizer.process(image)
                        .addOnSuccessListener { text -> currentOnTextRecognised(text.text, photo.path) }
                        .addOnFailureListener { currentOnCaptureFailed() }
                        .addOnCompleteListener { recognizer.close() }
                }

                override fun onError(exception: ImageCaptureException) {
                    currentOnCaptureFailed()
                }
            },
        )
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
