/*
 * Declares a serializable navigation destination carrying a session id that defaults to 0.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class TrainingSessionEditorRoute(val sessionId: Long = 0) : LifeTrackDestination
