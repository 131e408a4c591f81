/*
 * Adapts the navigator's openSettings call into a no-argument function value.
 */
package fr.sytavio.lifetrack.ui.navigation

private class LifeTrackOpenSettings(private val navigator: LifeTrackNavigator) : () -> Unit {
    override fun invoke() = navigator.openSettings()
}
