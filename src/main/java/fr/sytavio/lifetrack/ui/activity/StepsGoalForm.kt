package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.StepsGoal

/**
 * État de l'éditeur de l'objectif de pas. Un seul champ de saisie : le nombre
 * (en direct, validé contre [goal]) et où en est l'écriture ([saving]).
 *
 * La logique (parse, bornes légitimes, est-ce modifié) tient ici.
 * L'interface la lit, ne la porte pas.
 */
data class StepsGoalForm(
    val goal: StepsGoal,
    val value: String,
    val saving: Boolean = false,
    val error: String? = null,
) {
    /** Le nombre saisi, ou `null` s'il n'est pas un entier. */
    val parsed: Int? get() = parse(value)

    /**
     * Vrai quand la saisie est remplie mais hors de la plage légitime, ou n'est
     * pas un entier. Un champ vide n'est pas hors bornes : c'est juste inachevé.
     */
    val outOfBounds: Boolean
        get() = value.isNotBlank() && parsed?.let { !goal.accepts(it) } != false

    /**
     * Enregistrer n'a de sens que si la saisie est VALIDE et DIFFÉRENTE de la
     * valeur déjà enregistrée.
     */
    val canSave: Boolean
        get() = !saving && parsed.let { it != null && goal.accepts(it) && it != goal.stepsGoal }

    /**
     * Remettre la cible par défaut n'a de sens que si l'objectif n'est pas déjà
     * celui par défaut.
     */
    val canReset: Boolean get() = !saving && !goal.isDefault

    companion object {
        /** Construit l'état du formulaire depuis l'objectif — la saisie part de la valeur réelle. */
        fun of(goal: StepsGoal): StepsGoalForm =
            StepsGoalForm(goal = goal, value = goal.stepsGoal.toString())

        /**
         * Lit la saisie en nombre de pas, ou `null` si ce n'est pas un entier. Les
         * espaces (de groupage ou autres) sont ignorés.
         */
        fun parse(raw: String): Int? {
            // Any whitespace is dropped, so grouped input such as "12 500" reads as 12500.
            val digits = raw.filterNot(Char::isWhitespace)
            // Non-digit text or a value past the Int range gives null instead of throwing. A
            // leading sign still parses, so "-5" yields -5 and range checks are left to
            // goal.accepts.
            return digits.ifEmpty { null }?.toIntOrNull()
        }
    }
}
