package fr.sytavio.lifetrack.ui.settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Result returned by a resume effect; nothing set up on resume is undone here.
 */
public class SettingsRouteOnPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    // The pause/dispose block is empty; only the scope is taken as its lifecycle owner.
    override fun runPauseOrOnDisposeEffect() {
        val owner: LifecycleOwner = scope
    }
}
