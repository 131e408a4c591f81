/*
 * Immutable record describing one BMR method: its calculated BMR and TDEE, whether it can be used,
 * how it is shown, and the body measurements behind it.
 */
package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.profile.BmrMethod

/**
 * Only method and name are required; the defaults describe an unavailable, unselected option with
 * no results.
 */
data class BmrMethodOption(
    val method: BmrMethod,
    val name: String,
    val bmrKcal: Double? = null,
    val tdeeKcal: Double? = null,
    val available: Boolean = false,
    val unavailableReason: String? = null,
    val label: String = "",
    val selected: Boolean = false,
    val used: Boolean = false,
    val weightKg: Double? = null,
    val adjustedWeightKg: Double? = null,
    val bodyFatPct: Double? = null,
    val leanMassKg: Double? = null
)
