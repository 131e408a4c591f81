/*
 * Turns the decoded cooking payload into a Cooking value. toCooking filters each field through
 * positive(), text() and the fromWire lookups, and converts the nested yield default and guess
 * with their own converters. The cooked state decides which of two branches survives: the state
 * source and weighed factors when it is known, or the guess when it is absent. refusal pairs each
 * weighed factor with a reason, so exactly one of the two is non-null.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes; preparedValues falls
 * back to false rather than null.
 */
@Serializable
data class CookingDto(
    @SerialName("values_are_cooked") val valuesAreCooked: Boolean? = null,
    @SerialName("state_source") val stateSource: String? = null,
    @SerialName("state_label") val stateLabel: String? = null,
    @SerialName("prepared_values") val preparedValues: Boolean = false,
    @SerialName("preparation_note") val preparationNote: String? = null,
    @SerialName("yield_ratio") val yieldRatio: Double? = null,
    @SerialName("yield_source") val yieldSource: String? = null,
    @SerialName("yield_label") val yieldLabel: String? = null,
    @SerialName("yield_measurement_label") val yieldMeasurementLabel: String? = null,
    @SerialName("measured_raw_g") val measuredRawG: Double? = null,
    @SerialName("measured_cooked_g") val measuredCookedG: Double? = null,
    @SerialName("yield_default") val yieldDefault: CookingYieldDefaultDto? = null,
    @SerialName("factor_if_weighed_cooked") val factorIfWeighedCooked: Double? = null,
    @SerialName("factor_if_weighed_raw") val factorIfWeighedRaw: Double? = null,
    @SerialName("reason_if_weighed_cooked") val reasonIfWeighedCooked: String? = null,
    @SerialName("reason_if_weighed_raw") val reasonIfWeighedRaw: String? = null,
    @SerialName("guess") val guess: CookingGuessDto? = null,
    @SerialName("notice") val notice: String? = null,
    @SerialName("declare_endpoint") val declareEndpoint: String? = null,
) {
    /** Every factor is tolerant to absent & null: a factor is only usable
     *  when present AND `> 0`. With an absent state, the state source and
     *  the weighed factors are dropped and the guess is used instead. */
    @Suppress("CyclomaticComplexMethod")
    fun toCooking(): Cooking {
        val cooked = valuesAreCooked
        // The source depends on a known state: if stateSource is sent but values_are_cooked is
        // absent, stateSource comes out null.
        val source = if (cooked != null) CookingStateSource.fromWire(stateSource) else null
        val ratio = yieldRatio.positive()
        val measuredRaw = measuredRawG.positive()
        val measuredCooked = measuredCookedG.positive()
        // Both sides must pass positive(). With raw 200 and cooked absent, the raw grams and the
        // measurement label are also dropped.
        val hasMeasurement = measuredRaw != null && measuredCooked != null
        // When cooked is null, both weighed factors become null, and refusal then reports
        // STATE_UNKNOWN for each unless the wire names a reason.
        val weighedCooked = if (cooked != null) factorIfWeighedCooked.positive() else null
        val weighedRaw = if (cooked != null) factorIfWeighedRaw.positive() else null
        // Because cooked is either null or not, guess and the weighed factors are never set at the
        // same time.
        return Cooking(
            valuesAreCooked = cooked,
            stateSource = source,
            stateLabel = text(stateLabel),
            preparedValues = preparedValues,
            preparationNote = text(preparationNote),
            yieldRatio = ratio,
            yieldSource = if (ratio != null) CookingYieldSource.fromWire(yieldSource) else null,
            yieldLabel = text(yieldLabel),
            // Measured grams are only kept as a pair: a lone side is dropped.
            yieldMeasurementLabel = if (hasMeasurement) text(yieldMeasurementLabel) else null,
            measuredRawG = if (hasMeasurement) measuredRaw else null,
            measuredCookedG = if (hasMeasurement) measuredCooked else null,
            yieldDefault = yieldDefault?.toDefault(),
            factorIfWeighedCooked = weighedCooked,
            factorIfWeighedRaw = weighedRaw,
            reasonIfWeighedCooked = refusal(weighedCooked, reasonIfWeighedCooked),
            reasonIfWeighedRaw = refusal(weighedRaw, reasonIfWeighedRaw),
            guess = if (cooked == null) guess?.toGuess() else null,
            notice = text(notice),
            declareEndpoint = text(declareEndpoint),
        )
    }

    /** No reason when a factor is usable; otherwise the served reason, or
     *  STATE_UNKNOWN / YIELD_UNKNOWN when the wire gives none. */
    private fun refusal(factor: Double?, served: String?): CookingReason? =
        if (factor != null) {
            null
        } else {
            // This reads the valuesAreCooked property directly, which holds the same value as the
            // local cooked. For example, cooked true with factor 0 and no served reason gives
            // YIELD_UNKNOWN.
            CookingReason.fromWire(served)
                ?: if (valuesAreCooked == null) CookingReason.STATE_UNKNOWN else CookingReason.YIELD_UNKNOWN
        }
}
