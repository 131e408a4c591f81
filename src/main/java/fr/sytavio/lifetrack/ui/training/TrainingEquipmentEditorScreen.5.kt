package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

// Draws the level fields: a draft text field, an add button,
// and the list of levels with move and remove controls.
@Composable
private fun LevelFields(
    state: EquipmentEditorUiState,
    onLevelDraftChange: (String) -> Unit,
    onLevelAdded: () -> Unit,
    onLevelRemoved: (String) -> Unit,
    onLevelMoved: (Int, Int) -> Unit,
) {
    OutlinedTextField(
        value = state.levelDraft,
        onValueChange = onLevelDraftChange,
        label = { Text(stringResource(R.string.training_equipment_level_add)) },
        placeholder = { Text(stringResource(R.string.training_equipment_level_placeholder)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
    )
    // Enabled only for a draft with non-whitespace text. The field sets no keyboard action, so
    // this button is the only way to add a level here.
    OutlinedButton(
        onClick = onLevelAdded,
        enabled = state.levelDraft.isNotBlank(),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(stringResource(R.string.training_equipment_level_add))
    }
    if (state.levels.isEmpty()) {
        Explanation(R.string.training_equipment_levels_empty)
    } else {
        // Each row calls onLevelMoved with its current index and a step of -1 or +1, not a target
        // index.
        state.levels.forEachIndexed { index, level ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets a long level name shrink to one ellipsized line while the three
                // buttons keep their width.
                Text(
                    text = level,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Move the level one step up or down in the list.
                IconButton(onClick = { onLevelMoved(index, -1) }, enabled = index > 0) {
                    Icon(Icons.Outlined.ArrowUpward, contentDescription = null)
                }
                // Down is enabled only above the last index, so a step never leaves the list; with
                // one level both arrows stay disabled.
                IconButton(
                    onClick = { onLevelMoved(index, 1) },
                    enabled = index < state.levels.lastIndex,
                ) {
                    Icon(Icons.Outlined.ArrowDownward, contentDescription = null)
                }
                // Removal passes the level text rather than its index.
                IconButton(onClick = { onLevelRemoved(level) }) {
                    Icon(
                        Icons.Outlined.Close,
                        contentDescription = stringResource(R.string.training_equipment_level_remove),
                    )
                }
            }
        }
    }
}
