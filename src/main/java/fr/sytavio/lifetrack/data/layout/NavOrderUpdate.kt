package fr.sytavio.lifetrack.data.layout

import kotlinx.serialization.Serializable

/** Serializable navigation tab order. */
@Serializable
internal data class NavOrderUpdate(
    val order: List<String>,
)
