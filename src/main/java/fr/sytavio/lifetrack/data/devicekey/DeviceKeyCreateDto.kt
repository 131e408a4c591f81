package fr.sytavio.lifetrack.data.devicekey

import kotlinx.serialization.Serializable

// Corps de la requete de creation d'une cle device : nom du device et scopes demandes.
@Serializable
data class DeviceKeyCreateDto(
    val name: String,
    val scopes: List<String>,
)
