package fr.sytavio.lifetrack.ui.setup

/**
 * État UI de l'encart signalant les étapes de configuration manquantes : présent tant
 * qu'une étape manque **et** que l'encart n'est pas masqué.
 */
data class SetupNoticeUiState(
    /**
     * `null` tant que le statut n'est pas connu — l'encart reste alors invisible.
     */
    val status: SetupStatus? = null,
    /** Masquage de l'encart par l'utilisateur. */
    val dismissed: Boolean = false,
) {
    /** La liste brute des étapes manquantes, masquée ou non. */
    val missing: List<SetupStep> get() = status?.missing ?: emptyList()

    /** Vrai si au moins une étape requise manque. */
    val hasMissingRequired: Boolean get() = status?.missingRequired?.isNotEmpty() == true

    /** `true` = l'encart s'affiche. */
    val visible: Boolean get() = status?.showsNotice(dismissed) == true
}
