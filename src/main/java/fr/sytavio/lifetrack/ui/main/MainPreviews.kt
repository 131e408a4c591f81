/*
 * Builds deterministic preview fixtures for the sync settings screen and the event log, using
 * plain state models with no mocks. Every timestamp is derived from one frozen clock through
 * minutesAgo, so rendered ages do not change with real time. A single healthy baseline state holds
 * a sample configuration, granted permissions and a successful last outcome, and each other
 * settings preview changes only a few fields of it through copy(). Callbacks go to
 * MainActions.NoOp or empty lambdas, so interacting with a preview does nothing.
 */
package fr.sytavio.lifetrack.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import fr.sytavio.lifetrack.sync.BackgroundReliability
import fr.sytavio.lifetrack.sync.DeviceVendor
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncEvent
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncProgress
import fr.sytavio.lifetrack.sync.SyncState
import fr.sytavio.lifetrack.sync.SyncTrigger
import fr.sytavio.lifetrack.ui.log.EventLogScreen
import fr.sytavio.lifetrack.ui.settings.SyncSettingsScreen
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Duration
import java.time.Instant

/** Instant de référence figé pour rendre les previews déterministes. */
private val PreviewClock = Instant.parse("2026-06-03T14:22:00Z")

/**
 * Subtracts from the frozen clock rather than the system clock; for example, minutesAgo(48 * 60 +
 * 20) is 2900 minutes, or 48 h 20 min, before it.
 */
private fun minutesAgo(minutes: Long): Instant = PreviewClock.minus(Duration.ofMinutes(minutes))

/** Serveur fictif mais structurellement valide (URL https, clé au format `ltk_…`). */
private val SampleConfiguration =
    SyncConfiguration(
        serverUrl = "https://sync.example",
        deviceKey = "ltk_a1b2c3d4_" + "x".repeat(32),
        syncIntervalMinutes = 60,
        historyDays = 30,
    )

/**
 * Baseline that the other previews change through copy(); last attempt and last success both sit
 * 12 minutes before the clock.
 */
private val HealthyState =
    MainUiState(
        sync =
        SyncState(
            phase = SyncPhase.IDLE,
            configured = true,
            healthConnect = HealthConnectAvailability.AVAILABLE,
            permissionsGranted = true,
            backgroundReadGranted = true,
            historyReadGranted = true,
            periodicSyncScheduled = true,
            pendingRecords = 0,
            lastAttemptAt = minutesAgo(12),
            lastSuccessAt = minutesAgo(12),
            lastOutcome = SyncOutcome.Success(minutesAgo(12), 34, 30, 2, 2, 0, 0),
        ),
        form = ServerFormState.from(SampleConfiguration),
        savedConfiguration = SampleConfiguration,
        grantedPermissions = HealthPermissions.ALL,
        reliability = BackgroundReliability(DeviceVendor.XIAOMI, true, true, true, true, 12L, 60L),
        now = PreviewClock,
    )

// --- @Preview functions --------------------------------------------------------------------
// Pure fixtures over the plain state models - no mocks, no Android deps.

@PreviewLightDark
@Composable private fun SyncSettingsScreenHealthyPreview() = SyncSettingsScreen(
    state = HealthyState,
    actions = MainActions.NoOp,
)

/**
 * Progress is 140 of 212, and pendingRecords is set to the same 212 as the progress total.
 * Configuration, permissions and the last outcome are inherited from the baseline.
 */
@PreviewLightDark
@Composable private fun SyncSettingsScreenUploadingPreview() = SyncSettingsScreen(
    state = HealthyState.copy(
        sync = HealthyState.sync.copy(
            phase = SyncPhase.UPLOADING,
            pendingRecords = 212,
            progress = SyncProgress(current = 140, total = 212, stage = SyncPhase.UPLOADING),
        ),
    ),
    actions = MainActions.NoOp,
)

/**
 * Failure fixture: the last attempt was 3 min ago and the last success 48 h 20 min ago (2900 min).
 * The outcome and the connection test carry the same 401, so both panels agree. The queued
 * count matches the pending records (87).
 */
@PreviewLightDark
@Composable private fun SyncSettingsScreenFailedPreview() = SyncSettingsScreen(
    state = HealthyState.copy(
        sync = HealthyState.sync.copy(
            phase = SyncPhase.FAILED,
            pendingRecords = 87,
            lastAttemptAt = minutesAgo(3),
            lastSuccessAt = minutesAgo(48 * 60 + 20),
            lastOutcome = SyncOutcome.Failure(
                at = minutesAgo(3),
                failure = SyncFailure.UNAUTHORIZED,
                httpStatus = 401,
                serverMessage = "Clé d'appareil inconnue ou révoquée.",
                queued = 87,
            ),
        ),
        connectionTest = ConnectionTestUi.Failed(
            SyncFailure.UNAUTHORIZED,
            httpStatus = 401,
            serverMessage = "Clé d'appareil inconnue ou révoquée.",
        ),
    ),
    actions = MainActions.NoOp,
)

/**
 * The fixture lists three events newest first by id and by age: 12 min, 190 min (3 * 60 + 10) and
 * 2880 min (48 * 60). In the first success, sent 34 splits into inserted 30, updated 2 and
 * duplicates 2, with 0 rejected. The oldest event is an empty FULL_HISTORY run with every count at
 * zero. Wrapping onBack in remember keeps the same lambda instance across recompositions.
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
                sent = 34,
                inserted = 30,
                updated = 2,
                duplicates = 2,
                rejected = 0,
                stillQueued = 0,
            ),
        ),
        SyncEvent(
            id = 2L,
            trigger = SyncTrigger.PERIODIC,
            mode = SyncMode.INCREMENTAL,
            outcome = SyncOutcome.Failure(
                at = minutesAgo(3 * 60 + 10),
                failure = SyncFailure.NETWORK,
                queued = 87,
            ),
        ),
        SyncEvent(
            id = 1L,
            trigger = SyncTrigger.BOOT,
            mode = SyncMode.FULL_HISTORY,
            outcome = SyncOutcome.Success(
                at = minutesAgo(48 * 60),
                sent = 0,
                inserted = 0,
                updated = 0,
                duplicates = 0,
                rejected = 0,
                stillQueued = 0,
            ),
        ),
    ),
    now = PreviewClock,
    onBack = remember { {} },
)

/**
 * Passes an empty list so the log's empty rendering can be checked against the same clock.
 */
@PreviewLightDark
@Composable private fun EventLogScreenEmptyPreview() = EventLogScreen(
    events = emptyList(),
    now = PreviewClock,
    onBack = remember { {} },
)

@PreviewScreenSizes
@Composable
private fun PreviewIdle() = LifeTrackTheme { SyncSettingsScreen(HealthyState, MainActions.NoOp) }

/**
 * Only phase changes here. Unlike the uploading preview above, there is no SyncProgress and
 * pendingRecords keeps the baseline value of 0.
 */
@PreviewScreenSizes
@Composable
private fun PreviewSyncing() =
    LifeTrackTheme { SyncSettingsScreen(HealthyState.copy(sync = HealthyState.sync.copy(phase = SyncPhase.UPLOADING)), MainActions.NoOp) }

/**
 * Only lastOutcome is replaced, with a NETWORK failure dated 30 minutes back and a server message.
 * The phase, both timestamps and the pending count come from the baseline unchanged. The Failure's
 * other parameters are left at their defaults.
 */
@PreviewScreenSizes
@Composable
private fun PreviewError() =
    LifeTrackTheme {
        SyncSettingsScreen(
            HealthyState.copy(
                sync =
                HealthyState.sync.copy(
                    lastOutcome = SyncOutcome.Failure(minutesAgo(30), SyncFailure.NETWORK, serverMessage = "Impossible d'atteindre le serveur"),
                ),
            ),
            MainActions.NoOp,
        )
    }

/**
 * The positional Success arguments follow the named order used earlier (at, sent, inserted,
 * updated, duplicates, rejected, stillQueued). That gives 34 sent, 32 inserted and 2 rejected, and
 * 32 + 2 = 34. The older Failure passes only its time and kind.
 */
@PreviewLightDark
@Composable
private fun PreviewEventLog() =
    LifeTrackTheme {
        // Here onBack is a plain lambda, not remembered as in the earlier log previews, and the
        // whole screen sits inside LifeTrackTheme.
        EventLogScreen(
            events = listOf(
                SyncEvent(
                    id = 2L,
                    trigger = SyncTrigger.MANUAL,
                    mode = SyncMode.INCREMENTAL,
                    outcome = SyncOutcome.Success(minutesAgo(1), 34, 32, 0, 0, 2, 0),
                ),
                SyncEvent(
                    id = 1L,
                    trigger = SyncTrigger.PERIODIC,
                    mode = SyncMode.INCREMENTAL,
                    outcome = SyncOutcome.Failure(minutesAgo(31), SyncFailure.NETWORK),
                ),
            ),
            now = PreviewClock,
            onBack = {},
        )
    }

/**
 * The event log is empty.
 */
@PreviewLightDark
@Composable
private fun PreviewEventLogEmpty() =
    LifeTrackTheme { EventLogScreen(events = emptyList(), now = PreviewClock, onBack = {}) }
