package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * Résultat d'une passe de rapprochement : date, règle utilisée,
 * nombre d'éléments créés et motifs des éléments sautés.
 */
data class MatchingRun(
    val date: LocalDate,
    val rule: String?,
    val createdCount: Int,
    val skipped: List<String>,
)
