/*
 * Renders the sync-reliability cards on the main screen from MainUiState.reliability.
 * ReliabilityCard draws a warning or error banner with stalled-sync details, one action row per
 * suggested OemSettingsTarget and, for DeviceVendor.XIAOMI, manual steps. ReliabilityOkCard draws
 * a confirmation section instead. Both draw nothing when reliability is null. Every settings
 * button goes through actions.onOpenOemSetting with a target, and the private helpers only build
 * text and layout without holding state.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.BackgroundReliability
import fr.sytavio.lifetrack.sync.DeviceVendor
import fr.sytavio.lifetrack.sync.OemSettingsTarget
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.NumberedStep
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.text.explanationRes
import fr.sytavio.lifetrack.ui.text.labelRes
import fr.sytavio.lifetrack.ui.theme.LocalSemanticColors

/**
 * Surfaces banner-specific copy and calls to action when OS-level background execution restrictions
 * are likely to affect sync reliability.
 */
@Composable
fun ReliabilityCard(state: MainUiState, actions: MainActions, modifier: Modifier = Modifier) {
    // With no reliability data, the early return composes nothing, so a caller can place the card
    // without checking first.
    val reliability = state.reliability ?: return
    val semanticColors = LocalSemanticColors.current
    val shouldWarnAboutStalledSync = state.shouldWarnAboutStalledSync
    // The same stalled flag picks this palette, the title string and whether StalledExplanation
    // appears, so the three always change together.
    val containerColor =
        if (shouldWarnAboutStalledSync) {
            MaterialTheme.colorScheme.errorContainer
        } else {
            semanticColors.warningContainer
        }
    val onContainerColor =
        if (shouldWarnAboutStalledSync) {
            MaterialTheme.colorScheme.onErrorContainer
        } else {
            semanticColors.onWarningContainer
        }

    // The contentColor set here reaches the Icon and the Texts that set no colour, while
    // Explanation is passed onContainerColor directly.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = containerColor,
        contentColor = onContainerColor,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.ic_warning),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text =
                        stringResource(
                            if (shouldWarnAboutStalledSync) {
                                R.string.reliability_stalled_title
                            } else {
                                R.string.reliability_title
                            },
                        ),
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            if (shouldWarnAboutStalledSync) {
                StalledExplanation(reliability = reliability)
            }

            Explanation(
                text =
                    stringResource(
                        if (reliability.vendor == DeviceVendor.XIAOMI) {
                            R.string.reliability_body_xiaomi
                        } else {
                            R.string.reliability_body_generic
                        },
                    ),
                color = onContainerColor,
            )

            // Each suggested target gets its own row in list order, and its click passes that same
            // target, so an empty list shows no buttons.
            reliability.suggestedActions.forEach { target ->
                ActionRow(
                    target = target,
                    onClick = { actions.onOpenOemSetting(target) },
                )
            }

            if (reliability.vendor == DeviceVendor.XIAOMI) {
                // The divider is the content colour at 25% alpha, so it follows the error or
                // warning palette in use.
                HorizontalDivider(color = onContainerColor.copy(alpha = 0.25f))
                ManualSteps(onContainerColor)
            }
        }
    }
}

@Composable
fun ReliabilityOkCard(state: MainUiState, actions: MainActions, modifier: Modifier = Modifier) {
    val reliability = state.reliability ?: return
    val semanticColors = LocalSemanticColors.current
    SectionCard(
        titleRes = R.string.reliability_ok_title,
        modifier = modifier,
        icon = R.drawable.ic_check,
        accent = semanticColors.positive,
    ) {
        Explanation(textRes = R.string.reliability_ok_body)
        if (reliability.vendor == DeviceVendor.XIAOMI) {
            ManualSteps(MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // This button always opens BATTERY_OPTIMIZATION and does not read
        // reliability.suggestedActions.
        OutlinedButton(onClick = { actions.onOpenOemSetting(OemSettingsTarget.BATTERY_OPTIMIZATION) }) {
            Text(stringResource(R.string.reliability_review_settings))
        }
    }
}

@Composable
private fun StalledExplanation(reliability: BackgroundReliability) {
    val minutes = reliability.minutesSinceLastSuccess
    val text =
        if (minutes == null) {
            stringResource(R.string.reliability_stalled_never)
        } else {
            // Minutes become whole hours by integer division, which truncates. For example, 1500
            // minutes becomes 25 hours and 90 minutes becomes 1 hour.
            val totalHours = (minutes / 60).toInt()
            val durationText =
                if (totalHours >= 24) {
                    val days = totalHours / 24
                    // The count is passed twice: once to pick the plural form and once as the
                    // format argument.
                    pluralStringResource(R.plurals.duration_days, days, days)
                } else {
                    // Under 60 minutes, totalHours is 0, so it is raised to 1 and the text never
                    // reads zero hours.
                    val hours = totalHours.coerceAtLeast(1)
                    pluralStringResource(R.plurals.duration_hours, hours, hours)
                }
            // The format arguments are the duration text and then missedWindows, and the
            // placeholders in reliability_stalled_since must match that order.
            stringResource(
                R.string.reliability_stalled_since,
                durationText,
                reliability.missedWindows,
            )
        }
    Text(text = text, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun ActionRow(target: OemSettingsTarget, onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = stringResource(target.labelRes()),
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = stringResource(target.explanationRes()),
            style = MaterialTheme.typography.bodySmall,
        )
        // The button takes the theme's primary and onPrimary colours, not the card's container
        // colours.
        Button(
            onClick = onClick,
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
        ) {
            Text(stringResource(R.string.reliability_open_settings))
        }
    }
}

@Composable
private fun ManualSteps(color: Color) {
    // Only the intro Explanation receives the colour argument, while the title and steps use the
    // surrounding content colour.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.reliability_manual_title),
            style = MaterialTheme.typography.titleSmall,
        )
        Explanation(text = stringResource(R.string.reliability_manual_intro), color = color)
        // Step numbers are fixed literals, so adding or reordering a step means renumbering these
        // indices by hand.
        NumberedStep(index = 1, text = stringResource(R.string.reliability_manual_step_autostart))
        NumberedStep(index = 2, text = stringResource(R.string.reliability_manual_step_battery))
        NumberedStep(index = 3, text = stringResource(R.string.reliability_manual_step_recents))
        NumberedStep(index = 4, text = stringResource(R.string.reliability_manual_step_cleaner))
    }
}
