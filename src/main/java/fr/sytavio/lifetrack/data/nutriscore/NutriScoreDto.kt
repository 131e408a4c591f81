/*
 * Decodes a Nutri-Score payload into a DTO whose fields all have defaults, then converts it to the
 * domain NutriScore by trimming strings, dropping blanks and replacing values outside known sets.
 */
package fr.sytavio.lifetrack.data.nutriscore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of a Nutri-Score payload; every field has a default so absent fields decode
 * cleanly. Mapped to [NutriScore] after loose normalisation by [toScore].
 */
@Serializable
internal data class NutriScoreDto(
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
) {
    /**
     * Blank optional strings become null and blank list entries are removed, while non-null
     * strings are only trimmed, so label can end up empty.
     */
    fun toScore(): NutriScore {
        // The grade is trimmed and lowercased before the GRADES check, so " B " is looked up as
        // "b"; anything not in GRADES becomes null instead of failing.
        val normalizedGrade = grade?.trim()?.lowercase()?.takeIf { it in GRADES }
        // A color that fails HEX after trimming falls back to the same grey as the field default,
        // and points pass through as given.
        return NutriScore(
            grade = normalizedGrade,
            status = NutriStatus.fromWire(status),
            version = version?.trim()?.takeIf { it.isNotEmpty() },
            scale = scale?.trim()?.lowercase()?.takeIf { it.isNotEmpty() },
            points = points,
            colorHex = color.trim().takeIf { HEX.matches(it) } ?: "#8A8F98",
            label = label.trim(),
            sourceLabel = sourceLabel?.trim()?.takeIf { it.isNotEmpty() },
            breakdown = breakdown?.toBreakdown(),
            assumptions = assumptions.map { it.trim() }.filter { it.isNotEmpty() },
            missing = missing.map { it.trim() }.filter { it.isNotEmpty() },
            reason = reason?.trim()?.takeIf { it.isNotEmpty() },
            reasonLabel = reasonLabel?.trim()?.takeIf { it.isNotEmpty() },
            notice = notice.trim(),
            attribution = attribution.trim(),
        )
    }
}
