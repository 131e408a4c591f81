package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/**
 * These lambdas capture no state, so one shared instance serves every composition. Text still
 * resolves through stringResource each time it composes.
 */
internal object ComposableSingletonsTrainingPlanningScreenKt {
    /**
     * The RowScope receiver fits row-content slots such as Material3 button content. The plain ()
     * -> Unit lambdas fit untyped slots like dialog titles.
     */
    val lambda991793635: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_none_action))
    }
    val lambda39646427: @Composable () -> Unit = {
        Text(stringResource(R.string.training_planning_reminders_lead_0))
    }
    val lambda1340252590: @Composable () -> Unit = {
        Text(stringResource(R.string.training_planning_reminders_lead_1))
    }
    val lambda505524423: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_permission_open))
    }
    val lambda1996093128: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_inexact_open))
    }
    val lambda870982485: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_availability_clear))
    }
    val lambda945910966: @Composable () -> Unit = {
        Text(stringResource(R.string.training_planning_time_dialog_title))
    }
    val lambda988083537: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_planning_time_dialog_apply))
    }
    val lambda1144064079: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_cancel))
    }
    val lambda1982465239: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.training_live_open))
    }
}
