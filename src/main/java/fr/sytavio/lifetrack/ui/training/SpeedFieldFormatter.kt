/*
 * Adapts formatSpeedKmh into a (Double) -> String function object for speed values.
 */
package fr.sytavio.lifetrack.ui.training

private object SpeedFieldFormatter : (Double) -> String {
    override fun invoke(speedKmh: Double): String = formatSpeedKmh(speedKmh)
}
