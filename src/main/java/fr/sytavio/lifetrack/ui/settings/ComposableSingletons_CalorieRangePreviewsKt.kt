package fr.sytavio.lifetrack.ui.settings

import androidx.compose.runtime.Composable
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettings
import fr.sytavio.lifetrack.data.calorierange.CalorieZonePreview
import fr.sytavio.lifetrack.data.repair.RepairPeriod
import fr.sytavio.lifetrack.data.repair.RepairReport

/**
 * Previews for the calorie-range + workout-repair settings cards. Static data only — no
 * Hilt, no DB.
 */
object ComposableSingletons_CalorieRangePreviewsKt {
    /**
     * Mostly UNKNOWN settings with only smoothedWeightKg set to 2.5, with editing unlocked. NoOp
     * actions, so taps change nothing.
     */
    @kotlin.jvm.JvmField
    val lambda_295700373: @Composable () -> Unit = {
        CalorieRangeCard(
            state = CalorieRangeUiState(
                settings = CalorieRangeSettings.UNKNOWN.copy(smoothedWeightKg = 2.5),
                editLocked = false,
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * Two suspects, the second passing null where the first has 6.0, so both row variants render
     * side by side.
     */
    @kotlin.jvm.JvmField
    val lambda_1915620527: @Composable () -> Unit = {
        WorkoutRepairCard(
            state = WorkoutRepairUiState(
                selected = RepairPeriod.LAST_QUARTER,
                last = listOf(
                    suspect(1L, 6.0),
                    suspect(2L, null),
                ),
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * The zone nests its bounds around resting 2000: 1600 ≤ 1800 ≤ 1900 < 2100 ≤ 2200 ≤ 2400.
     */
    @kotlin.jvm.JvmField
    val lambda1037002393: @Composable () -> Unit = {
        CalorieRangeCard(
            // Settings with a single zone preview.
            state = CalorieRangeUiState(
                settings = CalorieRangeSettings.UNKNOWN.copy(
                    resting = 2000.0,
                    zones = listOf(
                        CalorieZonePreview(
                            ceilingTimeSec = 5.0, low = 1900.0, high = 2100.0,
                            defaultLow = 1800.0, defaultHigh = 2200.0,
                            minLow = 1600.0, maxHigh = 2400.0,
                        ),
                    ),
                ),
                editLocked = false,
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * Finished run: kept 12 + deleted 29 = totalWorkouts 41, with no suspects or remaining left.
     */
    @kotlin.jvm.JvmField
    val lambda_1117395501: @Composable () -> Unit = {
        WorkoutRepairCard(
            state = WorkoutRepairUiState(
                selected = RepairPeriod.LAST_QUARTER,
                last = emptyList(),
                report = RepairReport(
                    totalWorkouts = 41,
                    suspectCount = 0,
                    kept = 12,
                    deleted = 29,
                    remaining = 0,
                    periodSummaries = emptyList(),
                ),
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * Default state with nothing selected and no report.
     */
    @kotlin.jvm.JvmField
    val lambda_481212033: @Composable () -> Unit = {
        WorkoutRepairCard(
            state = WorkoutRepairUiState(),
            actions = CalorieRangeActions.NoOp,
        )
    }

}
