package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.LoadingState

/** What the journal shows in place of its blocks until the first day is loaded. */
@Composable
fun JournalLoadingPlaceholder(modifier: Modifier = Modifier) {
    LoadingState(
        modifier = modifier.fillMaxWidth(),
        label = stringResource(R.string.journal_loading),
    )
}
