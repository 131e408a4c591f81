/*
 * Draws the navigation chrome shared by every destination: a top bar whose style picks the leading
 * element and a bottom bar with a floating scan button. The top bar draws nothing for the NONE
 * style, shows the arranging toggle whenever a callback is given, and shows settings only with the
 * logo style. The bottom bar stacks a NavigationBar and a FloatingActionButton in one Box. Tab
 * order comes from wire strings resolved by flatItems and is fed into the non-central
 * BottomNavItem slots one by one.
 */
package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.LifeTrackLogo
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The bar is pushed down by this amount while the 62dp button is aligned to the Box top, so 22dp
 * of the button sits above the bar's edge and 40dp overlaps it.
 */
private val FabOverhang = 22.dp
private val FabSize = 62.dp

// Navigation chrome (top bar + bottom bar) shared by all destinations.

/**
 * Top bar: logo, back button, or hidden. Settings via the icon at the edge (logo style only).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LifeTrackTopBar(
    destination: LifeTrackDestination,
    style: TopBarStyle,
    onOpenSettings: () -> Unit,
    onNavigateUp: () -> Unit,
    modifier: Modifier = Modifier,
    onToggleArranging: (() -> Unit)? = null,
    arranging: Boolean = false,
) {
    // Returning before TopAppBar means no bar and no reserved height at all, rather than an empty
    // bar.
    if (style == TopBarStyle.NONE) return
    TopAppBar(
        modifier = modifier,
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
                actionIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        title = {
            Text(
                stringResource(destination.titleRes()),
            )
        },
        navigationIcon = {
            when (style) {
                TopBarStyle.LOGO ->
                    LifeTrackLogo(
                        modifier = Modifier.padding(start = LifeTrackSpacing.large),
                        size = 28.dp,
                    )
                TopBarStyle.BACK ->
                    IconButton(onClick = onNavigateUp) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = stringResource(R.string.common_back),
                        )
                    }
                TopBarStyle.NONE -> Unit
            }
        },
        actions = {
            // Dashboard editing: a discreet pencil (edit → OK), shown when a toggle is provided.
            if (onToggleArranging != null) {
                // The caller owns the arranging flag. This button only reports taps, and the icon
                // and description switch between edit and done from the flag passed in.
                IconButton(onClick = onToggleArranging) {
                    Icon(
                        painter = painterResource(if (arranging) R.drawable.ic_check else R.drawable.ic_edit),
                        contentDescription = stringResource(if (arranging) R.string.layout_edit_done else R.string.layout_edit_open),
                    )
                }
            }
            if (style == TopBarStyle.LOGO) {
                // Only the logo style offers settings, so screens with a back arrow never show the
                // settings icon.
                IconButton(onClick = onOpenSettings) {
                    Icon(
                        painter = painterResource(R.drawable.ic_settings),
                        contentDescription = stringResource(R.string.screen_settings_title),
                    )
                }
            }
        },
    )
}

/**
 * Bottom bar: navigation items, active pill, and a floating central FAB overlapping the
 * bar's top edge. [tabOrder] = preferred order of the tab items by wire (FAB = fixed central slot).
 */
@Composable
fun LifeTrackBottomBar(
    currentDestination: NavDestination?,
    onSelect: (LifeTrackDestination) -> Unit,
    onScan: () -> Unit,
    modifier: Modifier = Modifier,
    tabOrder: List<String> = emptyList(),
) {
    // Keyed on tabOrder, so the reordering is recomputed only when a list unequal to the previous
    // one arrives, not on every recomposition.
    val items = remember(tabOrder) { flatItems(tabOrder) }
    Box(modifier = modifier.fillMaxWidth()) {
        NavigationBar(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(top = FabOverhang), // the FAB overlaps the bar's top edge
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            tonalElevation = 0.dp,
        ) {
            // idx counts tab slots only. The central entry adds a spacer without advancing it, so
            // the reordered list fills the remaining slots in sequence.
            var idx = 0
            BottomNavItem.entries.forEach { item ->
                if (item.isCentralAction) {
                    // The weighted empty Box keeps the middle column free for the button drawn
                    // above it.
                    Box(Modifier.weight(1f)) // central slot (behind the FAB)
                } else {
                    val dest = items.getOrNull(idx) ?: item
                    // Advanced only after a tab is placed. If tabOrder ranks the last tab first,
                    // the first non-central slot shows that tab.
                    idx++
                    FlatNavItem(
                        item = dest,
                        selected = currentDestination.isIn(dest),
                        onClick = { onSelect(dest.destination) },
                    )
                }
            }
        }
        // Declared after the bar inside the same Box, so it is drawn on top of the bar.
        FloatingActionButton(
            onClick = onScan,
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp),
            shape = MaterialTheme.shapes.extraLarge,
            modifier = Modifier.align(Alignment.TopCenter).size(FabSize),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_nav_scan),
                contentDescription = stringResource(R.string.nav_scan),
                modifier = Modifier.size(24.dp),
            )
        }
    }
}

// [order] = priority order of BottomNavItem wires. Matching tab items come first in that
// order; unknown wires are ignored, remaining items are appended in canonical order.
// Empty list → canonical order.
private fun flatItems(order: List<String>): List<BottomNavItem> {
    // The central action is excluded here, so ordering only ever affects real tabs and the
    // button's slot stays fixed.
    val base = BottomNavItem.entries.filter { !it.isCentralAction }
    if (order.isEmpty()) return base
    // Each wire is matched against the tabs. Wires with no match are dropped by mapNotNull, and
    // repeats are removed by distinct. For example, order [b, x, b] yields just [B].
    val ranked = order.mapNotNull { wire -> base.firstOrNull { it.wire == wire } }.distinct()
    // Every non-central item appears exactly once in the result. Ranked items come first, followed
    // by the rest in enum order, so the list size always equals the number of tab slots.
    return ranked + base.filter { it !in ranked }
}

/** Row item: icon and always-visible label, secondary palette. */
@Composable
private fun RowScope.FlatNavItem(
    item: BottomNavItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The icon has no content description because the label is always shown and carries the text.
    // The selected tab uses the secondary container as its pill colour.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = {
            Icon(
                painter = painterResource(item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
            )
        },
        label = { Text(stringResource(item.labelRes)) },
        alwaysShowLabel = true,
        colors =
            NavigationBarItemDefaults.colors(
                selectedIconColor = scheme.onSecondaryContainer,
                selectedTextColor = scheme.onSurface,
                indicatorColor = scheme.secondaryContainer,
                unselectedIconColor = scheme.onSurfaceVariant,
                unselectedTextColor = scheme.onSurfaceVariant,
            ),
    )
}
