/*
 * Renders the app-wide update strip from an UpdateUiState and sends its button taps to callbacks
 * in UpdateActions. UpdateBanner picks the surface colours and dispatches on the current
 * UpdatePhase to one private composable per phase. Each of these only reads the state or phase it
 * is given, so the banner redraws purely from whatever state the caller passes next. Available and
 * Ready need state.update.release and draw nothing when it is null, while Downloading and
 * Verifying take the release from the phase itself. All text comes from string resources, with
 * sizes, dates and failure labels formatted through UpdateText.
 */
package fr.sytavio.lifetrack.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LocalSemanticColors
import fr.sytavio.lifetrack.update.UpdatePhase

/**
 * The global update notice — a slim, stateful strip showing the current update phase with its
 * matching actions. Renders nothing when [state.showBanner] is `false`.
 *
 * Colours the surface off the theme's positive semantic container, except when `phase` is
 * [UpdatePhase.Failed], which switches to the theme's error container.
 */
@Composable
fun UpdateBanner(
    state: UpdateUiState,
    actions: UpdateActions,
    modifier: Modifier = Modifier,
) {
    // Returning before any layout means a hidden banner takes no space at all, rather than leaving
    // an empty coloured strip.
    if (!state.showBanner) return

    val phase = state.update.phase
    val semantic = LocalSemanticColors.current
    // One flag drives both colours, so the container and content colours always come from the same
    // pair and text stays readable on the error background.
    val failed = phase is UpdatePhase.Failed
    val containerColor = if (failed) MaterialTheme.colorScheme.errorContainer else semantic.positiveContainer
    val contentColor = if (failed) MaterialTheme.colorScheme.onErrorContainer else semantic.onPositiveContainer

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(0.dp),
        color = containerColor,
        contentColor = contentColor,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = LifeTrackSpacing.gutter, vertical = LifeTrackSpacing.small),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            // Any phase not listed here still draws the padded, coloured surface, but with nothing
            // inside it.
            when (phase) {
                is UpdatePhase.Available -> Available(state, actions)
                is UpdatePhase.Downloading -> Downloading(phase)
                is UpdatePhase.Verifying -> Verifying(phase)
                is UpdatePhase.Ready -> Ready(state, actions)
                is UpdatePhase.Failed -> Failed(phase, actions)
                else -> Unit
            }
        }
    }
}

@Composable
private fun Available(state: UpdateUiState, actions: UpdateActions) {
    // Without a release there is nothing to title, so this returns early and the strip shows no
    // text or actions, not even a dismiss button.
    val release = state.update.release ?: return
    Text(
        text = stringResource(R.string.update_banner_title, release.version),
        style = MaterialTheme.typography.titleSmall,
    )
    val size = UpdateText.fileSize(release.sizeBytes)
    val built = UpdateText.buildDate(release.builtAt)
    // An empty formatted size counts as unknown. A known size and build date use the combined
    // details string, a size alone uses the size-only string, and a date alone is shown as
    // formatted. When neither is known, the detail line is left out.
    val detail = when {
        size.isNotEmpty() && built != null -> stringResource(R.string.update_banner_details, size, built)
        size.isNotEmpty() -> stringResource(R.string.update_banner_details_size, size)
        built != null -> built
        else -> null
    }
    detail?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Button(onClick = actions.onDownload) {
            Text(stringResource(R.string.update_banner_download))
        }
        TextButton(onClick = actions.onDismiss) {
            Text(stringResource(R.string.update_banner_dismiss))
        }
    }
}

@Composable
private fun Downloading(phase: UpdatePhase.Downloading) {
    Text(
        text = stringResource(R.string.update_downloading, phase.release.version),
        style = MaterialTheme.typography.titleSmall,
    )
    val fraction = phase.fraction
    // A null fraction means progress is unknown, so the indeterminate bar is shown and the byte
    // counts are omitted.
    if (fraction == null) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    } else {
        LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
        // Falls back to the release's advertised size when the download has not reported a
        // positive total. For example, totalBytes 0 with sizeBytes 12,000,000 shows the downloaded
        // amount against the release size.
        val totalBytes = if (phase.totalBytes > 0) phase.totalBytes else phase.release.sizeBytes
        Text(
            text = stringResource(
                R.string.update_downloading_progress,
                UpdateText.fileSize(phase.downloadedBytes),
                UpdateText.fileSize(totalBytes),
            ),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Text(
        text = stringResource(R.string.update_downloading_background),
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun Verifying(phase: UpdatePhase.Verifying) {
    // Reuses the downloading title, so the header stays the same while the file is being verified.
    // Only the indeterminate bar and the verifying line differ.
    Text(
        text = stringResource(R.string.update_downloading, phase.release.version),
        style = MaterialTheme.typography.titleSmall,
    )
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    Text(stringResource(R.string.update_verifying), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun Ready(state: UpdateUiState, actions: UpdateActions) {
    val release = state.update.release ?: return
    Text(
        text = stringResource(R.string.update_ready_title, release.version),
        style = MaterialTheme.typography.titleSmall,
    )
    Text(stringResource(R.string.update_ready_body), style = MaterialTheme.typography.bodySmall)
    // Explain why the install can't go ahead directly, then offer the matching action below.
    if (state.unknownSourcesRequired) {
        Text(
            text = stringResource(R.string.update_install_unknown_sources),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    if (state.installerMissing) {
        Text(stringResource(R.string.update_install_no_installer), style = MaterialTheme.typography.bodySmall)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When both flags are set, both explanations above are shown, but the installer-missing
        // actions win because that branch is tested first. The plain install button appears only
        // when neither flag is set.
        when {
            // In this branch the secondary button opens the downloads page instead of dismissing,
            // so no dismiss action is offered here.
            state.installerMissing -> {
                Button(onClick = actions.onOpenDownloadedFile) {
                    Text(stringResource(R.string.update_install_open_file))
                }
                TextButton(onClick = actions.onOpenDownloadsPage) {
                    Text(stringResource(R.string.update_install_open_page))
                }
            }
            state.unknownSourcesRequired -> {
                Button(onClick = actions.onOpenUnknownSourcesSettings) {
                    Text(stringResource(R.string.update_install_open_settings))
                }
                TextButton(onClick = actions.onDismiss) {
                    Text(stringResource(R.string.update_banner_dismiss))
                }
            }
            else -> {
                Button(onClick = actions.onInstall) {
                    Text(stringResource(R.string.update_banner_install))
                }
                TextButton(onClick = actions.onDismiss) {
                    Text(stringResource(R.string.update_banner_dismiss))
                }
            }
        }
    }
}

@Composable
private fun Failed(phase: UpdatePhase.Failed, actions: UpdateActions) {
    // failureLabel turns the failure into a string resource id, which stringResource then resolves
    // to the shown message.
    Text(
        text = stringResource(UpdateText.failureLabel(phase.failure)),
        style = MaterialTheme.typography.bodyMedium,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Retry is offered only for failures marked retryable. Dismiss is always present, so a
        // failed banner can always be closed.
        if (phase.failure.isRetryable) {
            Button(onClick = actions.onRetry) {
                Text(stringResource(R.string.update_banner_retry))
            }
        }
        TextButton(onClick = actions.onDismiss) {
            Text(stringResource(R.string.update_banner_dismiss))
        }
    }
}
