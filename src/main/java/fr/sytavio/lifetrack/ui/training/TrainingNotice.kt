package fr.sytavio.lifetrack.ui.training

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * A notice for the user: [text] is a string resource, and [plural] with [count] picks the quantity
 * form.
 */
data class TrainingNotice(
    val id: Long,
    @param:StringRes val text: Int,
    /** A count surfaced in the text, where needed. */
    val count: Int? = null,
    /** The quantity-plural id for [count]. */
    @param:PluralsRes val plural: Int? = null,
    /** An optional message from the server. */
    val serverMessage: String? = null,
    val isError: Boolean = false,
)
