package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview(name = "Shell — BottomBar", group = "Shell", showBackground = true)
@Composable
private fun BottomBarPreview() = LifeTrackTheme {
    // Labels come from each item's name instead of string resources, and currentRoute is null, so
    // no route is passed as current.
    BottomBar(labelResFor = {  { "Label ${it.name}" } }, currentRoute = null, onNavigate = { })
}

@Preview(name = "Shell — TopBarLogo", group = "Shell", showBackground = true)
@Composable
private fun TopBarLogoPreview() = LifeTrackTheme {
    TopBar(config = TopBarConfig.logo(), onBack = { })
}

@Preview(name = "Shell — TopBarBack", group = "Shell", showBackground = true)
@Composable
private fun TopBarBackPreview() = LifeTrackTheme {
    TopBar(config = TopBarConfig.back(titleRes = 0), onBack = { })
}

@Preview(name = "Shell — Shape", group = "Shell", showBackground = true)
@Composable
private fun ShellShapePreview() = LifeTrackTheme {
}
