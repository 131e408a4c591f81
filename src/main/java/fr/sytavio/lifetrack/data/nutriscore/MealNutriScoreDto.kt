/*
 * Holds a meal-level Nutri-Score payload decoded with kotlinx.serialization and turns it into a
 * MealNutriScore. The meal's own score fields go through the same NutriScoreDto conversion used
 * for single scores, and coverage and beverages are converted alongside.
 */
package fr.sytavio.lifetrack.data.nutriscore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let a payload that omits keys still decode, falling back to status "unavailable" and a
 * fixed color.
 */
@Serializable
internal data class MealNutriScoreDto(
    val grade: String? = null,
    val status: String = "unavailable",
    val version: String? = null,
    val scale: String? = null,
    val points: Int? = null,
    val color: String = "#8A8F98",
    val label: String = "",
    @SerialName("source_label") val sourceLabel: String? = null,
    val breakdown: NutriBreakdownDto? = null,
    val assumptions: List<String> = emptyList(),
    val missing: List<String> = emptyList(),
    val reason: String? = null,
    @SerialName("reason_label") val reasonLabel: String? = null,
    val notice: String = "",
    val attribution: String = "",
    val coverage: NutriCoverageDto = NutriCoverageDto(),
    val beverages: List<NutriScoreDto> = emptyList(),
) {
    fun toMealScore(): MealNutriScore {
        // Copying the fields into a NutriScoreDto keeps one shared toScore() path for meal and
        // beverage scores.
        val score = NutriScoreDto(
            grade = grade,
            status = status,
            version = version,
            scale = scale,
            points = points,
            color = color,
            label = label,
            sourceLabel = sourceLabel,
            breakdown = breakdown,
            assumptions = assumptions,
            missing = missing,
            reason = reason,
            reasonLabel = reasonLabel,
            notice = notice,
            attribution = attribution,
        ).toScore()
        // map converts each beverage in its original order, and an empty list stays empty.
        return MealNutriScore(
            score = score,
            coverage = coverage.toCoverage(),
            beverages = beverages.map { it.toScore() },
        )
    }
}
