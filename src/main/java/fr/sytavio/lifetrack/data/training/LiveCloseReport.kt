package fr.sytavio.lifetrack.data.training

/**
 * Retour de CLÔTURE d'une séance live : la séance close, ses complétions, et
 * les comptes [createdCount], [updatedCount] et [unlinkedSets].
 */
data class LiveCloseReport(
    val session: LiveSession,
    val completions: List<LiveCompletion> = emptyList(),
    val createdCount: Int = 0,
    val updatedCount: Int = 0,
    val unlinkedSets: Int = 0,
)
