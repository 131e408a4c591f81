package fr.sytavio.lifetrack.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector

/** Material icons the app draws as vectors; the mirrored arrow follows right-to-left layouts. */
object LifeTrackIcons {
    val ArrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
}
