package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.sync.food.PortionOptionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Behavioural metadata as serialized on the wire. */
@Serializable
data class EntryValuesDto(
    val source: String? = null,
    val derived: Boolean? = null,
    @SerialName("editable_fields") val editableFields: List<String> = emptyList(),
    @SerialName("locked_fields") val lockedFields: List<String> = emptyList(),
    val notice: String? = null,
    /** Base + declared portions. */
    val portions: List<PortionOptionDto> = emptyList(),
)
