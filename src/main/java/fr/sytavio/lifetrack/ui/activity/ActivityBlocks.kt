package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/** Label of the sleep block's open button. */
internal val sleepOpenText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.sleep_open)) }

/** Label of the heart-rate block's open button. */
internal val heartRateOpenText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.heart_rate_open)) }

/** Label of the workout block's add button. */
internal val workoutAddText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.activity_workout_add))
}
