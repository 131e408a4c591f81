/*
 * Holds fixed Compose content for the training program screen: one card body and several button
 * row contents that show localized labels. Each is a val on an object, so a slot receives the same
 * lambda instance each time instead of a new one. None keeps state; each reads string resources
 * and theme values when it is composed, so it can only be invoked inside a composition.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** Composable lambdas extracted from [TrainingProgramScreen] so the trailing-lambda slots
 *  (button/card `content`s) can be singletons instead of recreated each recomposition. */
object `ComposableSingletons$TrainingProgramScreenLabels` {
    /**
     * Ignores its ColumnScope receiver and lays out a nested Column with card inset padding,
     * putting the title above the explanation with the tight gap between them.
     */
    internal val unavailableCardContent: @Composable ColumnScope.() -> Unit = {
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier.padding(LifeTrackSpacing.insideCard),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(stringResource(R.string.training_unavailable_title), style = MaterialTheme.typography.titleSmall)
                // The body text goes through the shared Explanation composable rather than a plain
                // Text, so its styling comes from there.
                Explanation(R.string.training_unavailable_body)
            }
    }

    internal val newProgramLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.training_program_new))
    }

    /**
     * Shows the same string as newProgramLabel, with an 18 dp add icon in front of it. The icon
     * has a null content description because the text beside it already names the action.
     */
    internal val newProgramButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Text(
                stringResource(R.string.training_program_new),
                modifier = Modifier.padding(start = LifeTrackSpacing.small),
            )
    }

    internal val openSessionsLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.training_sessions_open))
    }

    internal val openEquipmentLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.training_equipment_open))
    }

    internal val openHistoryLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.training_history_open))
    }

    internal val editLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.training_edit))
    }

    /**
     * Uses the theme's error colour to mark delete as a destructive action, unlike the other
     * labels, which keep the default text colour.
     */
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.training_program_delete),
                color = MaterialTheme.colorScheme.error,
            )
    }
}
