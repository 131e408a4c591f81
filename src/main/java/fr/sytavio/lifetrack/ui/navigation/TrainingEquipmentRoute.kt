/*
 * Defines a serializable destination with no arguments, existing as one singleton instance.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object TrainingEquipmentRoute : LifeTrackDestination
