/*
 * Records how food values relate to cooking, either as a raw/cooked weight pair or as a direct
 * yield ratio. problem() checks it in a fixed order and reports the first issue found, or null.
 */
package fr.sytavio.lifetrack.sync.food

data class CookingDeclaration(
    val valuesAreCooked: Boolean? = null,
    val rawG: Double? = null,
    val cookedG: Double? = null,
    val yieldRatio: Double? = null,
) {
    val effectiveRatio: Double?
        get() = when {
            // A weighed pair wins over yieldRatio: 100 g raw cooking to 250 g gives 2.5.
            rawG != null && cookedG != null && rawG > 0.0 -> cookedG / rawG
            else -> yieldRatio
        }

    fun problem(): CookingDeclarationProblem? = when {
        (rawG != null) != (cookedG != null) -> CookingDeclarationProblem.HALF_MEASUREMENT
        rawG != null && cookedG != null && yieldRatio != null -> CookingDeclarationProblem.BOTH_FORMS
        rawG != null && cookedG != null && (rawG <= 0.0 || cookedG <= 0.0) ->
            CookingDeclarationProblem.NOT_POSITIVE
        // A null ratio passes, while 0.05 or 12 is rejected.
        effectiveRatio?.let { it < YIELD_MIN || it > YIELD_MAX } == true ->
            CookingDeclarationProblem.OUT_OF_RANGE
        else -> null
    }

    companion object {
        val Cleared = CookingDeclaration()

        // Accepted bounds for the cooked/raw yield ratio.
        const val YIELD_MIN = 0.1
        const val YIELD_MAX = 10.0
    }
}
