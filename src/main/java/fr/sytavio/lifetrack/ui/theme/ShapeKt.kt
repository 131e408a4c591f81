/*
 * Defines a Material 3 Shapes scale of rounded corners that grows from 6 dp at extraSmall to 28 dp
 * at extraLarge.
 */
@file:JvmName("ShapeKt")

package fr.sytavio.lifetrack.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val LifeTrackShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)
