package fr.sytavio.lifetrack.ui.nutriscore

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/**
 * Libellé affiché d'une échelle (`beverage`, `general`, `fat_oil_nuts`) ;
 * échelle inconnue → null.
 */
@Composable
fun scaleLabel(scale: String): String? = when (scale.trim().lowercase()) {
    "beverage" -> stringResource(R.string.nutriscore_scale_beverage)
    "general" -> stringResource(R.string.nutriscore_scale_general)
    "fat_oil_nuts" -> stringResource(R.string.nutriscore_scale_fat_oil_nuts)
    else -> null
}
