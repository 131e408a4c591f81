package fr.sytavio.lifetrack.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.PreviewLightDark
import fr.sytavio.lifetrack.sync.SyncEvent
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncProgress
import fr.sytavio.lifetrack.sync.SyncTrigger
import fr.sytavio.lifetrack.ui.log.EventLogScreen
import fr.sytavio.lifetrack.ui.settings.SyncSettingsScreen

// --- @Preview functions --------------------------------------------------------------------
// Pure fixtures over the plain state models - no mocks, no Android deps.

@PreviewLightDark
@Composable private fun SyncSettingsScreenHealthyPreview() = SyncSettingsScreen(
    state = HealthyState,
    onAction = MainActions.noOp,
)

/**
 * Mid-upload fixture: 140 of 212 are done, and queued equals the progress total.
 */
@PreviewLightDark
@Composable private fun SyncSettingsScreenUploadingPreview() = SyncSettingsScreen(
    state = HealthyState.copy(
        sync = HealthyState.sync.copy(
            phase = SyncPhase.UPLOADING,
            queued = 212,
            progress = SyncProgress(done = 140, total = 212, phase = SyncPhase.UPLOADING),
        ),
    ),
    onAction = MainActions.noOp,
)

/**
 * Failure fixture: the last attempt was 3 min ago and the last success 48 h 20 min ago (2900 min).
 * The outcome and the connection test carry the same 401, so both panels agree. queuedAfter
 * matches queued (87).
 */
@PreviewLightDark
@Composable private fun SyncSettingsScreenFailedPreview() = SyncSettingsScreen(
    state = HealthyState.copy(
        sync = HealthyState.sync.copy(
            phase = SyncPhase.FAILED,
            queued = 87,
            lastAttemptAt = minutesAgo(3),
            lastSuccessAt = minutesAgo(48 * 60 + 20),
            outcome = SyncOutcome.Failure(
                at = minutesAgo(3),
                failure = SyncFailure.UNAUTHORIZED,
                httpStatus = 401,
                message = "Clé d'appareil inconnue ou révoquée.",
                queuedAfter = 87,
            ),
        ),
        connectionTest = ConnectionTestUi.Failed(
            SyncFailure.UNAUTHORIZED,
            httpStatus = 401,
            message = "Clé d'appareil inconnue ou révoquée.",
        ),
    ),
    onAction = MainActions.noOp,
)

/**
 * Ids descend as the times grow older (12 min, 3 h 10 min, 48 h). The list covers three triggers,
 * both modes and both outcome kinds.
 */
@PreviewLightDark
@Composable private fun EventLogScreenPreview() = EventLogScreen(
    events = listOf(
        SyncEvent(
            id = 3L,
            trigger = SyncTrigger.MANUAL,
            mode = SyncMode.INCREMENTAL,
            outcome = SyncOutcome.Success(
                at = minutesAgo(12),
                itemsGot = 34,
                itemsSent = 30,
                idsFromHealthConnect = 2,
                idsUploaded = 2,
                queuedBefore = 0,
                queuedAfter = 0,
            ),
        ),
        SyncEvent(
            id = 2L,
            trigger = SyncTrigger.PERIODIC,
            mode = SyncMode.INCREMENTAL,
            outcome = SyncOutcome.Failure(
                at = minutesAgo(3 * 60 + 10),
                failure = SyncFailure.NETWORK,
                queuedAfter = 87,
            ),
        ),
        SyncEvent(
            id = 1L,
            trigger = SyncTrigger.BOOT,
            mode = SyncMode.FULL_HISTORY,
            outcome = SyncOutcome.Success(
                at = minutesAgo(48 * 60),
                itemsGot = 0,
                itemsSent = 0,
                idsFromHealthConnect = 0,
                idsUploaded = 0,
                queuedBefore = 0,
                queuedAfter = 0,
            ),
        ),
    ),
    now = PreviewClock,
    onBack = remember { {} },
)

/**
 * The empty list exercises the screen's no-events state. remember keeps one onBack instance across
 * recompositions.
 */
@PreviewLightDark
@Composable private fun EventLogScreenEmptyPreview() = EventLogScreen(
    events = emptyList(),
    now = PreviewClock,
    onBack = remember { {} },
)
