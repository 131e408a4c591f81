package fr.sytavio.lifetrack.sync.food

/**
 * Cuisson d'un aliment : état déclaré, rendement, mesures cru/cuit et facteurs de conversion selon
 * que la quantité a été pesée cuite ou crue.
 */
data class Cooking(
    val valuesAreCooked: Boolean? = null,
    val stateSource: CookingStateSource? = null,
    val stateLabel: String? = null,
    val preparedValues: Boolean = false,
    val preparationNote: String? = null,
    val yieldRatio: Double? = null,
    val yieldSource: CookingYieldSource? = null,
    val yieldLabel: String? = null,
    val yieldMeasurementLabel: String? = null,
    val measuredRawG: Double? = null,
    val measuredCookedG: Double? = null,
    val yieldDefault: CookingYieldDefault? = null,
    val factorIfWeighedCooked: Double? = null,
    val factorIfWeighedRaw: Double? = null,
    val reasonIfWeighedCooked: CookingReason? = null,
    val reasonIfWeighedRaw: CookingReason? = null,
    val guess: CookingGuess? = null,
    val notice: String? = null,
    val declareEndpoint: String? = null,
) {
    /** Vrai si la cuisson a quelque chose à dire. */
    val isRelevant: Boolean
        get() = stateSource == CookingStateSource.DECLARED ||
            yieldSource != null ||
            yieldDefault != null ||
            guess != null

    /** Vrai si les poids cru et cuit mesurés sont tous deux connus. */
    val hasMeasurement: Boolean get() = measuredRawG != null && measuredCookedG != null

    /** Facteur selon l'état pesé ; null si l'état est inconnu. */
    fun factorFor(weighedCooked: Boolean?): Double? = when (weighedCooked) {
        // An unknown weighed state yields no factor, so sheetAmount and sendableState return null
        // and both conversion checks are false.
        null -> null
        true -> factorIfWeighedCooked
        false -> factorIfWeighedRaw
    }

    /**
     * Uses the same selection as factorFor, giving the reason paired with that state's factor.
     */
    fun reasonFor(weighedCooked: Boolean?): CookingReason? = when (weighedCooked) {
        null -> null
        true -> reasonIfWeighedCooked
        false -> reasonIfWeighedRaw
    }

    /** Quantité pesée convertie par le facteur de l'état ; null si la quantité ou le facteur manque. */
    fun sheetAmount(weighed: Double?, weighedCooked: Boolean?): Double? {
        // If sanitizeQuantity yields null, the amount is null before any factor is looked up.
        val value = FoodMath.sanitizeQuantity(weighed) ?: return null
        // A missing factor returns null rather than passing the amount through unconverted.
        val factor = factorFor(weighedCooked) ?: return null
        // Example: 150 weighed with a factor of 0.4 gives 60.0 before round1.
        return FoodMath.round1(value * factor)
    }

    /** État pesé, ou null si aucun facteur ne lui correspond. */
    fun sendableState(weighedCooked: Boolean?): Boolean? =
        weighedCooked.takeIf { factorFor(it) != null }

    /** Vrai si l'état pesé est celui de la fiche (facteur 1). */
    fun isSameState(weighedCooked: Boolean?): Boolean =
        weighedCooked != null && factorFor(weighedCooked) == 1.0

    /** Vrai si un facteur connu et différent de 1 s'applique. */
    fun convertsSheetFrame(weighedCooked: Boolean?): Boolean =
        factorFor(weighedCooked)?.let { it != 1.0 } == true
}
