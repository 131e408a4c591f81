package fr.sytavio.lifetrack.data.targets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Enveloppe d'une cible serveur. Les tags `source`/`rule` sont des clés opaques
 *  comparées aux constantes.
 */
@Serializable
data class TargetValueDto(
    val value: Double? = null,
    val unit: String = "",
    /** "auto" ou "manual" (absent → auto). */
    val source: String = SOURCE_AUTO,
    /** Tag règle de calcul. */
    val rule: String = "",
    /** Étiquette résolue ; vide quand absente. */
    val label: String = "",
    /** Valeur calculée automatiquement. */
    @SerialName("auto_value")
    val autoValue: Double? = null,
) {
    companion object {
        /**
         * Also the default when the payload omits source.
         */
        const val SOURCE_AUTO = "auto"
        const val SOURCE_MANUAL = "manual"
    }

    /**
     * Only the exact tag "manual" sets manual; any other source, even an unknown one, reads as
     * auto. A blank or whitespace-only label becomes null.
     */
    fun toValue(override: Double?): TargetValue = TargetValue(
        effective = value,
        computed = autoValue,
        overrideValue = override,
        manual = source == SOURCE_MANUAL,
        rule = rule,
        label = label.trim().ifEmpty { null }
    )
}
