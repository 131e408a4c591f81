package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.nutriscore.asNutriScore
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Lecture d'une entrée du journal. */
@Serializable
data class FoodEntryReadDto(
    val id: Long = 0,
    @SerialName("eaten_at") val eatenAt: String? = null,
    val meal: String = "",
    val name: String = "",
    val brand: String? = null,
    val quantity: Double = 0.0,
    val unit: String = "g",
    val kcal: Double = 0.0,
    @SerialName("protein_g") val proteinG: Double? = null,
    @SerialName("carbs_g") val carbsG: Double? = null,
    @SerialName("fat_g") val fatG: Double? = null,
    @SerialName("fiber_g") val fiberG: Double? = null,
    @SerialName("sugar_g") val sugarG: Double? = null,
    @SerialName("sat_fat_g") val satFatG: Double? = null,
    @SerialName("sodium_mg") val sodiumMg: Double? = null,
    val source: String = "",
    @SerialName("food_item_id") val foodItemId: Long? = null,
    /** Recette d’origine. */
    @SerialName("recipe_id") val recipeId: Long? = null,
    val values: EntryValuesDto? = null,
    /** Libellé de portion (ex. « 1 citron Bio (210g) »). */
    @SerialName("portion_label") val portionLabel: String? = null,
    /** NutriScore brut (JSON), null si absent. */
    @SerialName("nutriscore") val nutriscore: JsonElement? = null,
    /** true si la quantité est une portion cuite ; false ou null → portion crue. */
    @SerialName("quantity_is_cooked") val quantityIsCooked: Boolean? = null,
    /** Image de l'aliment, null si absente. */
    @SerialName("image_url") val imageUrl: String? = null,
    /** Type d'image, converti via `FoodImageKind.fromWire`. */
    @SerialName("image_kind") val imageKind: String = "",
    /** Texte alternatif de l'image. */
    @SerialName("image_alt") val imageAlt: String = "",
    val attribution: String? = null,
) {
  /**
   * Maps the wire form to a JournalEntry without failing on partial data. An unrecognised meal
   * takes fallbackMeal, and an absent or unreadable eatenAt becomes Instant.EPOCH, so callers
   * should treat that instant as unknown rather than real. A blank name becomes "Sans nom" and a
   * blank unit becomes "g". The optional texts (brand, portion label, image URL and alt,
   * attribution) are trimmed, and a blank result becomes null. Nutrient values and
   * quantityIsCooked pass through unchanged, keeping their nulls. values is built from values,
   * foodItemId and recipeId together.
   */
  fun toEntry(fallbackMeal: Meal): JournalEntry = JournalEntry(
      id = id,
      // Repli sur l'epoch si l'horodatage est illisible ou absent.
      eatenAt = parseInstantLenient(eatenAt) ?: Instant.EPOCH,
      meal = Meal.fromWire(meal) ?: fallbackMeal,
      name = name.trim().ifBlank { "Sans nom" },
      brand = brand?.trim()?.ifBlank { null },
      quantity = quantity,
      unit = unit.ifBlank { "g" },
      kcal = kcal,
      proteinG = proteinG, carbsG = carbsG, fatG = fatG,
      fiberG = fiberG, sugarG = sugarG, satFatG = satFatG, sodiumMg = sodiumMg,
      source = source,
      foodItemId = foodItemId,
      recipeId = recipeId,
      values = values.toValues(foodItemId, recipeId),
      portionLabel = portionLabel?.trim()?.ifBlank { null },
      nutriscore = nutriscore?.asNutriScore(),
      quantityIsCooked = quantityIsCooked,
      imageUrl = imageUrl?.trim()?.ifBlank { null },
      imageKind = FoodImageKind.fromWire(imageKind),
      imageAlt = imageAlt.trim().ifBlank { null },
      attribution = attribution?.trim()?.ifBlank { null },
  )
}
