package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.physiological.FeedingMode
import fr.sytavio.lifetrack.data.physiological.PhysiologicalDraft
import fr.sytavio.lifetrack.data.physiological.PhysiologicalState
import fr.sytavio.lifetrack.data.physiological.PhysiologicalStateKind
import fr.sytavio.lifetrack.ui.setup.BirthdateInput
import fr.sytavio.lifetrack.ui.targets.TargetNumbers
import java.time.LocalDate

/**
 * Form-level model for editing a physiological state, kept as plain strings so
 * half-typed input can be held while the user edits.
 *
 * Which fields matter is driven by [kind]. A blank or invalid date parses to
 * null and counts as "not provided".
 */
data class PhysiologicalFormState(
    val kind: PhysiologicalStateKind,
    val lastPeriodOn: String = "",
    val dueDate: String = "",
    val childBirthdate: String = "",
    val feedingMode: FeedingMode? = null,
    val expressedMilkMlPerDay: String = "",
) {
    val isPregnancy: Boolean get() = kind == PhysiologicalStateKind.PREGNANCY
    /**
     * These getters parse again on every read, so isComplete and toDraft each parse the same text.
     */
    val parsedLastPeriod: LocalDate? get() = BirthdateInput.parse(lastPeriodOn)
    val parsedDueDate: LocalDate? get() = BirthdateInput.parse(dueDate)
    val parsedChildBirthdate: LocalDate? get() = BirthdateInput.parse(childBirthdate)
    /**
     * Optional for both kinds since isComplete never reads it; a null parse leaves the draft
     * without an expressed-milk amount.
     */
    val parsedExpressedMilk: Int? get() = TargetNumbers.parse(expressedMilkMlPerDay)?.toInt()

    /** True when the fields required for the active [kind] are present and parseable. */
    val isComplete: Boolean get() = if (isPregnancy) {
        // Pregnancies need either the last period date or the due date.
        parsedLastPeriod != null || parsedDueDate != null
    } else {
        // Otherwise the child birthdate and a feeding mode are both required.
        parsedChildBirthdate != null && feedingMode != null
    }

    /**
     * Builds the [PhysiologicalDraft] from the parsed fields. Returns null when
     * the form is incomplete.
     */
    fun toDraft(): PhysiologicalDraft? {
        // Past this guard a pregnancy draft has a last period or due date, and any other draft has
        // a child birthdate and a feeding mode.
        if (!isComplete) return null
        // Every parsed field is copied whatever the kind, so fields the kind does not require pass
        // through as typed, or null when blank or invalid.
        return PhysiologicalDraft(
            kind = kind,
            lastPeriodOn = parsedLastPeriod,
            dueDate = parsedDueDate,
            childBirthdate = parsedChildBirthdate,
            feedingMode = feedingMode,
            expressedMilkMlPerDay = parsedExpressedMilk,
        )
    }

    /**
     * [kind] comes from the caller, not from [state], so a null state still yields a form for that
     * kind.
     */
    companion object {
        /** Builds a form pre-filled from [state], or with empty inputs for [kind] when [state] is null. */
        fun of(kind: PhysiologicalStateKind, state: PhysiologicalState?): PhysiologicalFormState =
            PhysiologicalFormState(
                kind = kind,
                lastPeriodOn = state?.lastPeriodOn?.let(BirthdateInput::format).orEmpty(),
                dueDate = state?.dueDate?.let(BirthdateInput::format).orEmpty(),
                childBirthdate = state?.childBirthdate?.let(BirthdateInput::format).orEmpty(),
                feedingMode = state?.feedingMode,
                expressedMilkMlPerDay = state?.expressedMilkMlPerDay?.toString().orEmpty(),
            )
    }
}
