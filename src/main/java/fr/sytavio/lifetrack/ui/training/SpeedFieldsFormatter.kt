/*
 * Hands each speed value to formatSpeedKmh through a (Double) -> String function object.
 */
package fr.sytavio.lifetrack.ui.training

private object SpeedFieldsFormatter : (Double) -> String {
    override fun invoke(speedKmh: Double): String = formatSpeedKmh(speedKmh)
}
