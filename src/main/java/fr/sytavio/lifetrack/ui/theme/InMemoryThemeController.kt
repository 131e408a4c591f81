package fr.sytavio.lifetrack.ui.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory [ThemeController] for previews and unit tests.
 *
 * Behaviour:
 * - [mode] starts at [initial] (default SYSTEM, matching [DataStoreThemeController]'s
 *   initial value)
 * - [setMode] replays the new value to all currently-subscribed collectors
 *   **and any future collectors** — `StateFlow` is replaying by design
 *
 * Useful in Compose `@Preview`s where there is no `Context`, and in unit tests of
 * ViewModels that depend on the controller.
 */
class InMemoryThemeController(initial: ThemeMode = ThemeMode.SYSTEM) : ThemeController {
    private val state = MutableStateFlow(initial)
    override val mode: StateFlow<ThemeMode> = state.asStateFlow()
    /**
     * Updates synchronously, unlike the DataStore controller. StateFlow drops a value equal to the
     * current one, so setting the same mode twice emits nothing new.
     */
    override fun setMode(mode: ThemeMode) { state.value = mode }
}
