/*
 * Declares an argument-free LifeTrackDestination that kotlinx.serialization can encode and decode.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object TrainingHistoryRoute : LifeTrackDestination
