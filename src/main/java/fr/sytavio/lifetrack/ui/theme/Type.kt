package fr.sytavio.lifetrack.ui.theme

import androidx.compose.material3.Typography

/**
 * The Material 3 type scale on the default font family; numeric displays use [LifeTrackFigures].
 */
val LifeTrackTypography = Typography()
