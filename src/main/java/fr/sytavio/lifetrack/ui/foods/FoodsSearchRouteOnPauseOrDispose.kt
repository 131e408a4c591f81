package fr.sytavio.lifetrack.ui.foods

/**
 * Pause-or-dispose result for the search route's lifecycle effect. Running it only reads the scope
 * as a lifecycle owner.
 */
internal class FoodsSearchRouteOnPauseOrDispose(
    private val scope: androidx.lifecycle.compose.LifecycleResumePauseEffectScope,
) : androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        val owner: androidx.lifecycle.LifecycleOwner = scope
    }
}
