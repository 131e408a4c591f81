/*
 * Keeps the switch's check icon as one shared composable lambda, so the same instance is reused on
 * every recomposition.
 */
package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R

/**
 * A 16 dp decorative icon with no content description, built the same way as the declare sheet's
 * check icon.
 */
@Suppress("ktlint:standard:function-naming")
internal val switchCheckIcon: @Composable () -> Unit =
    {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
