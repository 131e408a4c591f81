/*
 * Adapts formatLoadKg into a (Double) -> String function object for kilogram loads.
 */
package fr.sytavio.lifetrack.ui.training

private object LoadKgFormatter : (Double) -> String {
    override fun invoke(load: Double): String = formatLoadKg(load)
}
