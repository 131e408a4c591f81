/*
 * Makes a new JPEG file for a label photo, first deleting every earlier photo in its cache folder.
 */
package fr.sytavio.lifetrack.ui.foods.camera

import android.content.Context
import java.io.File

internal object NutritionLabelPhotos {
    private const val DIRECTORY = "nutrition-labels"

    fun create(context: Context): File {
        val directory = File(context.cacheDir, DIRECTORY)
        directory.mkdirs()
        directory.listFiles()?.forEach { it.delete() }
        return File(directory, "label-${System.currentTimeMillis()}.jpg")
    }
}
