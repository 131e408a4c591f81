package fr.sytavio.lifetrack.ui.setup

/**
 * L'état d'avancement de la configuration du compte.
 *
 * @property hasAccount     compte créé et session valide
 * @property hasProfile     profil existant
 * @property hasGoal        objectif actif rattaché au compte
 * @property hasWeight      poids actuel connu
 * @property hasTargets     cibles quotidiennes configurées, optionnel
 * @property hasPrecision   précision automatique confirmée, optionnel
 */
data class SetupStatus(
    val hasAccount: Boolean = false,
    val hasProfile: Boolean = false,
    val hasGoal: Boolean = false,
    val hasWeight: Boolean = false,
    val hasTargets: Boolean = false,
    val hasPrecision: Boolean = false,
) {
    /** Vrai si l'étape [step] est considérée comme faite. */
    fun isSatisfied(step: SetupStep): Boolean = when (step) {
        // The when is exhaustive, so a new SetupStep must be mapped here. This mapping feeds
        // missing, firstUnsatisfied and showsNotice. Example: with account and profile done and
        // goal missing, showsNotice(true) is false and showsNotice(false) is true; with the
        // profile missing it is true either way.
        SetupStep.ACCOUNT -> hasAccount
        SetupStep.PROFILE -> hasProfile
        SetupStep.GOAL -> hasGoal
        SetupStep.TARGETS -> hasTargets
        SetupStep.PRECISION -> hasPrecision
    }

    /** Première étape non satisfaite dans l'ordre canonique, ou `null` si tout est rempli. */
    val firstUnsatisfied: SetupStep?
        get() = SetupStep.entries.firstOrNull { !isSatisfied(it) }

    /** Étapes encore manquantes, dans l'ordre canonique. */
    val missing: List<SetupStep>
        get() = SetupStep.entries.filterNot { isSatisfied(it) }

    /** Étapes obligatoires encore manquantes. */
    val missingRequired: List<SetupStep>
        get() = missing.filter { it.required }

    /** Vrai si aucune étape ne manque. */
    val isComplete: Boolean
        get() = missing.isEmpty()

    /**
     * Faut-il afficher le bandeau de rappel ? Oui si une obligatoire manque ou si
     * l'utilisateur n'a pas refusé explicitement et qu'il reste quelque chose à configurer.
     */
    fun showsNotice(dismissed: Boolean): Boolean =
        missingRequired.isNotEmpty() || (!dismissed && missing.isNotEmpty())
}
