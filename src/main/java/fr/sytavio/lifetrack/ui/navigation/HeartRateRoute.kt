/*
 * Serializable singleton destination that carries no arguments, unlike FoodsRoute with meal and
 * date.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object HeartRateRoute : LifeTrackDestination
