/*
 * Sample weight data and Compose previews that render the weight screen and the weigh-in sheet in
 * several fixed states. The helper functions build the data in layers: history() supplies
 * weigh-ins, checklist() supplies today's items, and loaded() combines both with schedules into
 * one WeightUiState. Each screen preview starts from loaded() and uses copy() to remove or replace
 * parts of it. Every preview passes the same Zone and Today, and PreviewShell wraps each one in
 * the app theme.
 */
package fr.sytavio.lifetrack.ui.weight

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.weight.ComparisonBasis
import fr.sytavio.lifetrack.data.weight.ScheduleKind
import fr.sytavio.lifetrack.data.weight.Streak
import fr.sytavio.lifetrack.data.weight.TodayChecklist
import fr.sytavio.lifetrack.data.weight.TodayItem
import fr.sytavio.lifetrack.data.weight.TrackingSchedule
import fr.sytavio.lifetrack.data.weight.WeighIn
import fr.sytavio.lifetrack.data.weight.WeighInComparison
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * A fixed zone, so converting instants to local dates in previews does not depend on the machine's
 * default zone.
 */
internal val Zone: ZoneId = ZoneId.of("Europe/Paris")
/**
 * A fixed "today", so previews look the same whatever the real clock says; the sample comparisons
 * use it as their local date.
 */
internal val Today: LocalDate = LocalDate.of(2026, 8, 19)

/**
 * Weigh-ins newest first by measuredAt, with each comparison matching the weights: 122.8 − 123.0
 * gives −0.2, 122.9 − 122.8 gives +0.1, and 123.0 − 123.4 gives −0.4. Of the two same-day entries,
 * the later one (id 11) is the day reference and is compared with the previous day. The earlier
 * one is compared with that reference, and the oldest entry has FIRST_EVER and no delta.
 */
internal fun history(): List<WeighIn> {
    val timestamp = Instant.parse("2026-08-19T05:42:00Z")
    return listOf(
        WeighIn(
            id = 11, measuredAt = timestamp, weightKg = 122.8, bodyFatPct = 55.0,
            source = "health_connect",
            comparison = WeighInComparison(
                localDate = Today, sameDayCount = 2,
                isDayReference = true, basis = ComparisonBasis.PREVIOUS_DAY, deltaKg = -0.2,
                referenceWeightKg = 123.0, referenceDate = LocalDate.of(2026, 8, 16),
                label = "−0,2\u00A0kg depuis ta pesée du 16/08/2026",
            ),
        ),
        WeighIn(
            id = 12, measuredAt = Instant.parse("2026-08-19T05:40:00Z"), weightKg = 122.9,
            bodyFatPct = 55.1, source = "health_connect",
            comparison = WeighInComparison(
                localDate = Today, sameDayCount = 2,
                isDayReference = false, basis = ComparisonBasis.DAY_REFERENCE, deltaKg = 0.1,
                referenceWeightKg = 122.8, referenceDate = Today,
                label = "+0,1\u00A0kg par rapport à ta pesée suivante du même jour (122,8\u00A0kg), celle qui fait foi.",
            ),
        ),
        WeighIn(
            id = 10, measuredAt = Instant.parse("2026-08-16T05:35:00Z"), weightKg = 123.0,
            note = "après la séance", source = "health_connect",
            comparison = WeighInComparison(
                localDate = LocalDate.of(2026, 8, 16), sameDayCount = 1,
                isDayReference = true, basis = ComparisonBasis.PREVIOUS_DAY, deltaKg = -0.4,
                referenceWeightKg = 123.4, referenceDate = LocalDate.of(2026, 8, 12),
                label = "−0,4\u00A0kg depuis ta pesée du 12/08/2026",
            ),
        ),
        WeighIn(
            id = 9, measuredAt = Instant.parse("2026-08-12T05:38:00Z"), weightKg = 123.4,
            source = "manual",
            comparison = WeighInComparison(
                localDate = LocalDate.of(2026, 8, 12), sameDayCount = 1,
                isDayReference = true, basis = ComparisonBasis.FIRST_EVER,
                label = "Première pesée de ton historique.",
            ),
        ),
    )
}

/**
 * With done = true, the weigh-in value is 122.8, the latest weight in history(); with false, it
 * stays null. Only WEIGH_IN has a streak entry.
 */
internal fun checklist(done: Boolean) = TodayChecklist(
    date = Today,
    items = listOf(
        TodayItem(
            ScheduleKind.WEIGH_IN, planned = true, done = done,
            value = if (done) 122.8 else null,
        ),
        TodayItem(ScheduleKind.WORKOUT, planned = false, done = false),
        TodayItem(ScheduleKind.FOOD_LOG, planned = true, done = true, value = 1842.0),
    ),
    streaks = mapOf(ScheduleKind.WEIGH_IN to Streak(current = 4, best = 11)),
)

/**
 * Schedules and a completed checklist sit beside the full history, so the screen shows every
 * section filled in.
 */
internal fun loaded() = WeightUiState(
    false,
    history = history(),
    schedules = listOf(
        TrackingSchedule(ScheduleKind.WEIGH_IN, listOf(1, 4), true),
        TrackingSchedule(ScheduleKind.WORKOUT, listOf(2, 5), true),
        TrackingSchedule(ScheduleKind.FOOD_LOG, listOf(1, 2, 3, 4, 5, 6, 7), true),
    ),
    checklist = checklist(true),
)

@Preview(name = "Pesée enregistrée", showBackground = true, widthDp = 360, heightDp = 760)
@Composable
private fun WeightRecordedPreview() = PreviewShell { WeightScreen(loaded(), WeightActions.NoOp, zone = Zone, today = Today) }

/**
 * Only history and checklist are replaced, so the schedules from loaded() stay in place while
 * today's weigh-in is planned but not yet done.
 */
@Preview(name = "Jour prévu, pas encore pesé", showBackground = true, widthDp = 360)
@Composable
private fun WeightPlannedAndEmptyPreview() = PreviewShell {
    WeightScreen(
        loaded().copy(history = emptyList(), checklist = checklist(false)),
        WeightActions.NoOp, zone = Zone, today = Today,
    )
}

/**
 * Every checklist item is unplanned and there are no streaks. Schedules still come from loaded(),
 * because copy() leaves them unchanged.
 */
@Preview(name = "Premier lancement", showBackground = true, widthDp = 360, heightDp = 560)
@Composable
private fun WeightEmptyPreview() = PreviewShell {
    WeightScreen(
        loaded().copy(
            history = emptyList(),
            checklist = TodayChecklist(
                date = Today,
                items = listOf(
                    TodayItem(ScheduleKind.WEIGH_IN, planned = false, done = false),
                    TodayItem(ScheduleKind.WORKOUT, planned = false, done = false),
                    TodayItem(ScheduleKind.FOOD_LOG, planned = false, done = false),
                ),
                streaks = emptyMap(),
            ),
        ),
        WeightActions.NoOp, zone = Zone, today = Today,
    )
}

/**
 * The sheet is shown on its own with a blank form set to Today at 7:40 and an error text from
 * resources, so the error layout is visible.
 */
@Preview(name = "Premier lancement sec, sheet pleine", showBackground = true, widthDp = 360, heightDp = 720)
@Composable
private fun WeightSheetPreview() = PreviewShell {
    WeighInSheet(WeighInForm.blank(Today, LocalTime.of(7, 40)), stringResource(R.string.weight_field_unreadable), false, WeightActions.NoOp)
}

/**
 * Wraps content in LifeTrackTheme and a background-coloured Surface, so previews use the app's
 * colours and not the default preview background.
 */
@Composable
private fun PreviewShell(content: @Composable () -> Unit) {
    LifeTrackTheme { Surface(color = MaterialTheme.colorScheme.background) { content() } }
}
