/*
 * Declares a parameterless destination object; its data object form gives readable toString and
 * equality.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SyncSettingsRoute : LifeTrackDestination
