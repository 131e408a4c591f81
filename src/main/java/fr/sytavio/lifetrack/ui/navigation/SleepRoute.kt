/*
 * Defines a single, argument-free destination that kotlinx.serialization can encode as a
 * LifeTrackDestination.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SleepRoute : LifeTrackDestination
