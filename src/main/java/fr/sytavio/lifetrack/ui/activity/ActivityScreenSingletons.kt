/*
 * Holds the composable text labels the activity screen passes into slots. They are kept as
 * top-level values so each recomposition reuses the same instance instead of building a new
 * lambda. Each label reads its string through stringResource when it runs, so it follows the
 * current locale.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

// Hoisted lambdas for ActivityScreen
internal val activityScreenBlank: @Composable () -> Unit = {}

/**
 * The RowScope receiver matches the content parameter type of Material 3 buttons, so these labels
 * fit there directly.
 */
internal val trainingOpenDetail: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_open_detail)) }

internal val trainingProgramTitle: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_program_title)) }

internal val trainingSessionsTitle: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_sessions_title)) }

internal val trainingHistoryTitle: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_history_title)) }

internal val syncOpenSettings: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.activity_sync_open_settings)) }
