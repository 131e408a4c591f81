package fr.sytavio.lifetrack.data.targets

import kotlinx.serialization.Serializable

/** The note the server adds to the suggestion when a physiological state shifts it. */
@Serializable
internal data class PhysiologicalNoteDto(
    val note: String? = null,
)
