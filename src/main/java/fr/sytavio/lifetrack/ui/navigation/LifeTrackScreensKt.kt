/*
 * Builds screen lambdas for four screen signatures. Each lambda ignores the navigator and route
 * arguments and renders PlaceholderScreen with the given title resource, passing the modifier
 * through.
 */
package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun comingSoonId(titleRes: Int): @Composable (LifeTrackNavigator, Modifier, Long) -> Unit =
    { _, modifier, _ -> PlaceholderScreen(titleRes, modifier) }

internal fun comingSoon(titleRes: Int): @Composable (LifeTrackNavigator, Modifier) -> Unit =
    { _, modifier -> PlaceholderScreen(titleRes, modifier) }

internal fun comingSoonMeal(titleRes: Int): @Composable (LifeTrackNavigator, Modifier, String?, String?) -> Unit =
    { _, modifier, _, _ -> PlaceholderScreen(titleRes, modifier) }

internal fun comingSoonRecipes(titleRes: Int): @Composable (LifeTrackNavigator, Modifier, Boolean) -> Unit =
    { _, modifier, _ -> PlaceholderScreen(titleRes, modifier) }
