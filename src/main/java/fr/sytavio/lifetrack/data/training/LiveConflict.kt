/*
 * Immutable conflict record for a live session; the linked session id, name and day may each be
 * null.
 */
package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

data class LiveConflict(
    val liveSessionId: Long,
    val sessionId: Long?,
    val sessionName: String?,
    val day: LocalDate?,
    val setsCount: Int,
    val message: String,
)
