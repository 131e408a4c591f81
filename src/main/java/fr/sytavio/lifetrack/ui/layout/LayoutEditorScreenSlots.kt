/*
 * Composable slot lambdas for the layout editor's controls: text labels have a RowScope receiver
 * so they fit content slots that expect one, as Material buttons do, while icons take no receiver.
 * Each lambda reads its string resource when composed, so labels follow the current locale.
 */
package fr.sytavio.lifetrack.ui.layout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R

/**
 * Button contents and icons used by the layout editor screen.
 */
val clearScreen: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.layout_clear_screen)) }

val clearAll: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.layout_clear_all)) }

val editDone: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.layout_edit_done)) }

/**
 * The icon has no visible text, so the content description is what screen readers announce for the
 * move-up action.
 */
val moveUp: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_expand_less),
        contentDescription = stringResource(R.string.layout_move_up),
        modifier = Modifier.size(22.dp),
    )
}

val moveDown: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_expand_more),
        contentDescription = stringResource(R.string.layout_move_down),
        modifier = Modifier.size(22.dp),
    )
}

/**
 * Drawn at 20 dp, slightly smaller than the 22 dp move arrows.
 */
val remove: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.layout_remove),
        modifier = Modifier.size(20.dp),
    )
}

val restore: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.layout_restore)) }
