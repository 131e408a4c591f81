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
     * Mostly UNKNOWN settings with only the precision set to 2.5, once loaded. NoOp
     * actions, so taps change nothing.
     */
    @kotlin.jvm.JvmField
    val calorieRangeNoTargetPreview: @Composable () -> Unit = {
        CalorieRangeCard(
            state = CalorieRangeUiState(
                loading = false,
                settings = CalorieRangeSettings.UNKNOWN.copy(precisionPct = 2.5),
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * Two suspects, the second passing null where the first has 6.0, so both row variants render
     * side by side.
     */
    @kotlin.jvm.JvmField
    val workoutRepairFoundPreview: @Composable () -> Unit = {
        WorkoutRepairCard(
            state = WorkoutRepairUiState(
                period = RepairPeriod.LAST_QUARTER,
                suspects = listOf(
                    suspect(1L, 6.0),
                    suspect(2L, null),
                ),
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * The zone nests its bounds around the 2000 target: 1600 ≤ 1800 ≤ 1900 < 2100 ≤ 2200 ≤ 2400.
     */
    @kotlin.jvm.JvmField
    val calorieRangePreview: @Composable () -> Unit = {
        CalorieRangeCard(
            // Settings with a single zone preview.
            state = CalorieRangeUiState(
                loading = false,
                settings = CalorieRangeSettings.UNKNOWN.copy(
                    previewTargetKcal = 2000.0,
                    preview = listOf(
                        CalorieZonePreview(
                            precisionPct = 5.0, greenLowKcal = 1900.0, greenHighKcal = 2100.0,
                            orangeLowKcal = 1800.0, orangeHighKcal = 2200.0,
                            redLowKcal = 1600.0, redHighKcal = 2400.0,
                        ),
                    ),
                ),
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * Finished run: inserted 12 + updated 29 = sent 41, with no suspects left.
     */
    @kotlin.jvm.JvmField
    val workoutRepairDonePreview: @Composable () -> Unit = {
        WorkoutRepairCard(
            state = WorkoutRepairUiState(
                period = RepairPeriod.LAST_QUARTER,
                suspects = emptyList(),
                report = RepairReport(
                    sent = 41,
                    inserted = 12,
                    updated = 29,
                    duplicates = 0,
                    errors = 0,
                    errorMessages = emptyList(),
                ),
            ),
            actions = CalorieRangeActions.NoOp,
        )
    }

    /**
     * Default state with the default period and no report.
     */
    @kotlin.jvm.JvmField
    val workoutRepairIdlePreview: @Composable () -> Unit = {
        WorkoutRepairCard(
            state = WorkoutRepairUiState(),
            actions = CalorieRangeActions.NoOp,
        )
    }

}
