/*
 * Converts layout limits between their serialized wire form and LayoutLimits, in both directions.
 * Decoding goes through toLimits, which fills absent values from LayoutLimits.FALLBACK; encoding
 * goes through of.
 */
package fr.sytavio.lifetrack.data.layout

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * LayoutLimits over the wire. snake_case names are pinned by `@SerialName`.
 */
@Serializable
data class LayoutLimitsDto(
    val surfaces: List<String> = emptyList(),
    @SerialName("max_ids")
    val maxIds: Int? = null,
    @SerialName("max_screens")
    val maxScreens: Int? = null,
    @SerialName("max_id_length")
    val maxIdLength: Int? = null,
    @SerialName("id_pattern")
    val idPattern: String? = null,
) {
    /** Resolve absent or empty fields onto [LayoutLimits.FALLBACK]. */
    fun toLimits(): LayoutLimits {
        val fb = LayoutLimits.FALLBACK
        // Only null numbers or patterns are replaced, so an explicit 0 is kept, but an empty
        // surfaces list always falls back.
        return LayoutLimits(
            surfaces = surfaces.ifEmpty { fb.surfaces },
            maxIds = maxIds ?: fb.maxIds,
            maxScreens = maxScreens ?: fb.maxScreens,
            maxIdLength = maxIdLength ?: fb.maxIdLength,
            idPattern = idPattern ?: fb.idPattern,
        )
    }

    companion object {
        /**
         * of(x).toLimits() equals x unless x.surfaces is empty.
         */
        fun of(limits: LayoutLimits) = LayoutLimitsDto(
            surfaces = limits.surfaces,
            maxIds = limits.maxIds,
            maxScreens = limits.maxScreens,
            maxIdLength = limits.maxIdLength,
            idPattern = limits.idPattern,
        )
    }
}
