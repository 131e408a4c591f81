/*
 * Decodes the backend's live-session summary and converts it into the app's LiveSessionSummary
 * model. Decoding never requires a field, because each constructor parameter has a default.
 * toSummary is the only place where those raw values are checked and given fallbacks before the
 * rest of the app sees them.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── DTO serveur ───────────────────────────────────────────────────────────────
// Miroir JSON de la réponse du backend. On tolère les champs manquants, et les
// noms snake_case sont mappés via @SerialName.

@Serializable
data class LiveSessionSummaryDto(
    val id: Long = 0L,
    val state: String = "",
    @SerialName("state_label") val stateLabel: String = "",
    @SerialName("state_note") val stateNote: String? = null,
    val mode: String? = null,
    @SerialName("mode_label") val modeLabel: String = "",
    // Plancher d'exécution minimal (facultatif).
    @SerialName("minimal_rule") val minimalRule: String? = null,
    // Jour sous forme de date texte — facultatif.
    val day: String? = null,
    @SerialName("session_id") val sessionId: Long? = null,
    @SerialName("session_name") val sessionName: String = "",
    @SerialName("plan_id") val planId: Long? = null,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("sets_count") val setsCount: Int = 0,
    val note: String? = null,
) {
    /**
     * Fields that are out of range become null or a default instead of failing. A sessionId of 0
     * or less becomes null, but a durationS of 0 is kept because the check is >= 0. A durationS of
     * -5 becomes null, and a setsCount of -3 becomes 0. A missing or unparsable day becomes
     * EPOCH_DAY, so the day is never null.
     */
    fun toSummary(): LiveSessionSummary = LiveSessionSummary(
        id = id,
        state = LiveSessionState.of(state),
        stateLabel = stateLabel.trim(),
        stateNote = stateNote.clean(),
        // Mode absent ou inconnu → repli sur FULL.
        mode = LiveSessionMode.of(mode) ?: LiveSessionMode.FULL,
        modeLabel = modeLabel.trim(),
        minimalRule = minimalRule.clean(),
        day = parseDateOrNull(day) ?: EPOCH_DAY,
        sessionId = sessionId?.takeIf { it > 0 },
        sessionName = sessionName.trim(),
        planName = planName.clean(),
        startedAt = parseInstantLenient(startedAt),
        endedAt = parseInstantLenient(endedAt),
        durationS = durationS?.takeIf { it >= 0 },
        setsCount = setsCount.coerceAtLeast(0),
        note = note.clean(),
    )
}
