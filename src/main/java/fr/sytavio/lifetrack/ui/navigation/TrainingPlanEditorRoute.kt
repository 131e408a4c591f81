/*
 * Declares a serializable navigation destination carrying a plan id that defaults to 0.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class TrainingPlanEditorRoute(val planId: Long = 0) : LifeTrackDestination
