/*
 * Holds fixed composable lambdas that each render a single localized string resource as Text, for
 * use as button labels, dialog titles and reminder-lead options. Each is created once in this
 * object and shared, so callers get the same instance on every recomposition. They are meant to be
 * passed into slot parameters, not called directly.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

internal object ComposableSingletonsTrainingPlanningScreenKt {
    /**
     * The RowScope receiver lets this lambda fill row-scoped content slots such as a Material3
     * button's content.
     */
    val chooseProgramLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_none_action))
    }
    /**
     * Has no receiver, so it fits plain slots like a selectable option's label.
     */
    val sameDayLeadLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.training_planning_reminders_lead_0))
    }
    val dayBeforeLeadLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.training_planning_reminders_lead_1))
    }
    val openNotificationSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_permission_open))
    }
    val openExactAlarmSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_inexact_open))
    }
    val clearAvailabilityLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_availability_clear))
    }
    val timeDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.training_planning_time_dialog_title))
    }
    val timeDialogApplyLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_time_dialog_apply))
    }
    /**
     * Reuses the general training cancel string instead of a string specific to the time dialog.
     */
    val timeDialogCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_cancel))
    }
    val startSessionLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_live_open))
    }
}
