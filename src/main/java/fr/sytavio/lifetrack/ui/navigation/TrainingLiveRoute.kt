/*
 * Provides a single serializable destination instance that carries no arguments at all.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object TrainingLiveRoute : LifeTrackDestination
