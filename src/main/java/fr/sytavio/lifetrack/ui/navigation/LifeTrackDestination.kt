package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Typed routes of the app's navigation: each screen is a `@Serializable` type, serialized
 * polymorphically through this sealed interface.
 */
@Serializable
sealed interface LifeTrackDestination
