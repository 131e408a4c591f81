/*
 * Groups the Settings screen's user-action callbacks into one value that can be passed around.
 * Every callback defaults to an empty lambda, so callers supply only the handlers they need and
 * unset actions are silently ignored.
 */
package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.ui.theme.ThemeMode

/**
 * Callbacks for user actions in Settings. Each one defaults to a no-op.
 */
data class SettingsActions(
    val onSelectTheme: (ThemeMode) -> Unit = {},
    val onShowLogin: () -> Unit = {},
    val onDismissLogin: () -> Unit = {},
    val onEmailChange: (String) -> Unit = {},
    val onPasswordChange: (String) -> Unit = {},
    val onLoginServerUrlChange: (String) -> Unit = {},
    val onAllowCleartextChange: (Boolean) -> Unit = {},
    val onTogglePasswordVisibility: () -> Unit = {},
    val onSubmitLogin: () -> Unit = {},
    val onLogOut: () -> Unit = {},
    val onOpenSyncSettings: () -> Unit = {},
    val onOpenCookingCatchup: () -> Unit = {},
    val onOpenPrivacy: () -> Unit = {},
    val onOpenOpenFoodFacts: () -> Unit = {},
) {
    // NoOp is built entirely from those defaults and created once, so every use shares the same
    // instance, in which each callback ignores its argument.
    companion object {
        /** Actions that do nothing. */
        val NoOp = SettingsActions()
    }
}
