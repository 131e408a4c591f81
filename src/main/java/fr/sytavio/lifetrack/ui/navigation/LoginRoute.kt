/*
 * Declares login as a serializable navigation route without arguments.
 */
package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data object LoginRoute : LifeTrackDestination
