package fr.sytavio.lifetrack.ui.targets

import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.data.targets.NutritionTargets
import fr.sytavio.lifetrack.data.targets.TargetsSuggestion
import kotlin.math.abs

/**
 * One nutrient row, in both its effective and its editable form.
 */
data class TargetFieldState(
    val target: NutritionTarget,
    val manual: Boolean,
    /** The text currently in the field. */
    val draft: String,
    /** The value currently applied. */
    val effective: Double?,
    /** What the plan computes for this profile right now, if known yet. */
    val computed: Double?,
    /** The stored override, `null` when automatic. */
    val savedOverride: Double?,
    val rule: String? = null
) {
    /** The draft as a number, or `null` when it is empty or unreadable. */
    val parsed: Double? get() = TargetNumbers.parse(draft)

    /**
     * Whether the field can be saved as it stands.
     *
     * Automatic rows always can. Manual rows need a readable number.
     */
    val isReadable: Boolean get() = !manual || parsed != null

    /** True when a manual draft holds text that does not parse. */
    val hasUnreadableDraft: Boolean get() = manual && draft.isNotBlank() && parsed == null

    /**
     * The value a manual draft is seeded from: the saved override, then the
     * effective value, then the computed one.
     */
    val editable: Double? get() = savedOverride ?: effective ?: computed

    val dirty: Boolean
        get() = when {
            // The mode differs from what is stored. Switching to auto drops a saved override, and
            // switching to manual adds one.
            manual != (savedOverride != null) -> true
            // Automatic with nothing stored, so any draft text is ignored.
            !manual -> false
            // Compare the parsed draft against the stored override.
            else -> {
                // An empty or unreadable manual draft counts as changed; canSave still rejects it
                // through isReadable.
                val value = parsed
                // Within EPSILON counts as unchanged: with an override of 2000, a draft of
                // 2000.0004 is clean but 2000.01 is dirty.
                value == null || savedOverride == null ||
                    abs(value - savedOverride) >= EPSILON
            }
        }

    companion object {
        /** Tolerance when comparing a draft with the stored override. */
        const val EPSILON = 0.001

        /**
         * A passed suggestion's value replaces the computed value held in targets for this row.
         */
        fun of(
            target: NutritionTarget,
            targets: NutritionTargets,
            suggestion: TargetsSuggestion? = null
        ): TargetFieldState {
            val current = targets[target]
            return TargetFieldState(
                target = target,
                manual = current.manual,
                // Manual rows seed the draft from the override, falling back to
                // the effective value; automatic rows start empty.
                draft = if (current.manual) {
                    TargetNumbers.format(current.overrideValue ?: current.effective)
                } else {
                    ""
                },
                effective = current.effective,
                computed = suggestion?.get(target) ?: current.computed,
                savedOverride = current.overrideValue,
                rule = current.label
            )
        }
    }
}
