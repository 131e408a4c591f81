/*
 * Holds one shared composable that shows the journal's empty-state action label as row content.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

object ComposableSingletonsJournalBlocks {
    /**
     * Created once; the string is still looked up on each composition, so locale changes show up.
     */
    internal val emptyAddFoodLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.journal_empty_action))
    }

}
