/*
 * Holds one shared composable that shows the label for adding an item to a journal meal, used as
 * row content.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

object ComposableSingletonsJournalMeals {
    internal val addToMealLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.journal_meal_add))
    }

}
