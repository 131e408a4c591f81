package fr.sytavio.lifetrack.data.training

/**
 * Un exercice réalisé en plus, rattaché à une séance.
 * [source] distingue un ajout manuel d'une validation automatique.
 */
data class TrainingExtraCompletion(
    val completionId: Long,
    val name: String,
    val source: TrainingCheckSource,
    val performed: CompletionValues?,
) {
    /**
     * Only AUTO counts as automatic; every other source yields false.
     */
    val isAutomatic: Boolean get() = source == TrainingCheckSource.AUTO
}
