/*
 * Argument-free serializable destination, which BottomNavItem.JOURNAL, the first slot, uses as its
 * route.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object JournalRoute : LifeTrackDestination
