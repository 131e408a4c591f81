/*
 * Supplies the retry text, read from string resources, as a RowScope content lambda that can fill
 * a button's content slot.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

val retryLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.state_retry)) }
