package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

// Shared button contents and field labels used by the health settings cards.
object ComposableSingletonsHealthSettingsCardsKt {
    /**
     * RowScope receiver matches a Material3 button's content slot. stringResource runs at
     * composition, so the text follows the current locale without a stored string.
     */
    internal val `lambda$762392798`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_profile_edit))
    }

    internal val `lambda$_689006534`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_goal_edit))
    }

    internal val `lambda$2067432755`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_save))
    }

    /**
     * Same text as the value at the top, but a separate value; editing one leaves the other's call
     * site unchanged.
     */
    internal val `lambda$_1981691941`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_profile_edit))
    }

    internal val `lambda$213440741`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_end))
    }

    /**
     * No receiver, so this fits label or placeholder slots rather than button content.
     */
    internal val `lambda$2025091608`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_last_period))
    }

    /**
     * Three separate values show this hint, one under each date label.
     */
    internal val `lambda$_1966988297`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_date_hint))
    }

    internal val `lambda$483184143`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_due_date))
    }

    internal val `lambda$_499809234`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_date_hint))
    }

    internal val `lambda$1192201021`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_child_birthdate))
    }

    internal val `lambda$1446590428`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_date_hint))
    }

    internal val `lambda$_2103722993`: @Composable () -> Unit = {
        Text(stringResource(R.string.physio_expressed_milk))
    }

    /**
     * Separate from the earlier save content; changing one leaves the other unchanged.
     */
    internal val `lambda$_2033567397`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_save))
    }

    internal val `lambda$_2041228312`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.physio_cancel))
    }

    internal val `lambda$1361546719`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_setup_open))
    }
}
