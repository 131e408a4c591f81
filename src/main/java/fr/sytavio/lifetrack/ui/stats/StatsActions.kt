/*
 * Bundles the Stats screen's callbacks, each defaulting to an empty lambda, so callers pass only
 * the handlers they need.
 */
package fr.sytavio.lifetrack.ui.stats

/**
 * Interaction callbacks for the Stats screen.
 */
data class StatsActions(
    val onSelectPeriod: (StatsPeriod) -> Unit = {},
    val onToggleData: () -> Unit = {},
    val onRetry: () -> Unit = {},
    val onOpenSettings: () -> Unit = {},
    val onOpenWeighIns: () -> Unit = {},
) {
    companion object {
        /**
         * A single shared instance whose callbacks all do nothing.
         */
        val NoOp = StatsActions()
    }
}
