/*
 * Carries one Nutri-Score result. A no-argument instance means no score: null grade, UNAVAILABLE
 * status, the neutral color and empty texts. The three flags are recomputed from grade, version
 * and status on every read, so they always match those fields.
 */
package fr.sytavio.lifetrack.data.nutriscore

data class NutriScore(
    val grade: String? = null,
    val status: NutriStatus = NutriStatus.UNAVAILABLE,
    val version: String? = null,
    val scale: String? = null,
    val points: Int? = null,
    val colorHex: String = NEUTRAL_COLOR,
    val label: String = "",
    val sourceLabel: String? = null,
    val breakdown: NutriBreakdown? = null,
    val assumptions: List<String> = emptyList(),
    val missing: List<String> = emptyList(),
    val reason: String? = null,
    val reasonLabel: String? = null,
    val notice: String = "",
    val attribution: String = "",
) {
    val hasGrade: Boolean get() = grade != null
    /**
     * This is an exact string match, so a version such as "2023 " yields false.
     */
    val is2023: Boolean get() = version == VERSION_2023
    val isComputed: Boolean get() = status == NutriStatus.COMPUTED

    companion object {
        const val VERSION_2023 = "2023"
        const val SCALE_GENERAL = "general"
        const val SCALE_BEVERAGE = "beverage"
        const val SCALE_FAT_OIL_NUTS = "fat_oil_nuts"
        const val NEUTRAL_COLOR = "#8A8F98"
    }
}
