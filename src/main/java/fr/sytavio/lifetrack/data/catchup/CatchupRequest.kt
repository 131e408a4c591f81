/*
 * Bundles catch-up flags with an optional date range whose ends default to null.
 */
package fr.sytavio.lifetrack.data.catchup

import java.time.LocalDate

data class CatchupRequest(
    val weighedCooked: Boolean,
    val dryRun: Boolean,
    val from: LocalDate? = null,
    val to: LocalDate? = null,
)
