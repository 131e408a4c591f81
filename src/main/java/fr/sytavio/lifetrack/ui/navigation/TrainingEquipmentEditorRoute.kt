/*
 * Carries equipmentId through serialization, falling back to 0L whenever the caller omits it.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class TrainingEquipmentEditorRoute(val equipmentId: Long = 0L) : LifeTrackDestination
