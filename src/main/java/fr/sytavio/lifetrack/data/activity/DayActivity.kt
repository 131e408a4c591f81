/*
 * Holds one day's activity totals, each null when unknown, plus per-field source labels and
 * optional energy data.
 */
package fr.sytavio.lifetrack.data.activity

import java.time.LocalDate

data class DayActivity(
    val date: LocalDate,
    val steps: Int?,
    val activeKcal: Double?,
    val totalKcal: Double?,
    val distanceM: Int?,
    val activeMinutes: Int?,
    val floors: Int?,
    val fieldSources: Map<String, String> = emptyMap(),
    val energy: DayEnergy? = null,
) {
    /**
     * Converts metres to kilometres, e.g. 2500 gives 2.5; null distanceM stays null.
     */
    val distanceKm: Double?
        get() = distanceM?.let { it / 1000.0 }

    /**
     * A day holding only totalKcal, activeMinutes or floors still counts as empty.
     */
    val isEmpty: Boolean get() = steps == null && activeKcal == null && distanceM == null
}
