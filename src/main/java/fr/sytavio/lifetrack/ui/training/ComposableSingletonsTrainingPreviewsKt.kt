/*
 * Holds a preview that draws the plan editor with sample locked-week data over the whole available
 * area.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsTrainingPreviewsKt {
    /**
     * The background color is read from MaterialTheme, so it follows whichever theme wraps the
     * preview.
     */
    val planEditorLockedWeekPreview: @Composable () -> Unit = {
        TrainingPlanEditorScreen(
            TrainingPreviewData.lockedWeek(),
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
        )
    }
}
