package fr.sytavio.lifetrack.ui.nutriscore

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Badge sizes. The meal preview passes compact (26 dp).
 */
public object NutriScoreBadgeDefaults {

  public val compact: Dp = 26.dp

  public val Large: Dp = 40.dp
}
