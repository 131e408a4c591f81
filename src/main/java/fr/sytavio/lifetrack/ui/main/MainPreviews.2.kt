package fr.sytavio.lifetrack.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import fr.sytavio.lifetrack.sync.BackgroundReliability
import fr.sytavio.lifetrack.sync.DeviceVendor
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncState
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Duration
import java.time.Instant

/** Instant de référence figé pour rendre les previews déterministes. */
private val PreviewClock = Instant.parse("2026-06-03T14:22:00Z")

/**
 * Offsets are taken from the fixed clock, never real time, so every preview renders identically.
 */
private fun minutesAgo(minutes: Long): Instant = PreviewClock.minus(Duration.ofMinutes(minutes))

/** Serveur fictif mais structurellement valide (URL https, clé au format `ltk_…`). */
private val SampleConfiguration =
    SyncConfiguration(
        baseUrl = "https://sync.example",
        apiKey = "ltk_a1b2c3d4_" + "x".repeat(32),
        intervalSeconds = 60,
        historyDays = 30,
    )

/**
 * Baseline that the other previews change through copy(); last attempt, next sync and last success
 * all sit 12 minutes before the clock.
 */
private val HealthyState =
    MainUiState(
        sync =
        SyncState(
            phase = SyncPhase.IDLE,
            backgroundSyncEnabled = true,
            availability = HealthConnectAvailability.AVAILABLE,
            true,
            true,
            true,
            true,
            0,
            lastAttemptAt = minutesAgo(12),
            nextSyncAt = minutesAgo(12),
            lastSync = SyncOutcome.Success(minutesAgo(12), 34, 30, 2, 2, 0, 0),
        ),
        serverForm = ServerFormState.from(SampleConfiguration),
        configuration = SampleConfiguration,
        grantedPermissions = HealthPermissions.ALL,
        reliability = BackgroundReliability(DeviceVendor.XIAOMI, true, true, true, true, 12L, 60L),
        now = PreviewClock,
    )

@PreviewScreenSizes
@Composable
private fun PreviewIdle() = LifeTrackTheme { LifeTrackPreview(HealthyState) }

/**
 * Only the phase differs from the idle preview.
 */
@PreviewScreenSizes
@Composable
private fun PreviewSyncing() =
    LifeTrackTheme { LifeTrackPreview(HealthyState.copy(sync = HealthyState.sync.copy(phase = SyncPhase.SYNCING))) }

@PreviewScreenSizes
@Composable
private fun PreviewError() =
    LifeTrackTheme {
        // A network failure 30 minutes before the clock, on top of an otherwise healthy state.
        LifeTrackPreview(
            HealthyState.copy(
                sync =
                HealthyState.sync.copy(
                    lastSync = SyncOutcome.Failure(minutesAgo(30), SyncFailure.Network("Impossible d'atteindre le serveur")),
                ),
            ),
        )
    }

/**
 * Shown in light and dark themes instead of across screen sizes.
 */
@PreviewLightDark
@Composable
private fun PreviewEventLog() =
    LifeTrackTheme {
        LifeTrackPreview(
            HealthyState.copy(
                eventLog =
                listOf(
                    SyncEvent(
                        instant = minutesAgo(1),
                        trigger = SyncEvent.Trigger.MANUAL,
                        result = SyncEvent.Result.SUCCESS,
                        pushed = 34,
                        rejected = 2,
                    ),
                    SyncEvent(
                        instant = minutesAgo(31),
                        trigger = SyncEvent.Trigger.BACKGROUND,
                        result = SyncEvent.Result.FAILURE,
                    ),
                ),
                flowByDay =
                List(7) { index ->
                    val sunday = Instant.parse("2026-05-31T08:00:00Z")
                    // Seven entries keyed by anchorDay from the Sunday and the index; index 0 maps
                    // to (10, 30), index 6 to (40, 48).
                    Instant.EPOCH.anchorDay(sunday, index) to ((10 + index * 5) to (30 + index * 3))
                }.toMap(),
            ),
        )
    }

/**
 * Both the event log and the per-day data are empty.
 */
@PreviewLightDark
@Composable
private fun PreviewEventLogEmpty() =
    LifeTrackTheme { LifeTrackPreview(HealthyState.copy(eventLog = emptyList(), flowByDay = emptyMap())) }
