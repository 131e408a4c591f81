/*
 * Holds the shared composable lambdas used by the journal entry sheet: delete and save button
 * contents, quantity validation text and a check icon. Each one is created once with the object
 * and reused. Its strings and drawables are looked up on each composition.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

object ComposableSingletonsJournalEntrySheet {
    /**
     * The icon has no content description because the text beside it labels the button. The start
     * padding puts space between them in the row.
     */
    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_journal_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Text(
            text = stringResource(R.string.journal_entry_delete),
            modifier = Modifier.padding(start = LifeTrackSpacing.small)
        )
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.journal_sheet_save))
    }

    /**
     * It has no RowScope receiver, so it fits slots that take a plain composable lambda rather
     * than row content.
     */
    internal val quantityInvalidMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.journal_sheet_quantity_invalid))
    }

    internal val quantityOkLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.journal_sheet_quantity_ok))
    }

    /**
     * A decorative 16 dp icon with no content description, given as a plain composable lambda.
     */
    internal val checkIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }

}
