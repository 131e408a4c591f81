package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.PlanningScreen
import fr.sytavio.lifetrack.data.training.ReminderSettings

/**
 * État de présentation du planning.
 */
data class TrainingPlanningUiState(
    /** Première lecture en cours, avant tout résultat (aucune donnée jamais reçue). */
    val loading: Boolean = true,
    /** Dernière donnée reçue et écran calculé, null tant qu'aucune n'a été reçue. */
    val screen: PlanningScreen? = null,
    /** Erreur à afficher, ou null. */
    val error: String? = null,
    /** L'écran est indisponible. */
    val unavailable: Boolean = false,
    /** Libellé précomposé de fraîcheur, ou null sans date de synchronisation. */
    val staleLabel: String? = null,
    /** Une mutation est en cours. */
    val busy: Boolean = false,
    /** Avertissement non bloquant d'une mutation déjà écrite. */
    val notice: TrainingNotice? = null,
    /** Jours disponibles en cours de modification ; null tant qu'aucun chip n'a été touché. */
    val draftWeekdays: Set<Int>? = null,
    /** Réglages des rappels en cours de modification ; null tant qu'aucun n'a été touché. */
    val draftReminders: ReminderDraft? = null,
    /** La sélection d'heure est affichée. */
    val timePickerOpen: Boolean = false,
    /** La permission de publication est accordée. */
    val notificationsAllowed: Boolean = true,
    /** L'exécution exacte est autorisée. */
    val exactAlarms: Boolean = true,
) {
    /**
     * The spinner shows only before any data arrives, and error or unavailable takes precedence. A
     * reload after data was received keeps showing that data.
     */
    val showsLoading: Boolean get() = loading && screen == null && error == null && !unavailable

    /**
     * An error does not replace data already received, and unavailable hides the error.
     */
    val showsError: Boolean get() = error != null && screen == null && !unavailable

    /** Jours affichés : le brouillon en cours, sinon la vérité confirmée. */
    val weekdays: Set<Int>
        get() = draftWeekdays ?: (screen?.availability?.weekdays ?: emptyList()).toSet()

    /** Réglages affichés : le brouillon en cours, sinon la vérité confirmée. */
    val reminders: ReminderDraft
        get() = draftReminders ?: ReminderDraft.of(screen?.reminders ?: ReminderSettings())

    /** Le brouillon de jours diffère de la vérité confirmée. */
    val availabilityDirty: Boolean
        get() {
            // Without a draft, no chip was touched, so the state is not dirty even if no data was
            // received.
            val draft = draftWeekdays ?: return false
            // The comparison is between sets, so order and duplicates are ignored. For example,
            // draft {0, 2} equals confirmed [2, 0, 0].
            return draft != (screen?.availability?.weekdays ?: emptyList()).toSet()
        }

    /** Rappels activés sans heure retenue. */
    val remindersIncomplete: Boolean get() = reminders.enabled && reminders.time == null

    /** Notice de permission : rappels activés, permission refusée. */
    val showsPermissionNotice: Boolean get() = reminders.enabled && !notificationsAllowed

    /** Notice d'exécution inexacte : rappels activés, alarmes exactes refusées. */
    val showsInexactNotice: Boolean
        get() = reminders.enabled && notificationsAllowed && !exactAlarms
}
