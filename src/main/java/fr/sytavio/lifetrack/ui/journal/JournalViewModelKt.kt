/*
 * Builds a provisional JournalEntry with the caller's id from a food log request. Time, meal,
 * quantity, product details and nutrients are copied across, and the unit is taken from the
 * product unit's wire value.
 */
package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.journal.EntrySource
import fr.sytavio.lifetrack.data.journal.EntryValues
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.sync.food.FoodLogRequest

fun FoodLogRequest.toProvisionalEntry(id: Long): JournalEntry =
    JournalEntry(
        id = id,
        eatenAt = eatenAt,
        meal = meal,
        name = product.name,
        brand = product.brand,
        quantity = quantity,
        unit = product.unit.wire,
        kcal = nutrients.kcal,
        proteinG = nutrients.proteinG,
        carbsG = nutrients.carbsG,
        fatG = nutrients.fatG,
        fiberG = nutrients.fiberG,
        sugarG = nutrients.sugarG,
        satFatG = nutrients.satFatG,
        sodiumMg = nutrients.sodiumMg,
        source = product.source,
        foodItemId = product.foodItemId,
        values =
            if (product.foodItemId ==
                null
            ) {
                // A product without a food item id produces an entry marked with the free values
                // marker.
                EntryValues.FREE
            } else {
                // A product with a food item id produces values marked as derived from the food
                // item source.
                EntryValues.derived(EntrySource.FOOD_ITEM)
            },
    )
