package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Destinations type-safe de la navigation.
 *
 * Un élément par destination majeure.
 */
@Serializable
data object ScannerRoute : LifeTrackDestination
