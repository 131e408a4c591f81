package fr.sytavio.lifetrack.ui.login

/** User intents raised by the form. All no-ops by default. */
data class LoginActions(
    val onEmailChange: (String) -> Unit = {},
    val onPasswordChange: (String) -> Unit = {},
    val onServerUrlChange: (String) -> Unit = {},
    val onToggleServerField: () -> Unit = {},
    val onAllowCleartextChange: (Boolean) -> Unit = {},
    val onTogglePasswordVisibility: () -> Unit = {},
    val onSubmit: () -> Unit = {},
) {
    companion object {
        /**
         * One shared instance whose every intent does nothing, for callers that handle no input.
         */
        val NoOp = LoginActions()
    }
}
