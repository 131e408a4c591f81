/*
 * Bundles the weight screen's user-event handlers into one immutable value, so a single parameter
 * carries every callback for retrying, recording, editing or deleting weigh-ins, editing form
 * fields and toggling schedule days or plans. Callers override only the handlers they need, by
 * named arguments or copy.
 */
package fr.sytavio.lifetrack.ui.weight

import fr.sytavio.lifetrack.data.weight.ScheduleKind
import fr.sytavio.lifetrack.data.weight.WeighIn
import java.time.LocalDate
import java.time.LocalTime

/**
 * Callbacks for the weight screen; every callback defaults to a no-op.
 */
data class WeightActions(
    val onRetry: () -> Unit = {},
    val onRecordToday: () -> Unit = {},
    val onEdit: (WeighIn) -> Unit = {},
    val onAskDelete: (WeighIn) -> Unit = {},
    val onCancelDelete: () -> Unit = {},
    val onConfirmDelete: () -> Unit = {},
    val onDismissForm: () -> Unit = {},
    val onWeightChange: (String) -> Unit = {},
    val onBodyFatChange: (String) -> Unit = {},
    val onNoteChange: (String) -> Unit = {},
    val onDateChange: (LocalDate) -> Unit = {},
    val onTimeChange: (LocalTime) -> Unit = {},
    val onSave: () -> Unit = {},
    val onToggleDay: (ScheduleKind, Int) -> Unit = { _, _ -> },
    val onPlanEnabled: (ScheduleKind, Boolean) -> Unit = { _, _ -> },
    /** Open the body-measurements screen. */
    val onOpenMeasurements: () -> Unit = {},
) {
    // One instance built once serves wherever an inert handler set is needed.
    companion object {
        /** Shared no-op instance. */
        val NoOp = WeightActions()
    }
}
