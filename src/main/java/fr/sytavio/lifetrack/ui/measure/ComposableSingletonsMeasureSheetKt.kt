package fr.sytavio.lifetrack.ui.measure

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/** Contenus composables partagés de la fiche de mesure. */
object ComposableSingletonsMeasureSheetKt {

    /**
     * Held in an object property, so every recomposition reuses this one lambda, which shows the
     * measure_name_label string.
     */
    internal val nameLabel: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.measure_name_label))
        }

    // Contenu du bouton supprimer (TextButton) de la fiche.
    internal val removeLabel: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.measure_remove))
        }
}
