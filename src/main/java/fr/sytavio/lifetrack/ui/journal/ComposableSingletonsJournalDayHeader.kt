/*
 * Holds one shared composable that shows the journal day header's return-to-today label inside a
 * row.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

object ComposableSingletonsJournalDayHeader {
    /**
     * Takes a RowScope receiver, so it only fits row-based content slots such as button content.
     */
    internal val returnToTodayLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.journal_return_to_today))
    }

}
