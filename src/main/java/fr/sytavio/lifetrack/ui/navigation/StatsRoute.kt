/*
 * Provides one shared destination instance with no arguments, serializable through
 * kotlinx.serialization.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object StatsRoute : LifeTrackDestination
