/*
 * Wraps the navigator as a function that opens a given destination's tab.
 */
package fr.sytavio.lifetrack.ui.navigation

private class LifeTrackOpenTab(private val navigator: LifeTrackNavigator) : (LifeTrackDestination) -> Unit {
    override fun invoke(destination: LifeTrackDestination) = navigator.openTab(destination)
}
