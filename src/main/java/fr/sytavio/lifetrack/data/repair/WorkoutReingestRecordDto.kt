package fr.sytavio.lifetrack.data.repair

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Enregistrement d'une séance à réingérer : le contenu brut `data` et un identifiant externe
 * optionnel, sérialisé sous la clé `external_id`.
 */
@Serializable
data class WorkoutReingestRecordDto(
    val data: JsonObject,
    @SerialName("external_id") val externalId: String? = null,
)
