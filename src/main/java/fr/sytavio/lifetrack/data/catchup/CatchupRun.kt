/*
 * Holds one catch-up run; its food id, food name and applied time may be absent.
 */
package fr.sytavio.lifetrack.data.catchup

import java.time.Instant

data class CatchupRun(
    val id: Long,
    val foodItemId: Long?,
    val foodName: String?,
    val weighedCooked: Boolean,
    val appliedAt: Instant?,
    val entriesUpdated: Int,
)
