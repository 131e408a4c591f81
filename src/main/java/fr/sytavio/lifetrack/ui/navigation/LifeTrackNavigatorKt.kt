package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

/**
 * Keyed on the controller, so a new navigator is built only when the controller changes.
 */
@Composable
fun rememberLifeTrackNavigator(
    controller: NavHostController = rememberNavController(),
): LifeTrackNavigator = remember(controller) { LifeTrackNavigator(controller) }

/**
 * Gives the first entry of AllDestinations whose route class matches, so list order decides ties.
 * Returns null for a null destination or when nothing matches.
 */
fun NavDestination?.toLifeTrackDestination(): LifeTrackDestination? {
    if (this == null) return null
    return AllDestinations.firstOrNull { hasRoute(it::class) }
}

/**
 * Checks the whole hierarchy, so destinations nested under the item's route also count. A null
 * destination gives false.
 */
fun NavDestination?.isIn(item: BottomNavItem): Boolean =
    this?.hierarchy?.any { it.hasRoute(item.routeClass) } ?: false
