/*
 * Holds the targets step form: an optional suggested calorie figure with its method options, plus
 * a manual calorie entry kept as raw text. Manual mode and whether the step can be submitted are
 * both worked out by parsing that text on every read.
 */
package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.profile.BmrMethod
import fr.sytavio.lifetrack.data.targets.BmrMethodOption
import fr.sytavio.lifetrack.ui.targets.TargetNumbers

data class SetupTargetsFormState(
    val suggestedKcal: Double? = null,
    val suggestionLabel: String? = null,
    val methods: List<BmrMethodOption> = emptyList(),
    val selectedMethod: BmrMethod? = null,
    val manualKcal: String = "",
    val calculating: Boolean = false,
) {
    val parsedManual: Double? get() = TargetNumbers.parse(manualKcal)
    // Bloque la soumission tant qu'une saisie manuelle non vide est illisible.
    val hasUnreadableManual: Boolean get() = manualKcal.isNotBlank() && parsedManual == null

    val isSubmittable: Boolean
        get() = !calculating && !hasUnreadableManual

    /**
     * A blank or unreadable entry does not count as manual.
     */
    val isManual: Boolean get() = parsedManual != null

    /**
     * Keeps a method the user already picked and uses the given one only when none is set, then
     * clears the calculating flag so submission can go ahead.
     */
    fun withSuggestion(
        kcal: Double?,
        label: String?,
        options: List<BmrMethodOption>,
        method: BmrMethod,
    ): SetupTargetsFormState =
        copy(
            suggestedKcal = kcal,
            suggestionLabel = label,
            methods = options,
            selectedMethod = selectedMethod ?: method,
            calculating = false,
        )
}
