/*
 * Immutable supplement record whose fields all have defaults, so a no-argument instance is valid.
 */
package fr.sytavio.lifetrack.data.physiological

data class PhysiologicalSupplement(
    val tier: String? = null,
    val tierLabel: String = "",
    val energyKcal: Double = 0.0,
    val proteinG: Double = 0.0,
    val hasPublishedValue: Boolean = false,
    val source: String = "",
    val energyLabel: String = "",
    val note: String = "",
) {
    /**
     * Zero or negative energy counts as having none.
     */
    val hasEnergy: Boolean get() = energyKcal > 0.0
}
