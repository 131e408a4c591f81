package fr.sytavio.lifetrack.ui.main

import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.health.HealthReadNote

/**
 * État d'affichage d'un type côté UI (ligne de consentement).
 *
 * - [consented] : l'opt-in utilisateur (l'intention).
 * - [granted] / [missingOptional] : les permissions Health Connect accordées et les
 *   permissions optionnelles manquantes.
 */
data class DataTypeRow(
    val type: HealthDataType,
    val consented: Boolean,
    val granted: Boolean,
    val missingOptional: Set<String>,
    /** true si ce type n'a jamais été synchronisé avec succès. */
    val neverSynced: Boolean = false,
    /** Lectures Health Connect ignorées. */
    val discarded: List<HealthReadNote> = emptyList(),
) {
    /**
     * Both the user's opt-in and the Health Connect permission are needed; consent alone leaves
     * the row awaitingPermission.
     */
    val enabled: Boolean get() = consented && granted
    /**
     * Sensitivity comes from the type itself, not from consent or permission state.
     */
    val sensitive: Boolean get() = type.sensitive

    /** A donné son consentement mais la permission Health Connect n'est pas (encore) accordée. */
    val awaitingPermission: Boolean get() = consented && !granted
}
