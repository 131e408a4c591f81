package fr.sytavio.lifetrack.ui.targets

import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.data.targets.NutritionTargets
import fr.sytavio.lifetrack.data.targets.TargetsSuggestion

/**
 * Everything the targets screen renders, as plain values.
 */
data class NutritionTargetsUiState(
    /** First load in flight: show a spinner instead of fields. */
    val loading: Boolean = true,
    val saving: Boolean = false,
    val calculating: Boolean = false,
    val targets: NutritionTargets? = null,
    val suggestion: TargetsSuggestion? = null,
    val fields: List<TargetFieldState> = emptyList(),
    /** A failed read, shown only when there is no value to fall back on. */
    val failure: String? = null,
    /**
     * Label shown alongside [targets]; kept when the form is [discarded].
     */
    val staleLabel: String? = null,
    val message: TargetsMessage? = null
) {
    /** The spinner is for the very first load only; reloads stay on the page. */
    val showsLoading: Boolean get() = loading && targets == null

    /** A failure is shown only when there is nothing to fall back on. */
    val showsError: Boolean get() = targets == null && failure != null

    /**
     * With no fields yet nothing is dirty, so canSave stays false before the first load.
     */
    val dirty: Boolean get() = fields.any { it.dirty }

    /**
     * Savable when nothing is being saved, something changed, and every
     * manual field holds a readable number.
     */
    val canSave: Boolean
        get() = !saving && dirty && fields.all { it.isReadable }

    val busy: Boolean get() = saving || calculating

    fun field(target: NutritionTarget): TargetFieldState? =
        fields.firstOrNull { it.target == target }

    /** The whole form as a payload: manual values, `null`s for auto. */
    fun overrides(): Map<NutritionTarget, Double?> =
        fields.associate { it.target to if (it.manual) it.parsed else null }

    /**
     * staleLabel defaults to null, so a plain reload clears it; only discarded passes the current
     * one through.
     */
    fun withTargets(
        loaded: NutritionTargets,
        staleLabel: String? = null
    ): NutritionTargetsUiState = copy(
        loading = false,
        targets = loaded,
        // A fresh server copy supersedes whatever the last failure said.
        failure = null,
        staleLabel = staleLabel,
        fields = NutritionTarget.entries.map {
            // One row per enum entry, so after any load field() finds every target; a held
            // suggestion's value wins over the loaded computed one.
            TargetFieldState.of(it, loaded, suggestion)
        }
    )

    /** Attaches a suggestion without disturbing anything the user typed. */
    fun withSuggestion(fresh: TargetsSuggestion): NutritionTargetsUiState = copy(
        suggestion = fresh,
        fields = fields.map { it.copy(computed = fresh.get(it.target) ?: it.computed) }
    )

    /**
     * Switches one row between auto and manual.
     *
     * Turning a row manual keeps a non-blank draft and otherwise seeds it
     * from the row's editable value.
     */
    fun withMode(target: NutritionTarget, manual: Boolean): NutritionTargetsUiState =
        mapField(target) { field ->
            if (field.manual == manual) field
            else if (manual) field.copy(
                manual = true,
                draft = field.draft.ifBlank { TargetNumbers.format(field.editable) }
            )
            else field.copy(manual = false)
        }

    /**
     * Typing into a row makes it manual even if it was automatic. The text is not checked here, so
     * canSave is what blocks an unreadable draft.
     */
    fun withDraft(target: NutritionTarget, draft: String): NutritionTargetsUiState =
        mapField(target) { it.copy(draft = draft, manual = true) }

    /**
     * Clearing the draft means a later switch back to manual reseeds from editable instead of
     * restoring the old text.
     */
    fun withAutomatic(target: NutritionTarget): NutritionTargetsUiState =
        mapField(target) { it.copy(manual = false, draft = "") }

    /** Resets each draft to its computed value, where one is known. */
    fun withComputedDrafts(): NutritionTargetsUiState = copy(
        fields = fields.map {
            // The manual flag is untouched, so an automatic row gets new text but still saves as
            // null through overrides().
            it.computed?.let { computed -> it.copy(draft = TargetNumbers.format(computed)) }
                ?: it
        }
    )

    /** Rebuilds the fields from [targets], dropping anything typed. */
    fun discarded(): NutritionTargetsUiState = targets
        ?.let { withTargets(it, staleLabel) }
        ?: this

    private fun mapField(
        target: NutritionTarget,
        transform: (TargetFieldState) -> TargetFieldState
    ): NutritionTargetsUiState = copy(
        fields = fields.map { if (it.target == target) transform(it) else it }
    )
}
