package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.ReferenceBasis

/**
 * Interaction callbacks for the calibration UI; each one defaults to a no-op ([NoOp]).
 */
data class CalibrationActions(
    val onSelect: (Long) -> Unit = {},
    val onReferenceChange: (String) -> Unit = {},
    val onTreadmillChange: (Boolean) -> Unit = {},
    val onBasisChange: (ReferenceBasis) -> Unit = {},
    val onSave: () -> Unit = {},
    val onManualToggle: () -> Unit = {},
    val onManualChange: (String) -> Unit = {},
    val onManualSave: () -> Unit = {},
    val onManualClear: () -> Unit = {},
    val onDismiss: () -> Unit = {},
) {
    // The companion object holds one shared default instance, reached as CalibrationActions.NoOp.
    companion object {
        /**
         * Built with every default, so each callback ignores its argument; copy() on it can
         * replace single callbacks and leave the rest as no-ops.
         */
        val NoOp = CalibrationActions()
    }
}
