/*
 * Five composable lambdas render StatsScreen in fixed preview states: loaded, week period while
 * loading, empty, login required and failed. Each builds its state from StatsPreviewData, passes
 * StatsActions.NoOp so interactions do nothing, and uses a full-size modifier painted with the
 * theme background. Each also passes false as the last argument.
 */
package fr.sytavio.lifetrack.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val statsLoadedPreview: @Composable () -> Unit = {
    StatsScreen(
        StatsPreviewData.loaded(),
        StatsActions.NoOp,
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        false,
    )
}

/**
 * Loaded week data copied with loading set to true, so loaded content and the loading flag appear
 * together.
 */
internal val statsWeekRefreshingPreview: @Composable () -> Unit = {
    StatsScreen(
        StatsPreviewData.loaded(StatsPeriod.WEEK).copy(loading = true),
        StatsActions.NoOp,
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        false,
    )
}

internal val statsEmptyPreview: @Composable () -> Unit = {
    StatsScreen(
        StatsPreviewData.empty(),
        StatsActions.NoOp,
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        false,
    )
}

internal val statsLoginRequiredPreview: @Composable () -> Unit = {
    StatsScreen(
        StatsPreviewData.loginRequired(),
        StatsActions.NoOp,
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        false,
    )
}

internal val statsFailedPreview: @Composable () -> Unit = {
    StatsScreen(
        StatsPreviewData.failed(),
        StatsActions.NoOp,
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        false,
    )
}
