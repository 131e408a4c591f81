package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalDate

/**
 * One live training session as shown in the timeline.
 */
data class LiveSessionSummary(
    val id: Long,
    val state: LiveSessionState,
    /** Display label for [state]. */
    val stateLabel: String,
    /** Optional extra text accompanying the state label. */
    val stateNote: String? = null,
    val mode: LiveSessionMode = LiveSessionMode.FULL,
    /** Display label for [mode]. */
    val modeLabel: String = "",
    val minimalRule: String? = null,
    val day: LocalDate,
    val sessionId: Long? = null,
    val sessionName: String,
    val planName: String? = null,
    val startedAt: Instant? = null,
    val endedAt: Instant? = null,
    /** Duration in seconds. */
    val durationS: Int? = null,
    val setsCount: Int = 0,
    val note: String? = null,
)
