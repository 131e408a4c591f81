/*
 * Serializable destination with no fields, so navigating here needs no arguments.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object EventLogRoute : LifeTrackDestination
