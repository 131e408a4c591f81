package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.LoadingState

/** Composable lambdas the journal screen reuses: an empty slot and the loading item. */
internal object ComposableSingletonsJournalScreenKt {
    /**
     * A single shared instance that draws nothing, for any slot the screen leaves empty.
     */
    val emptyContent: @Composable () -> Unit = {
    }

    /**
     * Its LazyItemScope receiver lets it be passed as a lazy list item's content, showing the
     * loading text.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingState(label = stringResource(R.string.journal_loading))
    }
}
