/*
 * Gives the three outcomes of checking or editing a training item: the applied item, a refusal
 * with failure and message, or unavailability.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.SyncFailure

/** Issue d'une coche / modification d'un item. */
sealed interface TrainingCheckResult {
    data class Applied(val item: TrainingItem) : TrainingCheckResult

    data class Refused(val failure: SyncFailure, val message: String) : TrainingCheckResult

    data object Unavailable : TrainingCheckResult
}
