/*
 * Builds Compose previews of the app shell's top and bottom bars, every one wrapped in
 * LifeTrackTheme so colours and spacing come from the theme. The object's functions show each bar
 * alone on a background Surface in light and dark modes, plus one full shell that stacks the top
 * bar, a sample content block and the bottom bar in a Column. The top-level private functions
 * preview the same bars with named arguments under one "Shell" group. All callbacks are empty
 * lambdas, so taps do nothing, and every sample value is hard-coded.
 */
package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.ui.components.CalorieRing
import fr.sytavio.lifetrack.ui.components.MacroBar
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import fr.sytavio.lifetrack.ui.theme.Macro

/**
 * Previews of the app shell (top + bottom bars), alone and around sample screen content.
 */
object ShellPreviews {
    /**
     * PreviewLightDark renders this once per mode, and the Surface paints the scheme's background
     * colour behind the bar in each.
     */
    @PreviewLightDark
    @Composable
    fun LogoTopBarRelease() = LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // Kotlin accepts the two unnamed lambdas after named arguments only while every
            // argument stays in its declared position, so they bind in order to the callbacks the
            // named previews below call onOpenSettings and onNavigateUp.
            LifeTrackTopBar(
                destination = JournalRoute,
                style = TopBarStyle.LOGO,
                {},
                {},
            )
        }
    }

    @PreviewLightDark
    @Composable
    fun BackTopBarRelease() = LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // SettingsRoute with TopBarStyle.BACK gives the back-navigation variant, the
            // counterpart of the logo bar above.
            LifeTrackTopBar(
                destination = SettingsRoute,
                style = TopBarStyle.BACK,
                {},
                {},
            )
        }
    }

    @PreviewLightDark
    @Composable
    fun BottomBarRelease() = LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            // A null current destination leaves no tab marked as current; the lambdas bind
            // positionally to the select and scan callbacks.
            LifeTrackBottomBar(
                null,
                {},
                {},
            )
        }
    }

    @PreviewLightDark
    @Composable
    fun FullShellRelease() = LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LifeTrackTopBar(
                    destination = JournalRoute,
                    style = TopBarStyle.LOGO,
                    {},
                    {},
                )
                // The fixed 460.dp height gives the content a set size between the two bars, so
                // the preview shows the shell framing a screen-sized block.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(460.dp)
                        .background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    Column(
                        modifier = Modifier.padding(LifeTrackSpacing.gutter),
                        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // animate = false makes the ring and bars draw their final state at once,
                        // which a static preview needs; 1240 of a 2100 kcal budget fills about 59%
                        // of the ring.
                        CalorieRing(consumedKcal = 1240, budgetKcal = 2100, animate = false)
                        SectionHeader(title = "Macronutriments")
                        MacroBar(Macro.FAT, 47.0, 70.0, animate = false)
                        MacroBar(Macro.CARBS, 214.0, 240.0, animate = false)
                        MacroBar(Macro.PROTEIN, 96.5, 130.0, animate = false)
                        MacroBar(Macro.FIBER, 22.0, 30.0, animate = false)
                    }
                }
                LifeTrackBottomBar(
                    null,
                    {},
                    {},
                )
            }
        }
    }
}

/**
 * With no Surface here, showBackground supplies the backdrop, and the shared group collects these
 * previews together in the preview pane.
 */
@Preview(name = "Shell — BottomBar", group = "Shell", showBackground = true)
@Composable
private fun BottomBarPreview() = LifeTrackTheme {
    // currentDestination is null, so no tab is shown as current.
    LifeTrackBottomBar(currentDestination = null, onSelect = { }, onScan = { })
}

@Preview(name = "Shell — TopBarLogo", group = "Shell", showBackground = true)
@Composable
private fun TopBarLogoPreview() = LifeTrackTheme {
    LifeTrackTopBar(destination = JournalRoute, style = TopBarStyle.LOGO, onOpenSettings = { }, onNavigateUp = { })
}

@Preview(name = "Shell — TopBarBack", group = "Shell", showBackground = true)
@Composable
private fun TopBarBackPreview() = LifeTrackTheme {
    LifeTrackTopBar(destination = SettingsRoute, style = TopBarStyle.BACK, onOpenSettings = { }, onNavigateUp = { })
}

@Preview(name = "Shell — Shape", group = "Shell", showBackground = true)
@Composable
private fun ShellShapePreview() = LifeTrackTheme {
}
