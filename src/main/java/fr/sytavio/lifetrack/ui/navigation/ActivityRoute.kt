/*
 * Argument-free serializable destination, which BottomNavItem.ACTIVITY uses as its route.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ActivityRoute : LifeTrackDestination
