/*
 * Serializable singleton destination with no arguments, so one instance serves every navigation.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object CookingCatchupRoute : LifeTrackDestination
