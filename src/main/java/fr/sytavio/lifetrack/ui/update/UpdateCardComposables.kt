package fr.sytavio.lifetrack.ui.update

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.update.UpdateCheck

/**
 * Stable RowScope content lambda for [UpdateCard]'s action row, plus a stable
 * AnimatedContent content lambda for the check section.
 *
 * [checkContent] shows a line for UpToDate, Available and Failed checks and nothing
 * for any other state.
 */
object UpdateCardComposables {
    /**
     * The string is resolved at composition time, so this shared instance still picks up locale
     * changes.
     */
    val openPageLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_install_open_page))
    }

    /**
     * Only the check is read. The Int in the pair never affects what is drawn. States other than
     * the three handled draw nothing, which leaves the section empty. Failed checks take their
     * text from UpdateText.failureLabel in the error colour.
     */
    val checkContent: @Composable (AnimatedContentScope.(Pair<Int, UpdateCheck>) -> Unit) =
        { (_, check) ->
            when (check) {
                is UpdateCheck.UpToDate ->
                    Text(
                        text = stringResource(R.string.update_up_to_date),
                        style = MaterialTheme.typography.bodyMedium,
                    )

                is UpdateCheck.Available ->
                    Text(
                        text = stringResource(R.string.update_check_available, check.release.version),
                        style = MaterialTheme.typography.bodyMedium,
                    )

                is UpdateCheck.Failed ->
                    Text(
                        text = stringResource(UpdateText.failureLabel(check.failure)),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                    )

                else ->
                    Unit
            }
        }
}
