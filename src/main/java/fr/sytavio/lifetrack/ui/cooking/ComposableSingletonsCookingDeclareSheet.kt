/*
 * Holds two stateless composable lambdas as top-level vals, so each is created once and shared by
 * every caller: a small check icon and a single-line clear label.
 */
package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R

/**
 * A decorative 16 dp check icon. Its null content description makes accessibility services skip
 * it, so any meaning must come from nearby text.
 */
@Suppress("ktlint:standard:function-naming")
internal val declareCheckIcon: @Composable () -> Unit =
    {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

/**
 * Typed with a RowScope receiver so it can be passed as row-scoped slot content. The label stays
 * on one line and is ellipsized rather than wrapped when space runs out.
 */
@Suppress("ktlint:standard:function-naming")
internal val declareClearLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.cooking_declare_clear),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
