/*
 * Bundles every user event of the body-measurements screen into one immutable value holding one
 * callback per interaction: retry, period and chart-site choice, the add, edit and
 * confirmed-delete flow, form edits and save. Each callback defaults to doing nothing, so callers
 * pass only the handlers they need.
 */
package fr.sytavio.lifetrack.ui.measurements

import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.ui.health.HealthPeriod
import java.time.LocalDate
import java.time.LocalTime

/**
 * Actions événementielles de l'écran de suivi des mesures corporelles.
 */
data class MeasurementsActions(
    val onRetry: () -> Unit = {},
    val onPeriodSelected: (HealthPeriod) -> Unit = {},
    val onChartSiteSelected: (MeasurementSite) -> Unit = {},
    val onAdd: () -> Unit = {},
    val onEdit: (BodyMeasurement) -> Unit = {},
    val onAskDelete: (BodyMeasurement) -> Unit = {},
    val onCancelDelete: () -> Unit = {},
    val onConfirmDelete: () -> Unit = {},
    val onDismissForm: () -> Unit = {},
    val onSiteChange: (MeasurementSite, String) -> Unit = { _, _ -> },
    val onNoteChange: (String) -> Unit = {},
    val onDateChange: (LocalDate) -> Unit = {},
    val onTimeChange: (LocalTime) -> Unit = {},
    val onSave: () -> Unit = {},
) {
    // NoOp holds one shared instance built entirely from defaults, so every callback ignores its
    // arguments; copy() can override chosen handlers from it.
    companion object {
        /** Variante neutre dont aucun callback ne fait rien. */
        val NoOp = MeasurementsActions()
    }
}
