/*
 * Declares a serializable destination with no arguments, so one shared data object instance serves
 * every navigation.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object TrainingPlanningRoute : LifeTrackDestination
