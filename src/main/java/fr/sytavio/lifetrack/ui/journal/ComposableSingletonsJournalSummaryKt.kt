/*
 * Keeps one composable lambda in an object, so every caller shares the same instance, which draws
 * the cheat-day text in the theme's large label style.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/** The label of the button that marks a cheat day. */
internal object ComposableSingletonsJournalSummaryKt {
    /**
     * The RowScope receiver lets this lambda fill a slot typed RowScope.() -> Unit, such as the
     * content of a Material 3 Button.
     */
    val markCheatDayLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.journal_cheat_day_mark),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
