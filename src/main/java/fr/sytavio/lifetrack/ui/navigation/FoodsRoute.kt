package fr.sytavio.lifetrack.ui.navigation

import kotlinx.serialization.Serializable

/**
 * meal defaults to null, so FoodsRoute() opens with no meal argument. date is the journal day the
 * foods are logged into (ISO), null for now.
 */
@Serializable
data class FoodsRoute(val meal: String? = null, val date: String? = null) : LifeTrackDestination
