package fr.sytavio.lifetrack.ui.settings

/** État du formulaire de connexion (surface Réglages). */
data class LoginFormState(
    val visible: Boolean = false,
    val email: String = "",
    val password: String = "",
    /** URL du serveur saisie. */
    val serverUrl: String = "",
    /** Champ « Serveur » déplié. */
    val serverFieldVisible: Boolean = false,
    /** Autorise le http clair. */
    val allowCleartext: Boolean = false,
    val passwordVisible: Boolean = false,
    val submitting: Boolean = false,
    val error: String? = null,
) {
    /**
     * The password only has to be non-empty, so spaces alone are accepted, while a blank e-mail is
     * rejected. The server URL is not required to submit.
     */
    val canSubmit: Boolean get() = !submitting && email.isNotBlank() && password.isNotEmpty()

    // Masque l'e-mail et le mot de passe.
    override fun toString(): String =
        "LoginFormState(visible=$visible, email=***, password=***, serverUrl=$serverUrl, " +
            "allowCleartext=$allowCleartext, submitting=$submitting)"
}
