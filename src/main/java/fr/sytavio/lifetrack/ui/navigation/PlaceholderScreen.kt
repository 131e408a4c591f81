/*
 * Fills the available space and centers an EmptyState that uses the given string resource as its
 * title and a shared placeholder string as its body. A preview shows it inside LifeTrackTheme.
 */
package fr.sytavio.lifetrack.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/**
 * Écran temporaire pour les destinations non encore implémentées.
 */
@Composable
fun PlaceholderScreen(
    @StringRes titleRes: Int,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize is chained after the caller's modifier, so the Box takes all the space it is
    // given and contentAlignment can center the message in it.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            title = stringResource(titleRes),
            body = stringResource(R.string.placeholder_description),
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PlaceholderScreenPreview() {
    LifeTrackTheme {
        // The recipes title is only a sample title for the preview.
        PlaceholderScreen(titleRes = R.string.recipes_title)
    }
}
