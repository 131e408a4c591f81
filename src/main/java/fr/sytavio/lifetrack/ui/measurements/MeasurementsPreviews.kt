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
import java.time.ZoneId

@Preview(name = "Measurements — loaded", showBackground = true, heightDp = 1600)
@Composable
private fun MeasurementsLoadedPreview() {
    PreviewShell {
        // All callbacks are no-ops because previews are static and no state changes.
        MeasurementsContent(
            state = loaded(),
            isPremium = true,
            today = Today,
            contentPadding = PaddingValues(),

            onSelectPeriod = {},
            onPeriodPrev = {},
            onPeriodNext = {},
            onSelectSite = {},
            onSave = { _, _, _ -> },
            onDelete = {},
            onStartEdit = {},
            onCancelEdit = {},
        )
    }
}

/**
 * history() is newest first, so take(1) keeps only the Aug 18 entry. The single waist point and
 * measurementCount 1 mirror it, and bodyFat stays empty so no body-fat curve has data.
 */
@Preview(name = "Measurements — first ever read", showBackground = true, heightDp = 1000)
@Composable
private fun MeasurementsFirstEverPreview() {
    PreviewShell {
        MeasurementsContent(
            state =
                MeasurementsUiState(
                    history = history().take(1),
                    trends =
                        MeasurementTrends(
                            range = StatsRange.lastDays(HealthPeriod.QUARTER.days, Today),
                            bySite =
                                mapOf(
                                    MeasurementSite.WAIST to
                                        TimeSeries(
                                            MeasurementSite.WAIST.wire,
                                            listOf(SeriesPoint(LocalDate.of(2026, 8, 18), 121.5)),
                                        ),
                                ),
                            bodyFat = TimeSeries("body_fat_navy_pct", emptyList()),
                            measurementCount = 1,
                        ),
                ),
            isPremium = true,
            today = Today,
            contentPadding = PaddingValues(),
            onSelectPeriod = {},
            onPeriodPrev = {},
            onPeriodNext = {},
            onSelectSite = {},
            onSave = { _, _, _ -> },
            onDelete = {},
            onStartEdit = {},
            onCancelEdit = {},
        )
    }
}

/**
 * Free tier with no history, isLoading false, so the empty state renders instead of a loading
 * indicator.
 */
@Preview(name = "Measurements — empty (free)", showBackground = true, heightDp = 1200)
@Composable
private fun MeasurementsEmptyPreview() {
    PreviewShell {
        MeasurementsContent(
            state = MeasurementsUiState(isLoading = false),
            isPremium = false,
            today = Today,
            contentPadding = PaddingValues(),

            onSelectPeriod = {},
            onPeriodPrev = {},
            onPeriodNext = {},
            onSelectSite = {},
            onSave = { _, _, _ -> },
            onDelete = {},
            onStartEdit = {},
            onCancelEdit = {},
        )
    }
}

@Preview(
    name = "Measurements — bottom sheet (log)",
    showBackground = true,
    heightDp = 1200,
)
@Composable
private fun MeasurementsSheetPreview() {
    PreviewShell {
        // Render the logging bottom sheet on top of the loaded screen.
        Box(modifier = Modifier.fillMaxSize()) {
            MeasurementsContent(
                state = loaded(),
                isPremium = true,
                today = Today,
                contentPadding = PaddingValues(),
                onSelectPeriod = {},
                onPeriodPrev = {},
                onPeriodNext = {},
                onSelectSite = {},
                onSave = { _, _, _ -> },
                onDelete = {},
                onStartEdit = {},
                onCancelEdit = {},
            )
            // Composed after the content inside the Box, so the sheet draws above the loaded
            // screen. editing = null with no save error shows a plain new-entry sheet.
            MeasurementInputSheet(
                today = Today,
                editing = null,
                isSaving = false,
                isDeleting = false,
                saveError = null,
                onSave = { _, _, _ -> },
                onDelete = {},
                onDismiss = {},
            )
        }
    }
}

/**
 * Wraps each preview in the app theme and a background surface so colors match the running app
 * rather than the preview default.
 */
@Composable
private fun PreviewShell(content: @Composable () -> Unit) {
    LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) { content() }
    }
}

private val Zone: ZoneId = ZoneId.of("Europe/Paris")
/**
 * A fixed date keeps every preview render identical regardless of the clock. The sample entries
 * end the day before it, so the newest read shows as yesterday.
 */
private val Today: LocalDate = LocalDate.of(2026, 8, 19)

/**
 * range and trends both come from QUARTER and Today, so the selected period and the plotted window
 * agree. If one changes, the other should follow.
 */
private fun loaded(): MeasurementsUiState =
    MeasurementsUiState(
        isLoading = false,
        period = HealthPeriod.QUARTER,
        range = StatsRange.lastDays(HealthPeriod.QUARTER.days, Today),
        history = history(),
        trends = trends(),
        siteSelected = MeasurementSite.WAIST,
    )

/** A plausible history, newest first. */
private fun history(): List<BodyMeasurement> =
    listOf(
        BodyMeasurement(
            id = 31,
            loggedAt = Instant.parse("2026-08-18T06:20:00Z"),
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
            loggedAt = Instant.parse("2026-07-21T06:10:00Z"),
            values = mapOf(MeasurementSite.WAIST to 123.0),
            note = "au réveil",
            source = "manual",
        ),
        BodyMeasurement(
            id = 29,
            loggedAt = Instant.parse("2026-06-23T06:05:00Z"),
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
 * Kept consistent with history(). The waist points are ids 29, 30 and 31 in ascending date order.
 * Neck has only two points because id 30 logged waist alone. Body fat appears only on those same
 * two dates, and measurementCount 3 equals history().size.
 */
private fun trends(): MeasurementTrends =
    MeasurementTrends(
        range = StatsRange.lastDays(HealthPeriod.QUARTER.days, Today),
        bySite =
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
        bodyFat =
            TimeSeries(
                "body_fat_navy_pct",
                listOf(
                    SeriesPoint(LocalDate.of(2026, 6, 23), 42.8),
                    SeriesPoint(LocalDate.of(2026, 8, 18), 41.6),
                ),
            ),
        measurementCount = 3,
    )
