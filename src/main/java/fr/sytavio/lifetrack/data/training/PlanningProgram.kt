package fr.sytavio.lifetrack.data.training

/**
 * Aggregated program-level declarations.
 */
data class PlanningProgram(
    val planId: Long,
    val name: String,
    val programRef: String? = null,
    val sessionsPerWeek: Int? = null,
    val weeklySessions: Int = 0,
    val minGapHours: Int? = null,
    val sessionMinutes: Int? = null,
) {
    /** True when a declared weekly rhythm exists and differs from the counted weekly sessions. */
    val declaresDifferentRhythm: Boolean
        get() {
            // No declared rhythm, or zero counted sessions, means no mismatch. For example,
            // declared 3 with 4 counted gives true.
            val declared = sessionsPerWeek ?: return false
            return weeklySessions > 0 && declared != weeklySessions
        }
}
