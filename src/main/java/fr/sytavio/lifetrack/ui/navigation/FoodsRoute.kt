package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

/**
 * meal defaults to null, so FoodsRoute() opens with no meal argument.
 */
@Serializable
data class FoodsRoute(val meal: String? = null) : LifeTrackDestination
