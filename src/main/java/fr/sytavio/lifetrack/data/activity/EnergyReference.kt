/*
 * Energy reference in kcal with its basis; usable only when kcal, the implied body mass and the
 * profile weight are all set.
 */
package fr.sytavio.lifetrack.data.activity

data class EnergyReference(
    val kcal: Double?,
    val basis: String?,
    val basisLabel: String?,
    val source: String?,
    val impliedBodyMassKg: Double?,
    val profileWeightKg: Double?,
) {
    val isUsable: Boolean
        get() = kcal != null &&
            impliedBodyMassKg != null &&
            profileWeightKg != null
}
