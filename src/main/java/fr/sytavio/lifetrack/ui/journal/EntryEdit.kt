package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.journal.EntryMacro
import fr.sytavio.lifetrack.data.journal.EntryValues
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.with
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.Meal

/** What the edit sheet holds: the entry, the quantity being typed, and any move in progress. */
data class EntryEdit(
    val entry: JournalEntry,
    val quantity: Double,
    val meal: Meal = entry.meal,
    /** The raw quantity text being typed, or null when [quantity] applies. */
    val typed: String? = null,
    val saving: Boolean = false,
    /** The declared portion picked as the unit, or null while the entry's own unit applies. */
    val portion: FoodPortion? = null,
    /** Per-macro text typed into the macro grid; a field never touched is absent. */
    val typedMacros: Map<EntryMacro, String> = emptyMap(),
) {
    val values: EntryValues get() = entry.values

    /** Whether the quantity field holds typed text. */
    val typing: Boolean get() = typed != null

    /** The typed quantity parsed, or null when there is none or it doesn't parse. */
    val parsedTyped: Double?
        get() = typed?.let { FoodMath.parseQuantity(it) }

    /** The quantity to apply: the typed one when it parses, else [quantity]. */
    val effectiveQuantity: Double get() = if (typing) parsedTyped ?: quantity else quantity

    /** The unit the sheet shows and the entry saves: the picked portion's, else the entry's own. */
    val unit: String get() = portion?.unit ?: entry.unit

    /**
     * The units the unit picker offers for this entry: the declared portions, when there is more
     * than one and the entry sits on its base unit (or none is known); otherwise nothing.
     */
    val unitChoices: List<FoodPortion>
        get() {
            // A null base unit never blocks the choices; only the portion count then decides.
            val baseUnit = values.baseUnit
            // && binds tighter than ||, so there are no choices with one portion or none, or when
            // a known base unit differs from the entry's unit. E.g. portions [g, cup], base "g",
            // entry in "cup" gives none.
            return if (values.portions.size <= 1 || baseUnit != null && baseUnit != entry.unit) {
                emptyList()
            } else {
                values.portions
            }
        }

    /**
     * The stored amount behind the serving quantity: the picked portion's amount for that many of
     * it, the quantity itself on the base unit.
     */
    val effectiveAmount: Double get() = portion?.amountFor(effectiveQuantity) ?: effectiveQuantity

    /** Whether the quantity field carries non-blank text that won't parse. */
    val showsTypedError: Boolean get() = typing && typed?.isNotBlank() == true && parsedTyped == null

    /** The stored amount over the amount the entry logged with, or 1 when the entry has none. */
    private val quantityRatio: Double
        get() = if (entry.quantity > 0) effectiveAmount / entry.quantity else 1.0

    /** The kcal the sheet shows: [macros]'s kcal. */
    val estimatedKcal: Double get() = macros.kcal

    /**
     * The entry with the typed macro fields applied. A derived entry is returned as it is; otherwise
     * a field carrying a number overrides its stored value, a blank one clears it, and one that
     * doesn't parse leaves it unchanged.
     */
    val editedEntry: JournalEntry
        get() {
            // Typed macro fields are ignored here, so a derived entry's figures come only from
            // scaling in macros.
            if (values.derived) return entry
            // Starts from the stored entry, so any macro never typed keeps its stored value.
            return typedMacros.entries.fold(entry) { edited, (macro, text) ->
                if (text.isBlank()) {
                    edited.with(macro, null)
                } else {
                    // Unparsable text keeps the previous value; showsMacroError flags that field,
                    // which keeps canSave false.
                    FoodMath.parseNutrient(text)?.let { edited.with(macro, it) } ?: edited
                }
            }
        }

    /**
     * The estimated macros under the current quantity. A derived entry scales its stored figures by
     * the quantity ratio; otherwise the edited figures stand as they are. A missing figure stays null.
     */
    val macros: EntryMacros
        get() {
            val edited = editedEntry
            // Only derived figures follow the amount: logged 100, now 150 gives 1.5, so 200 kcal
            // shows 300. Typed figures stand as entered.
            val ratio = if (values.derived) quantityRatio else 1.0
            // Keeps a missing figure null instead of turning it into zero.
            fun Double?.scale(): Double? = this?.let { it * ratio }
            return EntryMacros(
                kcal = edited.kcal * ratio,
                proteinG = edited.proteinG.scale(),
                carbsG = edited.carbsG.scale(),
                fatG = edited.fatG.scale(),
                fiberG = edited.fiberG.scale(),
                sugarG = edited.sugarG.scale(),
                satFatG = edited.satFatG.scale(),
                sodiumMg = edited.sodiumMg.scale(),
            )
        }

    /** Whether the macros are pending: a derived entry whose quantity moved. */
    val macrosArePending: Boolean get() = values.derived && movedQuantity

    /** Whether [macro] can be edited for this entry. */
    fun isEditable(macro: EntryMacro): Boolean =
        values.isEditable(macro)

    /** What the grid is saying for [macro]: its number as the user is typing it, or none. */
    fun macroText(macro: EntryMacro): String? = typedMacros[macro]

    /**
     * Whether [macro]'s text is in error: a blank kcal, or a non-blank value that won't parse.
     * An untouched field is never in error.
     */
    fun showsMacroError(macro: EntryMacro): Boolean {
        // A field absent from the map was never touched, so it cannot be in error.
        val text = typedMacros[macro] ?: return false
        // Kcal is never null on an entry, so a blank kcal is an error; blanking any other macro
        // clears it.
        if (text.isBlank()) return macro == EntryMacro.KCAL
        return FoodMath.parseNutrient(text) == null
    }

    /** Whether no macro field shows an error. */
    private val macroFieldsAreUsable: Boolean get() = EntryMacro.entries.none { showsMacroError(it) }

    /** Whether the grid's values differ from the entry's own. */
    val movedValues: Boolean get() = editedEntry != entry

    /** Whether the sheet moved the entry to another meal. */
    val movedMeal: Boolean get() = meal != entry.meal

    /** Whether the sheet moved the amount from the entry's own. */
    private val movedQuantity: Boolean get() = !sameQuantity(effectiveAmount, entry.quantity)

    /**
     * Whether the save applies: not already saving, a parsable positive quantity, usable macro
     * fields, and some move of the quantity, the meal or the macros.
     */
    val canSave: Boolean get() = !saving &&
        (!typing || parsedTyped != null) &&
        effectiveQuantity > 0.0 &&
        macroFieldsAreUsable &&
        (movedQuantity || movedMeal || movedValues)

    /** The edit with a parsable typed quantity resolved into [quantity]; otherwise unchanged. */
    fun committed(): EntryEdit {
        // Unparsable typed text stays in place, so the field keeps its error and canSave stays
        // false.
        val typed = parsedTyped
        return if (typed != null) copy(quantity = typed, typed = null) else this
    }

    /**
     * Switch onto [next] when it is declared, taking its default quantity; otherwise back to the
     * entry's own unit and quantity. Any typed quantity is dropped.
     */
    fun withPortion(next: FoodPortion?): EntryEdit = copy(
        portion = next?.takeIf { it.isDeclared },
        quantity = next?.takeIf { it.isDeclared }?.defaultQuantity ?: entry.quantity,
        typed = null,
    )
}
