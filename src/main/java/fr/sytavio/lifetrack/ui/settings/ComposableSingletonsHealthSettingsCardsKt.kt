/*
 * Holds fixed composable lambdas that each draw one localized Text, for the health settings cards
 * to pass into button content slots and text field label or hint slots. Each lambda looks up its
 * string with stringResource when it composes, so the text follows the current configuration. As
 * object properties, the lambdas are created once and reused on every recomposition instead of
 * being rebuilt per call.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

// Shared button contents and field labels used by the health settings cards.
object ComposableSingletonsHealthSettingsCardsKt {
    /**
     * The RowScope receiver matches the content slot of Material buttons; the plain lambdas
     * further down fit slots that take no receiver.
     */
    internal val profileEditLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_profile_edit))
    }

    internal val goalEditLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_goal_edit))
    }

    internal val cheatDaySaveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_save))
    }

    /**
     * Shows the same text as profileEditLabel, under its own name.
     */
    internal val physiologicalEditLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_profile_edit))
    }

    internal val physiologicalEndLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_end))
    }

    internal val lastPeriodLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_last_period))
    }

    /**
     * lastPeriodHint, dueDateHint and childBirthdateHint all render physio_date_hint, so changing
     * that one string changes all three fields.
     */
    internal val lastPeriodHint: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_date_hint))
    }

    internal val dueDateLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_due_date))
    }

    internal val dueDateHint: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_date_hint))
    }

    internal val childBirthdateLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_child_birthdate))
    }

    internal val childBirthdateHint: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_date_hint))
    }

    internal val expressedMilkLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_expressed_milk))
    }

    /**
     * Shows the same physio_save text as cheatDaySaveLabel.
     */
    internal val editFooterSaveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_save))
    }

    internal val editFooterCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_cancel))
    }

    internal val openSetupLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_setup_open))
    }
}
