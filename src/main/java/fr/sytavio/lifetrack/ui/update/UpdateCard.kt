/*
 * Renders the update settings card from an UpdateUiState. Every value shown comes from its update
 * snapshot, and every tap or toggle goes straight to the matching UpdateActions callback, so the
 * card keeps no state of its own. The snapshot's phase drives the check button, its last check
 * result drives an animated verdict line, and its automaticChecks flag drives the switch. Because
 * of this, the card redraws only when the caller passes a new state after acting on a callback.
 */
package fr.sytavio.lifetrack.ui.update

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.update.UpdateCheck
import fr.sytavio.lifetrack.update.UpdatePhase
import fr.sytavio.lifetrack.update.UpdateSnapshot

/**
 * Settings card for app updates: installed version, last check, a manual check button,
 * the downloads page link and the automatic-checks toggle.
 */
@Composable
fun UpdateCard(
    state: UpdateUiState,
    actions: UpdateActions,
    modifier: Modifier = Modifier,
) {
    // Read once so every part of the card below draws from the same snapshot.
    val update = state.update
    SectionCard(titleRes = R.string.update_settings_title, modifier = modifier, icon = R.drawable.ic_sync) {
        Explanation(R.string.update_settings_intro)
        Text(
            text = stringResource(R.string.update_current_version, update.installedVersion, update.installedVersionCode),
            style = MaterialTheme.typography.bodyMedium,
        )
        // A null result means no check time is known, so the line falls back to the never-checked
        // text instead of formatting a time.
        val checkedAt = UpdateText.checkedAt(update.lastCheckAt)
        Text(
            text = if (checkedAt == null) stringResource(R.string.update_last_check_never) else stringResource(R.string.update_last_check, checkedAt),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Before the first check there is no result, so no verdict row is composed and the card
        // shows only the last-check line above.
        if (update.lastCheckResult != null) {
            CheckVerdict(update)
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Disabled during the Checking phase, so the card cannot start a second check while
            // one is running. It enables again only when the caller moves the phase on.
            OutlinedButton(
                onClick = actions.onCheckNow,
                enabled = update.phase !is UpdatePhase.Checking,
            ) {
                // The same phase test picks the label. While checking, a small spinner and the
                // checking text replace the plain check-now text inside the same button.
                if (update.phase is UpdatePhase.Checking) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.update_checking))
                } else {
                    Text(stringResource(R.string.update_check_now))
                }
            }
        }

        // Downloads page.
        Text(
            text = stringResource(R.string.update_downloads_page_help),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(onClick = actions.onOpenDownloadsPage) {
                Text(stringResource(R.string.update_install_open_page))
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column all the width the switch leaves. Long help text then
            // wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
                Text(stringResource(R.string.update_automatic), style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = stringResource(R.string.update_automatic_help),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.width(LifeTrackSpacing.small))
            // Controlled switch: its position comes only from the snapshot. A tap calls
            // onAutomaticChecksChange, and the switch moves only once the caller passes back an
            // updated state.
            Switch(
                checked = update.automaticChecks,
                onCheckedChange = actions.onAutomaticChecksChange,
            )
        }
    }
}

/**
 * Turns the snapshot's last check result into one line of small text. Available fills in the
 * release version, and Failed passes its failure through UpdateText.failureLabel to get a string
 * resource.
 */
@Composable
private fun CheckVerdict(snapshot: UpdateSnapshot) {
    // Animated on each NEW check: keyed on the completed-checks count, the verdict cross-fades
    // even when the result is unchanged ("still up to date").
    AnimatedContent(
        targetState = snapshot.completedChecks to snapshot.lastCheckResult,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "updateCheckVerdict",
    ) { (_, result) ->
        Text(
            text = when (result) {
                is UpdateCheck.Available -> stringResource(R.string.update_check_available, result.release.version)
                // Matched by equality rather than by type, since UpToDate is used as a single
                // value.
                UpdateCheck.UpToDate -> stringResource(R.string.update_up_to_date)
                is UpdateCheck.Failed -> stringResource(UpdateText.failureLabel(result.failure))
                // A check skipped by the throttle has no verdict of its own: the last check line
                // above already says when the last real check ran. The caller composes this only
                // when lastCheckResult is non-null, but the pair keeps the nullable type, so the
                // when must still cover null; both show an empty line.
                UpdateCheck.Skipped, null -> ""
            },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
