/*
 * Decodes the server's snake_case payload for a training session in progress and turns it into the
 * domain LiveSession. Every property has a default, so keys missing from the JSON decode to zero,
 * empty or null instead of failing. toSession splits the work: header fields are repacked into
 * LiveSessionSummaryDto and converted by its toSummary, while rest, items and unlinked sets go
 * through their own converters.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, an absent key takes the default shown, so a payload without "id"
 * yields id 0 and a blank stateLabel.
 */
@Serializable
data class LiveSessionDto(
    val id: Long = 0,
    val state: String = "",
    @SerialName("state_label") val stateLabel: String = "",
    @SerialName("state_note") val stateNote: String? = null,
    val mode: String? = null,
    @SerialName("mode_label") val modeLabel: String = "",
    @SerialName("minimal_rule") val minimalRule: String? = null,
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
    val focus: String? = null,
    val warmup: String? = null,
    @SerialName("current_item_id") val currentItemId: Long? = null,
    @SerialName("is_complete") val isComplete: Boolean = false,
    @SerialName("sets_done") val setsDone: Int = 0,
    @SerialName("sets_planned") val setsPlanned: Int? = null,
    @SerialName("exercises_done") val exercisesDone: Int = 0,
    @SerialName("exercises_total") val exercisesTotal: Int = 0,
    @SerialName("volume_kg") val volumeKg: Double? = null,
    val rest: LiveRestDto = LiveRestDto(),
    val items: List<LiveItemDto> = emptyList(),
    @SerialName("unlinked_sets") val unlinkedSets: List<SetLogDto> = emptyList(),
) {
    /**
     * Compteurs négatifs ramenés à 0 ; current_item_id et volume_kg non
     * positifs, sets_planned négatif = absents. Items triés par position.
     */
    fun toSession(): LiveSession {
        // The shared header fields reuse the summary conversion instead of being cleaned here, so
        // any new field that also belongs in the summary must be copied into this call as well.
        val summary = LiveSessionSummaryDto(
            id = id,
            state = state,
            stateLabel = stateLabel,
            stateNote = stateNote,
            mode = mode,
            modeLabel = modeLabel,
            minimalRule = minimalRule,
            day = day,
            sessionId = sessionId,
            sessionName = sessionName,
            planId = planId,
            planName = planName,
            startedAt = startedAt,
            endedAt = endedAt,
            durationS = durationS,
            setsCount = setsCount,
            note = note,
        ).toSummary()
        // For example, volumeKg 0.0 becomes null but setsPlanned 0 stays 0. sortedBy is stable, so
        // items with equal positions keep their order from the server. Unlinked sets are numbered
        // from 1 in list order, so the third one is built with toSet(3).
        return LiveSession(
            summary = summary,
            focus = focus.clean(),
            warmup = warmup.clean(),
            currentItemId = currentItemId?.takeIf { it > 0 },
            isComplete = isComplete,
            setsDone = setsDone.coerceAtLeast(0),
            setsPlanned = setsPlanned?.takeIf { it >= 0 },
            exercisesDone = exercisesDone.coerceAtLeast(0),
            exercisesTotal = exercisesTotal.coerceAtLeast(0),
            volumeKg = volumeKg?.takeIf { it > 0 },
            rest = rest.toRest(),
            items = items
                .sortedBy { it.position }
                .map(LiveItemDto::toItem),
            unlinkedSets = unlinkedSets.mapIndexed { i, s ->
                s.toSet(i + 1)
            },
        )
    }
}
