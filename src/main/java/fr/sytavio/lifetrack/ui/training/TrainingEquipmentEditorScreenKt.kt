package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentLoadPreview
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

@Composable
private fun LoadsPanel(state: EquipmentEditorUiState) {
    // Copied to locals so that isNullOrEmpty can smart-cast them to non-null inside the branches
    // below.
    val serverLoads = state.serverLoads
    val serverLevels = state.serverLevels
    val serverSpeeds = state.serverSpeeds
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            horizontalAlignment = Alignment.Start,
        ) {
            // Server-provided values take precedence over the local preview.
            when {
                // Only the first non-empty server list is shown, checked in the order loads,
                // levels, speeds. An empty list counts the same as null and falls through to the
                // next check.
                !serverLoads.isNullOrEmpty() -> {
                    Title(R.string.training_equipment_server_loads)
                    Text(
                        text = loadsLine(serverLoads),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                !serverLevels.isNullOrEmpty() -> {
                    Title(R.string.training_equipment_server_levels)
                    Text(
                        text = serverLevels.joinToString(", "),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                !serverSpeeds.isNullOrEmpty() -> {
                    Title(R.string.training_equipment_server_speeds)
                    Text(
                        text = speedsLine(serverSpeeds),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> {
                    Title(R.string.training_equipment_preview)
                    when (val preview = state.preview) {
                        is EquipmentLoadPreview.Loads -> Text(
                            text = loadsLine(preview.values),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        is EquipmentLoadPreview.Levels -> Text(
                            text = preview.values.joinToString(", "),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        is EquipmentLoadPreview.Speeds -> Text(
                            text = speedsLine(preview.values),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // States without values show an explanation in place of a list.
                        EquipmentLoadPreview.None -> Explanation(R.string.training_equipment_preview_none)
                        EquipmentLoadPreview.Incomplete -> Explanation(R.string.training_equipment_preview_incomplete)
                        EquipmentLoadPreview.Descending -> Explanation(R.string.training_equipment_preview_descending)
                        EquipmentLoadPreview.TooMany -> Explanation(R.string.training_equipment_preview_too_many)
                    }
                    // This help text appears under every preview outcome, including None and the
                    // error states, but never when server values are shown.
                    Explanation(R.string.training_equipment_preview_help)
                }
            }
        }
    }
}

@Composable
private fun Title(labelRes: Int) {
    Text(
        text = stringResource(labelRes),
        style = MaterialTheme.typography.titleSmall,
    )
}

// Shows at most 24 values; the remainder is summarised as a count.
@Composable
private fun loadsLine(values: List<Double>): String {
    var line = values.take(24).joinToString(" · ") { formatLoadKg(it) }
    // This is negative or zero when there are 24 values or fewer, so no suffix is added. For
    // example, 30 values show 24 loads followed by the "more" text with 6.
    val more = values.size - 24
    if (more > 0) {
        line = line + " · " + stringResource(R.string.training_equipment_preview_more, more)
    }
    return line
}

// Shows at most 24 values; the remainder is summarised as a count.
@Composable
private fun speedsLine(values: List<Double>): String {
    // The 24-value cap matches loadsLine. If you change one, change the other to keep them
    // consistent.
    var line = values.take(24).joinToString(" · ") { formatSpeed(it) }
    val more = values.size - 24
    if (more > 0) {
        line = line + " · " + stringResource(R.string.training_equipment_preview_more, more)
    }
    return line
}
