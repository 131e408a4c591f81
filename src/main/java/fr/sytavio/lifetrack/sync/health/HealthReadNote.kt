package fr.sytavio.lifetrack.sync.health

import kotlinx.serialization.Serializable

/**
 * One entry in the read journal.
 */
@Serializable
data class HealthReadNote(
    val atEpochMs: Long,
    val dataType: String,
    val reason: HealthDiscardReason,
    val count: Int,
    /** Optional free-text detail. */
    val detail: String? = null,
)
