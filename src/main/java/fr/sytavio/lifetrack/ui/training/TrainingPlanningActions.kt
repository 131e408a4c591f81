/*
 * Groups a screen's event callbacks into one value; every parameter defaults to an empty lambda,
 * so callers pass only the handlers they need and unhandled events do nothing.
 */
package fr.sytavio.lifetrack.ui.training

import java.time.LocalTime

data class TrainingPlanningActions(
    val onRetry: () -> Unit = {},
    val onWeekdayToggled: (Int) -> Unit = {},
    val onWeekdaysCleared: () -> Unit = {},
    val onAvailabilitySave: () -> Unit = {},
    val onRemindersEnabled: (Boolean) -> Unit = {},
    val onLeadDaysChosen: (Int) -> Unit = {},
    val onTimePickerOpened: () -> Unit = {},
    val onTimePickerDismissed: () -> Unit = {},
    val onTimeChosen: (LocalTime) -> Unit = {},
    val onNoticeShown: () -> Unit = {},
    val onOpenNotificationSettings: () -> Unit = {},
    val onOpenExactAlarmSettings: () -> Unit = {},
) {
    companion object {
        /**
         * One shared instance whose callbacks all keep their empty defaults, for callers with no
         * handlers to supply.
         */
        val NoOp = TrainingPlanningActions()
    }
}
