/*
 * Decodes a minimal training-session payload, every field defaulted, and maps it to a
 * MinimalSession.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MinimalSessionDto(
    val available: Boolean = true,
    val rule: String = "",
    val source: String = "",
    val mode: String? = null,
    @SerialName("mode_label")
    val modeLabel: String = "",
) {
    fun toMinimal(): MinimalSession? {
        // Returns no session at all when clean() gives null for the rule; the other strings are
        // only trimmed.
        val cleanRule = rule.clean() ?: return null
        // Whenever LiveSessionMode.of returns null, including for a missing mode, the mode falls
        // back to MINIMAL.
        return MinimalSession(
            available = available,
            rule = cleanRule,
            source = source.trim(),
            mode = LiveSessionMode.of(mode) ?: LiveSessionMode.MINIMAL,
            modeLabel = modeLabel.trim(),
        )
    }
}
