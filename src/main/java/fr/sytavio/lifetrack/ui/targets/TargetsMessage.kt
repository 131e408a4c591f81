package fr.sytavio.lifetrack.ui.targets

/**
 * Message identifié par [id], indiquant si l'enregistrement a réussi
 * ([savedSuccessfully]), avec un texte libre optionnel [literal].
 */
data class TargetsMessage(
    val id: Long,
    val savedSuccessfully: Boolean,
    val literal: String? = null,
)
