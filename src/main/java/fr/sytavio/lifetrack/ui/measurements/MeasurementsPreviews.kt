/*
 * Builds Compose previews of the measurements screen in four states: loaded, first ever read,
 * empty, and with the logging sheet open. Each preview wraps MeasurementsScreen in PreviewShell
 * and passes the no-op actions, the fixed Zone and false, so only the state differs between them.
 * The loaded state joins history() and trends(), whose series repeat the history entries' dates
 * and values. Today and Zone stay constant, so every range computed from them is the same on every
 * render.
 */
package fr.sytavio.lifetrack.ui.measurements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.data.measurements.MeasurementTrends
import fr.sytavio.lifetrack.data.stats.SeriesPoint
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries
import fr.sytavio.lifetrack.ui.health.HealthPeriod
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * Shows the full fixture: three history entries, waist and neck trends, and the waist site picked
 * for the chart.
 */
@Preview(name = "Measurements — loaded", showBackground = true, heightDp = 1600)
@Composable
private fun MeasurementsLoadedPreview() {
    PreviewShell {
        MeasurementsScreen(
            loaded(),
            MeasurementsActions.NoOp,
            Modifier,
            Zone,
            false,
        )
    }
}

/**
 * Because history() is ordered newest first, take(1) keeps only entry 31 from 18 Aug. Its single
 * waist point of 121.5 matches that entry, the navy series is empty and count is 1, so the trends
 * agree with the one-entry history.
 */
@Preview(name = "Measurements — first ever read", showBackground = true, heightDp = 1000)
@Composable
private fun MeasurementsFirstEverPreview() {
    PreviewShell {
        MeasurementsScreen(
            MeasurementsUiState(
                    history = history().take(1),
                    trends =
                        MeasurementTrends(
                            range = StatsRange.lastDays(HealthPeriod.QUARTER.days, Today),
                            sites =
                                mapOf(
                                    MeasurementSite.WAIST to
                                        TimeSeries(
                                            MeasurementSite.WAIST.wire,
                                            listOf(SeriesPoint(LocalDate.of(2026, 8, 18), 121.5)),
                                        ),
                                ),
                            navy = TimeSeries("body_fat_navy_pct", emptyList()),
                            count = 1,
                        ),
                ),
            MeasurementsActions.NoOp,
            Modifier,
            Zone,
            false,
        )
    }
}

/**
 * Only loading is set to false; every other field keeps the MeasurementsUiState default, so the
 * screen has no history or trends to draw.
 */
@Preview(name = "Measurements — empty (free)", showBackground = true, heightDp = 1200)
@Composable
private fun MeasurementsEmptyPreview() {
    PreviewShell {
        MeasurementsScreen(
            MeasurementsUiState(loading = false),
            MeasurementsActions.NoOp,
            Modifier,
            Zone,
            false,
        )
    }
}

/**
 * The copy keeps all loaded fields and replaces only the form, which is prefilled with Today at
 * 07:45.
 */
@Preview(
    name = "Measurements — bottom sheet (log)",
    showBackground = true,
    heightDp = 1200,
)
@Composable
private fun MeasurementsSheetPreview() {
    PreviewShell {
        // Render the logging bottom sheet on top of the loaded screen: a blank form opens a plain
        // new-entry sheet.
        MeasurementsScreen(
            loaded().copy(form = MeasurementForm.blank(Today, LocalTime.of(7, 45))),
            MeasurementsActions.NoOp,
            Modifier,
            Zone,
            false,
        )
    }
}

/**
 * Applies the app theme and paints the theme background behind the content, so each preview uses
 * the app's colours.
 */
@Composable
private fun PreviewShell(content: @Composable () -> Unit) {
    LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) { content() }
    }
}

/**
 * A fixed zone makes the conversion of the history instants to local dates stable. For example,
 * 06:20Z on 18 Aug is 08:20 in Paris, so it stays on the same date.
 */
internal val Zone: ZoneId = ZoneId.of("Europe/Paris")
/**
 * Set one day after the newest entry, so a range built from it always covers the whole sample
 * history.
 */
internal val Today: LocalDate = LocalDate.of(2026, 8, 19)

/**
 * The range uses the same lastDays call as trends(), so the screen's period and the trend data
 * cover one window. Waist is chosen for the chart because it is the site with the most points
 * (three).
 */
internal fun loaded(): MeasurementsUiState =
    MeasurementsUiState(
        loading = false,
        period = HealthPeriod.QUARTER,
        range = StatsRange.lastDays(HealthPeriod.QUARTER.days, Today),
        history = history(),
        trends = trends(),
        chartSite = MeasurementSite.WAIST,
    )

/** A plausible history, newest first. */
internal fun history(): List<BodyMeasurement> =
    listOf(
        BodyMeasurement(
            id = 31,
            measuredAt = Instant.parse("2026-08-18T06:20:00Z"),
            values =
                mapOf(
                    MeasurementSite.NECK to 44.0,
                    MeasurementSite.CHEST to 124.0,
                    MeasurementSite.WAIST to 121.5,
                    MeasurementSite.HIPS to 128.0,
                    MeasurementSite.BICEPS_RIGHT to 38.5,
                ),
            source = "manual",
        ),
        BodyMeasurement(
            id = 30,
            measuredAt = Instant.parse("2026-07-21T06:10:00Z"),
            values = mapOf(MeasurementSite.WAIST to 123.0),
            note = "au réveil",
            source = "manual",
        ),
        BodyMeasurement(
            id = 29,
            measuredAt = Instant.parse("2026-06-23T06:05:00Z"),
            values =
                mapOf(
                    MeasurementSite.NECK to 44.5,
                    MeasurementSite.CHEST to 125.0,
                    MeasurementSite.WAIST to 124.5,
                    MeasurementSite.HIPS to 129.0,
                    MeasurementSite.BICEPS_RIGHT to 38.0,
                ),
            source = "manual",
        ),
    )

/**
 * Each series copies the history values by date. Waist goes 124.5, 123.0, 121.5 across entries 29,
 * 30 and 31. Neck has only two points because entry 30 records waist alone, and the navy points
 * fall on those same two dates. count 3 equals the history size.
 */
private fun trends(): MeasurementTrends =
    MeasurementTrends(
        range = StatsRange.lastDays(HealthPeriod.QUARTER.days, Today),
        sites =
            mapOf(
                MeasurementSite.WAIST to
                    TimeSeries(
                        MeasurementSite.WAIST.wire,
                        listOf(
                            SeriesPoint(LocalDate.of(2026, 6, 23), 124.5),
                            SeriesPoint(LocalDate.of(2026, 7, 21), 123.0),
                            SeriesPoint(LocalDate.of(2026, 8, 18), 121.5),
                        ),
                    ),
                MeasurementSite.NECK to
                    TimeSeries(
                        MeasurementSite.NECK.wire,
                        listOf(
                            SeriesPoint(LocalDate.of(2026, 6, 23), 44.5),
                            SeriesPoint(LocalDate.of(2026, 8, 18), 44.0),
                        ),
                    ),
            ),
        navy =
            TimeSeries(
                "body_fat_navy_pct",
                listOf(
                    SeriesPoint(LocalDate.of(2026, 6, 23), 42.8),
                    SeriesPoint(LocalDate.of(2026, 8, 18), 41.6),
                ),
            ),
        count = 3,
    )
