package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettings
import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.ui.targets.TargetNumbers

/**
 * État du formulaire de précision journalière, exposé par le ViewModel — *pure*, comme
 * [ProfileFormState], pour être testable sans Android.
 *
 * **Précision** : `null` = pas encore for(c)é par l'utilisateur → elle suit alors la
 * précision des [settings]. Dès qu'elle est renseignée, elle devient un choix explicite gelé
 * dans l'état.
 *
 * **Mode Cheat Day** : `null` = pas touché, suit la préférence persistée.
 *
 * @property blockedByMissingProfile vrai si le profil n'est pas complété : l'enregistrement est
 *   alors impossible.
 */
data class PrecisionFormState(
    val settings: CalorieRangeSettings = CalorieRangeSettings.UNKNOWN,
    /** Précision choisie par l'utilisateur ; `null` tant qu'il n'a pas touché au réglage. */
    val precisionPct: Double? = null,
    /** Mode Cheat Day choisi en écran ; `null` tant qu'il ne l'a pas touché. */
    val cheatDayMode: CheatDayMode? = null,
    /** Objectif kcal saisi, en texte libre. */
    val cheatDayKcal: String = "",
    val blockedByMissingProfile: Boolean = false,
) {
    /** Précision affichée — choix de l'utilisateur, sinon celle des réglages. */
    val effectivePrecision: Double
        get() = precisionPct ?: settings.precisionPct

    /** Mode affiché — choix écran, sinon préférence persistée. */
    val effectiveMode: CheatDayMode
        get() = cheatDayMode ?: settings.cheatDayMode

    /** Objectif saisi en entier, ou `null` s'il est vide/invalide. */
    val parsedCheatKcal: Int?
        get() = TargetNumbers.parse(cheatDayKcal)?.toInt()

    /**
     * Le formulaire peut être enregistré : pas tant que le profil manque. Si le mode exige un
     * montant, l'objectif doit aussi être un nombre valide.
     */
    val isSubmittable: Boolean
        get() = !blockedByMissingProfile &&
            (!effectiveMode.needsAmount || parsedCheatKcal != null)

    /** Aperçu de la bande verte pour la précision affichée, ou `null` sans aperçu. */
    val greenBand: IntRange?
        get() = settings.previewFor(effectivePrecision)?.greenBand

    /** Cible kcal/jour affichée à côté du curseur, ou `null` sans cible. */
    val targetKcal: Double?
        get() = settings.previewTargetKcal

    /**
     * Starts with precisionPct and cheatDayMode left null, so the effective values keep following
     * the settings until the user touches them. A null settings.cheatDayKcal becomes "", which
     * parses to null. If the persisted mode needs an amount, isSubmittable is then false until a
     * number is typed. For example, cheatDayKcal = 2500 gives the text "2500".
     */
    companion object {
        /**
         * État de départ pour une [settings] persistée : aucune précision ni aucun mode n'est
         * gelé, seul l'objectif kcal est repris des réglages.
         */
        fun of(settings: CalorieRangeSettings): PrecisionFormState =
            PrecisionFormState(
                settings = settings,
                cheatDayKcal = settings.cheatDayKcal?.toString().orEmpty(),
            )
    }
}
