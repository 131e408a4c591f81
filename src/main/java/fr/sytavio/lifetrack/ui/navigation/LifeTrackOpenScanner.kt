/*
 * Adapts the navigator's openScanner call into a no-argument function value.
 */
package fr.sytavio.lifetrack.ui.navigation

private class LifeTrackOpenScanner(private val navigator: LifeTrackNavigator) : () -> Unit {
    override fun invoke() = navigator.openScanner()
}
