package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.profile.BmrMethod

/**
 * Suggested nutrition targets, with the BMR/TDEE estimates they were derived from.
 * Nullable fields mean no suggestion was returned for that value.
 */
data class TargetsSuggestion(
    val values: Map<NutritionTarget, Double?> = emptyMap(),
    val bmrKcal: Double? = null,
    val bmrLabel: String? = null,
    val tdeeKcal: Double? = null,
    val tdeeLabel: String? = null,
    val bmrMethod: BmrMethod = BmrMethod.DEFAULT,
    val methods: List<BmrMethodOption> = emptyList(),
    val physiologicalNote: String? = null,
) {
    /** The suggested value for a macro/kcal target, or `null` when none was given. */
    fun get(target: NutritionTarget): Double? = values[target]

    /** True when there is no BMR, no TDEE and no target value at all. */
    val isEmpty: Boolean
        get() = bmrKcal == null && tdeeKcal == null &&
            values.values.all { it == null }

    /** The first method option marked as selected, if any. */
    val selectedMethod: BmrMethodOption?
        get() = methods.firstOrNull { it.selected }

    /** The first used method option that is not the selected one, if any. */
    val fallbackMethod: BmrMethodOption?
        get() = methods.firstOrNull { it.used && !it.selected }
}
