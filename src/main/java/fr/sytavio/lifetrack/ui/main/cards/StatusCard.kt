/*
 * Renders the sync status card from one MainUiState snapshot and sends its switch and button taps
 * to MainActions callbacks. StatusCard reads the last success time, pending count, schedule flag
 * and last outcome from state.sync and lays them out as labelled rows. It hands the result of the
 * last attempt to LastOutcomeBlock, which picks between a short explanation and ErrorBanner. Live
 * progress goes to SyncingBlock, shown only while isSyncing is true. Nothing is kept here: every
 * value is recomputed from the state passed in on each recomposition.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.LabelledValue
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.text.frenchInterval
import fr.sytavio.lifetrack.ui.text.frenchLabel
import fr.sytavio.lifetrack.ui.text.labelRes
import fr.sytavio.lifetrack.ui.text.remedyRes
import fr.sytavio.lifetrack.ui.text.RelativeTimeFormatter

/**
 * État de la synchronisation : dernière synchro réussie, éléments en attente, planification
 * automatique, avancement en direct, issue de la dernière tentative et actions (incrémentale,
 * historique complet). Un message s'affiche quand la synchro n'est pas possible.
 */
@Composable
internal fun StatusCard(
    state: MainUiState,
    actions: MainActions,
    modifier: Modifier = Modifier,
) {
    SectionCard(
        titleRes = R.string.status_title,
        modifier = modifier,
        icon = R.drawable.ic_sync,
        MaterialTheme.colorScheme.primary,
    ) {
        LabelledValue(
            R.string.status_last_success,
            state.sync.lastSuccessAt?.let {
                // The relative label is measured against state.now, not the device clock, so it
                // only moves when the state supplies a new now.
                RelativeTimeFormatter.describe(it, state.now).frenchLabel()
            } ?: stringResource(R.string.status_never),
            valueColor = if (state.sync.lastSuccessAt == null) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
        LabelledValue(
            R.string.status_pending,
            if (state.sync.pendingRecords == 0) {
                stringResource(R.string.status_pending_none)
            } else {
                pluralStringResource(
                    R.plurals.status_pending_count,
                    state.sync.pendingRecords,
                    state.sync.pendingRecords,
                )
            },
        )
        // Background sync is switched off and on here; the saved interval is kept.
        Row(verticalAlignment = Alignment.CenterVertically) {
            LabelledValue(
                R.string.status_automatic,
                if (state.sync.periodicSyncScheduled) {
                    stringResource(
                        R.string.status_automatic_on,
                        // Planification en cours : on prend l'enregistrée, pas le brouillon.
                        frenchInterval(state.savedConfiguration?.syncIntervalMinutes ?: state.form.intervalMinutes),
                    )
                } else {
                    stringResource(R.string.status_automatic_off)
                },
                modifier = Modifier.weight(1f),
                valueColor = if (state.sync.periodicSyncScheduled) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            // The checked value comes from state, so the switch flips only after the state reports
            // the new schedule; it is disabled until sync is configured and while any busy
            // operation is set.
            Switch(
                checked = state.sync.periodicSyncScheduled,
                onCheckedChange = actions.onSchedulingChange,
                enabled = state.sync.configured && state.busy == null,
            )
        }

        LastOutcomeBlock(state)

        if (state.isSyncing) {
            SyncingBlock(state)
        }

        // Actions de synchronisation : incrémentale et historique complet.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both sync buttons share the canSyncNow gate; the incremental one also swaps its
            // label for a small spinner while a sync runs.
            Button(
                onClick = { actions.onSyncNow(SyncMode.INCREMENTAL) },
                enabled = state.canSyncNow,
                modifier = Modifier.weight(1f),
            ) {
                if (state.isSyncing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.status_syncing))
                } else {
                    Text(stringResource(R.string.status_sync_now))
                }
            }
            // Full history goes through the same onSyncNow callback and differs only by the
            // SyncMode passed.
            TextButton(
                onClick = { actions.onSyncNow(SyncMode.FULL_HISTORY) },
                enabled = state.canSyncNow,
            ) {
                Text(stringResource(R.string.status_full_resync))
            }
        }

        // The blocked message is skipped during a running sync, since the disabled buttons are
        // already explained by the spinner.
        if (!state.canSyncNow && !state.isSyncing) {
            Explanation(stringResource(R.string.status_sync_blocked))
        }
    }
}

@Composable
private fun SyncingBlock(state: MainUiState) {
    val progress = state.sync.progress
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            stringResource(state.sync.phase.labelRes()),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        // An unknown or non-positive total gives an indeterminate bar, which also keeps the
        // fraction below from dividing by zero.
        if (progress == null || progress.total <= 0) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().height(6.dp))
        } else {
            // The fraction is current over total; 30 of 120 gives 0.25. The lambda form lets the
            // indicator read the value when it draws.
            LinearProgressIndicator(
                progress = { progress.current.toFloat() / progress.total },
                modifier = Modifier.fillMaxWidth().height(6.dp),
            )
            // The counted text is shown only when a real total exists, alongside the determinate
            // bar.
            Text(
                stringResource(R.string.status_progress, progress.current, progress.total),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Issue de la dernière tentative : réussite courte, banderole d'échec lisible. */
@Composable
private fun LastOutcomeBlock(state: MainUiState) {
    when (val outcome = state.sync.lastOutcome) {
        // No attempt recorded yet, so the block draws nothing.
        null -> Unit

        is SyncOutcome.Success -> {
            // When nothing was sent, only the nothing-new line is shown and the rejected count is
            // not checked at all.
            if (outcome.sent == 0) {
                Explanation(R.string.status_nothing_new)
            } else {
                // The count string takes, in order, sent, inserted, updated and duplicates; the
                // rejected count is shown apart from it.
                Explanation(
                    stringResource(
                        R.string.status_last_success_counts,
                        outcome.sent,
                        outcome.inserted,
                        outcome.updated,
                        outcome.duplicates,
                    ),
                )
                // Rejections show as an error banner with a plural title only when at least one
                // record was refused; the banner has no detail line.
                if (outcome.rejected > 0) {
                    ErrorBanner(
                        title = pluralStringResource(
                            R.plurals.status_rejected,
                            outcome.rejected,
                            outcome.rejected,
                        ),
                        detail = null,
                    )
                }
            }
        }

        is SyncOutcome.Failure -> {
            ErrorBanner(
                title = stringResource(outcome.failure.labelRes()),
                detail = outcome.serverMessage
                    ?: outcome.failure.remedyRes()?.let { stringResource(it) },
            )
        }
    }
}

/** Banderole d'échec : titre et détail facultatif. */
@Composable
private fun ErrorBanner(title: String, detail: String?) {
    // The error container colours make the banner stand out from the card; contentColor sets the
    // tint of the icon and text inside.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        // Top alignment keeps the icon next to the title when the detail text wraps onto several
        // lines.
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            Icon(
                painterResource(R.drawable.ic_info),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(10.dp))
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, style = MaterialTheme.typography.bodyMedium)
                // A null detail drops the second line entirely rather than leaving an empty text.
                if (detail != null) {
                    Text(detail, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
