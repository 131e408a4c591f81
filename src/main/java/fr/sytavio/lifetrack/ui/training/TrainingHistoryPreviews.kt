/*
 * Shows the training history screen in three preview states: filled sample data, empty sample
 * data, and an unavailable state with loading switched off. Each preview goes through one helper
 * that wraps the screen in the app theme at full size on the theme background colour.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview
@Composable
private fun ActivityFilledPreview() { Preview(HistoryPreviewData.filled()) }

@Preview
@Composable
private fun ActivityEmptyPreview() { Preview(HistoryPreviewData.empty()) }

@Preview
@Composable
private fun ActivityUnavailablePreview() { Preview(TrainingHistoryUiState(loading = false, unavailable = true)) }

@Composable
private fun Preview(state: TrainingHistoryUiState) {
    LifeTrackTheme { TrainingHistoryScreen(state, Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) }
}
