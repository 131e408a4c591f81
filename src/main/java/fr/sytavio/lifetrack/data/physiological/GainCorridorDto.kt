/*
 * Converts one decoded JSON gain corridor entry into the GainCorridor domain model, rejecting
 * entries that lack required numbers. Decoding fills absent keys with defaults (empty strings,
 * null numbers), and toCorridor then checks the required values before building the model.
 */
package fr.sytavio.lifetrack.data.physiological

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Internal serialisation shape for one gain corridor entry. Mirrors
 * the [GainCorridor] domain model plus the human-readable `note` and `source`
 * fields in the JSON.
 */
@Serializable
data class GainCorridorDto(
    val category: String = "",
    @SerialName("category_label") val categoryLabel: String = "",
    @SerialName("pre_pregnancy_weight_kg") val prePregnancyWeightKg: Double? = null,
    @SerialName("pre_pregnancy_bmi") val prePregnancyBmi: Double? = null,
    @SerialName("total_min_kg") val totalMinKg: Double? = null,
    @SerialName("total_max_kg") val totalMaxKg: Double? = null,
    @SerialName("weekly_min_kg") val weeklyMinKg: Double? = null,
    @SerialName("weekly_max_kg") val weeklyMaxKg: Double? = null,
    @SerialName("expected_min_kg") val expectedMinKg: Double? = null,
    @SerialName("expected_max_kg") val expectedMaxKg: Double? = null,
    @SerialName("gain_kg") val gainKg: Double? = null,
    val note: String = "",
    val source: String = "",
) {
    /**
     * Returns null as soon as any of the six required numbers is null, without throwing; e.g. an
     * entry with every key except weekly_max_kg yields null.
     */
    fun toCorridor(): GainCorridor? {
        val pre = prePregnancyWeightKg ?: return null
        val bmi = prePregnancyBmi ?: return null
        val totalMin = totalMinKg ?: return null
        val totalMax = totalMaxKg ?: return null
        val weeklyMin = weeklyMinKg ?: return null
        val weeklyMax = weeklyMaxKg ?: return null
        // Category is not checked, so a missing key gives an empty category; label, note and
        // source are trimmed, while the expected range and gainKg pass through and may stay null.
        return GainCorridor(
            category = category,
            categoryLabel = categoryLabel.trim(),
            prePregnancyWeightKg = pre,
            prePregnancyBmi = bmi,
            totalMinKg = totalMin,
            totalMaxKg = totalMax,
            weeklyMinKg = weeklyMin,
            weeklyMaxKg = weeklyMax,
            expectedMinKg = expectedMinKg,
            expectedMaxKg = expectedMaxKg,
            gainKg = gainKg,
            note = note.trim(),
            source = source.trim(),
        )
    }
}
