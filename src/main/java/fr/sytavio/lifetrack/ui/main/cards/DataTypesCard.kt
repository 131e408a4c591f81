/*
 * Renders the data-types section from a MainUiState snapshot and sends toggle and button taps back
 * through MainActions; the card keeps no state of its own. DataTypesCard walks the rows in order,
 * adding a group header when the category changes and a divider between rows of the same category.
 * Each row is drawn by DataTypeSwitchRow: label, optional sensitive badge, description, a state
 * line and a discard line, beside a switch. StateLine and DiscardLine each decide on their own
 * whether to draw anything.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.DataTypeRow
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.text.descriptionRes
import fr.sytavio.lifetrack.ui.text.groupRes
import fr.sytavio.lifetrack.ui.text.labelRes

/**
 * Data types card: per-type consent toggles grouped by category, with sensitive types flagged,
 * a status line per row, and a button that opens Health Connect for revoking access. The toggles
 * are only enabled while Health Connect is available.
 */
@Composable
fun DataTypesCard(state: MainUiState, actions: MainActions, modifier: Modifier = Modifier) {
    // Only AVAILABLE counts as ready, so any other availability disables every switch below.
    val hcReady = state.healthConnect == HealthConnectAvailability.AVAILABLE
    SectionCard(
        titleRes = R.string.data_types_title,
        modifier = modifier,
        trailing = {
            Text(
                text = stringResource(R.string.data_types_count, state.enabledDataTypeCount, state.dataTypes.size),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    ) {
        Explanation(R.string.data_types_consent_intro)
        Explanation(R.string.data_types_sensitive_intro)
        // Holds the previous row's group resource, so headers come from changes between
        // consecutive rows. Rows must arrive ordered by group, because a category split across
        // non-adjacent rows gets a second header.
        var lastGroup: Int? = null
        state.dataTypes.forEach { row ->
            val group = row.type.groupRes()
            if (lastGroup == null || group != lastGroup) {
                GroupHeader(group, isFirst = lastGroup == null)
                lastGroup = group
            } else {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
            // The switch passes the target value, so tapping an unchecked row calls
            // onEnableDataType and tapping a checked row calls onDisableDataType. The switch only
            // flips once new state comes back in, since checked is read from the row.
            DataTypeSwitchRow(
                row = row,
                hcReady = hcReady,
                onCheckedChange = { willEnable ->
                    if (willEnable) actions.onEnableDataType(row.type) else actions.onDisableDataType(row.type)
                }
            )
        }
        Explanation(R.string.data_types_revoke_hint)
        // onOpenHealthConnect is wired directly as the click handler, so this button is not gated
        // by hcReady.
        TextButton(onClick = actions.onOpenHealthConnect) { Text(stringResource(R.string.permissions_open_health_connect)) }
    }
}

@Composable
private fun GroupHeader(titleRes: Int, isFirst: Boolean) {
    if (!isFirst) Spacer(Modifier.width(0.dp))
    Text(
        text = stringResource(titleRes),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = if (isFirst) 0.dp else 8.dp)
    )
}

@Composable
private fun DataTypeSwitchRow(row: DataTypeRow, hcReady: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The toggle reflects consent; the permission state is shown by StateLine below.
    val checked = row.consented
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the text column all the width left after the 12dp spacer and the
        // switch, so long descriptions wrap beside the switch.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(stringResource(row.type.labelRes()), style = MaterialTheme.typography.bodyLarge)
                if (row.sensitive) SensitiveBadge()
            }
            Text(
                text = stringResource(row.type.descriptionRes()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            StateLine(row)
            DiscardLine(row)
        }
        Spacer(Modifier.width(12.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = hcReady)
    }
}

/**
 * The row's one-line state. Only a row awaiting permission gets the error tint; a consented,
 * granted and synced type with no missing optional permissions shows nothing.
 */
@Composable
private fun StateLine(row: DataTypeRow) {
    // Branches are checked in priority order and only the first match shows. For example, a
    // consented row that is neither granted nor ever synced reports awaiting, not never-synced.
    // The else branch returns before any Text is emitted.
    val res = when {
        !row.consented -> R.string.data_types_state_off
        !row.granted -> R.string.data_types_state_awaiting
        row.neverSynced -> R.string.data_types_state_never
        row.missingOptional.isNotEmpty() -> R.string.data_types_degraded
        else -> return
    }
    Text(
        text = stringResource(res),
        style = MaterialTheme.typography.labelSmall,
        color = if (row.awaitingPermission) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
}

/**
 * Shows the first discard note of the row, with its count and reason. Rendered only when
 * something was discarded, so the normal case stays quiet.
 */
@Composable
private fun DiscardLine(row: DataTypeRow) {
    // firstOrNull yields null for an empty list, which exits before anything is drawn. Notes after
    // the first are never shown.
    val note = row.discarded.firstOrNull() ?: return
    Text(
        text = stringResource(
            R.string.data_types_discarded,
            note.count,
            stringResource(note.reason.labelRes())
        ),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.error
    )
}

@Composable
private fun SensitiveBadge() {
    // The background is applied before the padding, so the padding sits inside the rounded
    // tertiary fill.
    Text(
        text = stringResource(R.string.data_types_sensitive_badge),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.tertiaryContainer, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
