package fr.sytavio.lifetrack.ui.cooking

import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingDeclaration
import fr.sytavio.lifetrack.sync.food.CookingDeclarationProblem
import fr.sytavio.lifetrack.sync.food.CookingYieldSource
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Brouillon du tiroir cuisson.
 *
 * Deux modes. **Mesurer** saisit poids brut et cuit. **Déclarer un ratio**
 * saisit le seul ratio.
 */
data class CookingForm(
    val foodItemId: Long,
    val productName: String,
    val cooking: Cooking,
    val state: SheetState = SheetState.UNSET,
    val mode: YieldMode = YieldMode.MEASURE,
    val rawG: String = "",
    val cookedG: String = "",
    val ratio: String = "",
    /** Écriture en cours. */
    val submitting: Boolean = false,
) {
    /**
     * Maps to the stored valuesAreCooked: null when unset, false for raw, true for cooked.
     */
    enum class SheetState(val value: Boolean?) {
        UNSET(null),
        RAW(false),
        COOKED(true),
    }

    enum class YieldMode { MEASURE, RATIO }

    /** Ratio en direct depuis les mesures ; `null` tant qu'il n'est pas calculable. */
    val previewRatio: Double?
        get() = when (mode) {
            YieldMode.MEASURE -> {
                val raw = parsedRaw
                val cooked = parsedCooked
                // Raw must be positive to divide. For example, raw 200 and cooked 150 give 0.75. A
                // cooked value of zero or less still yields a ratio here, and problem() judges it.
                if (raw == null || cooked == null || raw <= 0.0) null else cooked / raw
            }
            YieldMode.RATIO -> parsedRatio
        }

    fun toDeclaration(): CookingDeclaration = when (mode) {
        // Each mode sends only its own fields, so a value typed in the other mode is dropped.
        YieldMode.MEASURE -> CookingDeclaration(state.value, parsedRaw, parsedCooked)
        YieldMode.RATIO -> CookingDeclaration(state.value, yieldRatio = parsedRatio)
    }

    /** Problème courant ; une mesure sans saisie n'en a pas. */
    val problem: CookingDeclarationProblem?
        get() {
            // Une mesure entièrement vide est une fiche nue, pas une erreur.
            if (mode == YieldMode.MEASURE && rawG.isBlank() && cookedG.isBlank()) return null
            return toDeclaration().problem()
        }

    /** Enregistrable : aucune écriture en cours et aucun problème. */
    val canSubmit: Boolean get() = !submitting && problem == null

    private val parsedRaw: Double? get() = decimal(rawG)
    private val parsedCooked: Double? get() = decimal(cookedG)
    private val parsedRatio: Double? get() = decimal(ratio)

    companion object {
        /**
         * Ouvre le tiroir avec la déclaration stockée.
         */
        fun of(
            foodItemId: Long,
            productName: String,
            cooking: Cooking,
        ): CookingForm {
            // Only a declared yield reopens in ratio mode. Any other source opens in measure mode.
            val mode = if (cooking.yieldSource == CookingYieldSource.DECLARED) {
                YieldMode.RATIO
            } else {
                YieldMode.MEASURE
            }
            return CookingForm(
                foodItemId = foodItemId,
                productName = productName,
                cooking = cooking,
                state = when (cooking.valuesAreCooked) {
                    null -> SheetState.UNSET
                    false -> SheetState.RAW
                    true -> SheetState.COOKED
                },
                mode = mode,
                rawG = fieldOf(cooking.measuredRawG),
                cookedG = fieldOf(cooking.measuredCookedG),
                // En mode mesure, le ratio stocké n'est pas montré.
                ratio = if (mode == YieldMode.RATIO) fieldOf(cooking.yieldRatio) else "",
            )
        }

        private const val PRECISION = 1_000.0
        private fun fieldOf(value: Double?): String {
            if (value == null) return ""
            // Rounds to three decimals, prints whole numbers without a fraction and uses a French
            // comma. For example, 0.83333 becomes "0,833" and 250.0 becomes "250".
            val rounded = (value * PRECISION).roundToLong() / PRECISION
            return if (rounded == rounded.toLong().toDouble()) {
                rounded.toLong().toString()
            } else {
                rounded.toString().trimEnd('0').trimEnd('.').replace('.', ',')
            }
        }

        private fun decimal(raw: String): Double? {
            // Accepts a comma decimal and space or no-break-space grouping. For example, "1 250,5"
            // parses as 1250.5.
            val value = raw.trim().replace(',', '.').replace(" ", "").replace("\u00A0", "")
            if (value.isEmpty()) return null
            // Infinity (for example "1e400") and NaN both fail this check, so they read as null,
            // like text that does not parse.
            return value.toDoubleOrNull()
                ?.takeIf { abs(it) <= Double.MAX_VALUE }
        }
    }
}
