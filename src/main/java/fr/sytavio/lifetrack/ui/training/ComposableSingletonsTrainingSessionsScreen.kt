/*
 * Holds top-level composable lambdas for the training sessions screen, each rendering one string
 * resource as Text. Those with a RowScope receiver fit Button and TextButton content slots, while
 * the others take no receiver and fit text field label or hint slots. Each string is looked up
 * when its lambda composes, so the text follows the current locale.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/**
 * Shared composable content slots used by the training sessions screen.
 */

// Button contents
@Suppress("LambdaParameterInComposable")
internal val sessionsNewLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.training_sessions_new))
}

/**
 * This has the same shape as sessionsNewLabel, and only the string resource differs.
 */
@Suppress("LambdaParameterInComposable")
internal val catalogNewLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.training_catalog_new))
}

// TextButton contents
@Suppress("LambdaParameterInComposable")
internal val editLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.training_edit))
}

/**
 * The error color is read from MaterialTheme during composition, so it follows whatever theme
 * encloses the caller.
 */
@Suppress("LambdaParameterInComposable")
internal val programDeleteLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.training_program_delete), color = MaterialTheme.colorScheme.error)
}

// Text field contents
@Suppress("LambdaParameterInComposable")
internal val exerciseNameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.training_exercise_name))
}

@Suppress("LambdaParameterInComposable")
internal val exerciseNameHint: @Composable () -> Unit = {
    Text(stringResource(R.string.training_exercise_name_hint))
}

/**
 * This holds no condition of its own, so the caller decides when the required-name message
 * appears.
 */
@Suppress("LambdaParameterInComposable")
internal val sessionNameRequired: @Composable () -> Unit = {
    Text(stringResource(R.string.training_session_name_required))
}

@Suppress("LambdaParameterInComposable")
internal val exerciseMuscleLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.training_exercise_muscle))
}

@Suppress("LambdaParameterInComposable")
internal val exerciseMuscleHint: @Composable () -> Unit = {
    Text(stringResource(R.string.training_exercise_muscle_hint))
}

@Suppress("LambdaParameterInComposable")
internal val exerciseNotesLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.training_exercise_notes))
}

/**
 * This renders exactly the same text and error color as programDeleteLabel, but as a separate
 * lambda instance.
 */
@Suppress("LambdaParameterInComposable")
internal val programDeleteLabelAlt: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.training_program_delete), color = MaterialTheme.colorScheme.error)
}
