package fr.sytavio.lifetrack.data.catchup

/**
 * Projection d'une conversion : kcal, delta et nombre de saisies convertibles ou ignorées.
 */
data class CatchupProjection(
    val kcal: Double?,
    val deltaKcal: Double,
    val entriesConvertible: Int,
    val entriesSkipped: Int,
)
