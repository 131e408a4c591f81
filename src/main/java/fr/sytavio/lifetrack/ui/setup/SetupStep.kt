package fr.sytavio.lifetrack.ui.setup

/**
 * Étape du parcours de premier paramétrage. Ordre canonique :
 * [ACCOUNT] → [PROFILE] → [GOAL] → [TARGETS] → [PRECISION].
 *
 * Les 2 premières sont obligatoires (cf. [SetupStatus.missingRequired]) ; les suivantes
 * sont optionnelles.
 */
enum class SetupStep(val required: Boolean) {
    /** Compte + session. */
    ACCOUNT(required = true),

    /** Profil de base. */
    PROFILE(required = true),

    /** Objectif actif rattaché au compte. */
    GOAL(required = false),

    /** Cibles quotidiennes personnalisées. */
    TARGETS(required = false),

    /** Précision automatique. */
    PRECISION(required = false);

    /** Étape suivante dans l'ordre canonique, ou `null` si déjà la dernière. */
    fun next(): SetupStep? = SetupStep.entries.getOrNull(ordinal + 1)

    /** Étape précédente dans l'ordre canonique, ou `null` si c'est déjà la première. */
    fun previous(): SetupStep? = SetupStep.entries.getOrNull(ordinal - 1)
}
