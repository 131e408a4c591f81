package fr.sytavio.lifetrack.data.training

import java.time.Instant

/**
 * Une ligne du planning : l'état [done], son origine ([doneSource]), les [evidence] d'une
 * validation automatique et, si saisi, le [completionId] (pour corriger), plus la réalité du jour
 * ([performed]). La [note] et les cibles ([sportTypes] + valeurs) complètent la ligne.
 */
data class TrainingItem(
    val id: Long,
    val name: String, // libellé (nom d'exercice ou titre libre)
    // > 1 : item mixte ; vide = item d'exercice ou mono-type imputable.
    val sportTypes: List<String> = emptyList(),
    val sessionId: Long = 0,
    val exerciseId: Long = 0, // 0 si libre
    val targetSets: Int? = null,
    val targetReps: Int? = null,
    val targetWeightKg: Double? = null,
    val targetDurationMin: Int? = null,
    val targetDistanceKm: Double? = null,
    val note: String? = null,
    val done: Boolean = false,
    val doneAt: Instant? = null,
    // Origine de la validation (null si non validé).
    val doneSource: TrainingCheckSource? = null,
    val evidence: TrainingEvidence? = null, // éléments d'une validation automatique
    val completionId: Long? = null, // si saisi : id de la completion
    val performed: CompletionValues? = null, // réalité du jour
) {
    /** Validé automatiquement (source AUTO). */
    val isAutomatic: Boolean get() = doneSource == TrainingCheckSource.AUTO

    /** Validé avec une completion saisie : corrigeable. */
    val isCorrectable: Boolean get() = done && completionId != null

    /** Pas de type sportif mais un exercice ancre : ne peut pas être coché automatiquement. */
    val cannotAutoTick: Boolean get() = sportTypes.isEmpty() && exerciseId > 0
}
