/*
 * Bundles the calorie-range settings callbacks into one value; each defaults to an empty lambda,
 * so callers pass only the ones they handle.
 */
package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.repair.RepairPeriod

/** Actions regroupées, défaut no-op. */
data class CalorieRangeActions(
    val onPrecisionChange: (Double) -> Unit = {},
    val onPrecisionCommit: () -> Unit = {},
    val onFollowsActivityChange: (Boolean) -> Unit = {},
    val onSelectRepairPeriod: (RepairPeriod) -> Unit = {},
    val onCheckSuspects: () -> Unit = {},
    val onRepair: () -> Unit = {},
) {
    companion object {
        /**
         * One shared instance whose callbacks all do nothing, for places where no handling is
         * wanted.
         */
        val NoOp = CalorieRangeActions()
    }
}
