/*
 * Renders the Stats screen in Compose previews, one function per UI state. Each builds its state
 * from StatsPreviewData, whose fixed TODAY keeps dates stable, and calls StatsScreen with
 * StatsActions.NoOp inside LifeTrackTheme and an 8 dp padded Box.
 */
package fr.sytavio.lifetrack.ui.stats

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/**
 * Aperçus Compose de l'écran Stats via [StatsScreenContent], avec un faux
 * `StatsUiState` construit par [StatsPreviewData].
 *
 * Variantes d'état :
 * - **Chargé** — données de la période + KPI.
 * - **Aucune donnée** — période vide.
 * - **Connexion requise** — session expirée.
 * - **Erreur réseau** — serveur injoignable.
 */
@Preview(name = "Évolution du poids — chargé (jour)", showBackground = true)
@Composable
private fun StatsScreenLoadedPreview() {
    LifeTrackTheme {
        // loaded() with no argument uses StatsPeriod.MONTH, so the range is the month around the
        // fixed TODAY.
        Box(Modifier.padding(8.dp)) { StatsScreen(StatsPreviewData.loaded(), StatsActions.NoOp) }
    }
}

@Preview(name = "Évolution du poids — pipeline donnees_pertes (démo tableau)", showBackground = true)
@Composable
private fun StatsScreenWithTablePreview() {
    LifeTrackTheme {
        // Same state and call as the loaded preview; only the preview name differs.
        Box(Modifier.padding(8.dp)) { StatsScreen(StatsPreviewData.loaded(), StatsActions.NoOp) }
    }
}

@Preview(name = "Évolution du poids — aucune donnée", showBackground = true)
@Composable
private fun StatsScreenEmptyPreview() {
    LifeTrackTheme {
        // empty() passes no weight, nutrition, activity or health data, leaving those to
        // StatsUiState defaults.
        Box(Modifier.padding(8.dp)) { StatsScreen(StatsPreviewData.empty(), StatsActions.NoOp) }
    }
}

@Preview(name = "Évolution du poids — connexion requise", showBackground = true)
@Composable
private fun StatsScreenLoginRequiredPreview() {
    LifeTrackTheme {
        // loginRequired() is empty() plus an error message and authRequired = true.
        Box(Modifier.padding(8.dp)) { StatsScreen(StatsPreviewData.loginRequired(), StatsActions.NoOp) }
    }
}

@Preview(name = "Évolution du poids — erreur réseau", showBackground = true)
@Composable
private fun StatsScreenErrorPreview() {
    LifeTrackTheme {
        // failed() sets only the error message, leaving authRequired at its default.
        Box(Modifier.padding(8.dp)) { StatsScreen(StatsPreviewData.failed(), StatsActions.NoOp) }
    }
}
