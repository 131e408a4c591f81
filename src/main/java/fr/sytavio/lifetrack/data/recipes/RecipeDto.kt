/*
 * Holds the wire model of a recipe as decoded with kotlinx.serialization, and turns it into the
 * domain Recipe. Every property has a default, so a JSON object with missing keys still decodes.
 * Snake_case keys are mapped through SerialName. toRecipe cleans the text fields, orders the
 * ingredients and groups the my_* fields into one usage value.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.nutriscore.asNutriScore
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * nutriscore stays an untyped JsonElement, so any JSON shape there decodes and is only read during
 * conversion. The my_* fields are folded into RecipeUsage by toRecipe.
 */
@Serializable
data class RecipeDto(
    val id: Long = 0,
    val name: String = "",
    val note: String? = null,
    val author: RecipeAuthorDto = RecipeAuthorDto(),
    @SerialName("owned_by_me") val ownedByMe: Boolean = false,
    @SerialName("can_edit") val canEdit: Boolean = false,
    @SerialName("can_delete") val canDelete: Boolean = false,
    @SerialName("copied_from") val copiedFrom: RecipeCopyDto? = null,
    @SerialName("typical_batch_weight_g") val typicalBatchWeightG: Double? = null,
    @SerialName("fvl_percent") val fvlPercent: Double? = null,
    val fvl: RecipeFvlDto? = null,
    val ingredients: List<RecipeIngredientDto> = emptyList(),
    val totals: RecipeTotalsDto? = null,
    @SerialName("per_100g_ingredients") val per100gIngredients: RecipeMacrosDto? = null,
    val nutriscore: JsonElement? = null,
    val visibility: RecipeVisibilityDto? = null,
    @SerialName("my_use_count") val myUseCount: Int = 0,
    @SerialName("my_last_used_at") val myLastUsedAt: String? = null,
    @SerialName("my_last_batch_scale") val myLastBatchScale: Double? = null,
    @SerialName("my_last_batch_weight_g") val myLastBatchWeightG: Double? = null,
    @SerialName("my_last_served_g") val myLastServedG: Double? = null,
    @SerialName("scale_options") val scaleOptions: List<RecipeScaleOptionDto> = emptyList(),
    val notice: String? = null,
) {
    /**
     * The name is trimmed and falls back when blank: "  " gives "Sans nom", and " Soup " gives
     * "Soup". A blank note or notice becomes null. Ingredients are sorted by position after
     * mapping, and the stable sort keeps the received order for equal positions. A missing
     * visibility becomes UNKNOWN. Scale options whose toOption returns null are dropped.
     */
    fun toRecipe(): Recipe = Recipe(
        id = id,
        name = name.trim().ifBlank { "Sans nom" },
        note = note?.trim()?.takeIf { it.isNotBlank() },
        author = author.toAuthor(),
        ownedByMe = ownedByMe,
        canEdit = canEdit,
        canDelete = canDelete,
        copiedFrom = copiedFrom?.toSource(),
        typicalBatchWeightG = typicalBatchWeightG,
        fvlPercent = fvlPercent,
        fvl = fvl?.toFvl(),
        ingredients = ingredients.map { it.toIngredient() }.sortedBy { it.position },
        totals = totals?.toTotals(),
        per100gIngredients = per100gIngredients?.toMacros(),
        nutriscore = nutriscore?.asNutriScore(),
        visibility = visibility?.toVisibility() ?: RecipeVisibility.UNKNOWN,
        usage = RecipeUsage(
            useCount = myUseCount,
            lastUsedAt = parseInstantLenient(myLastUsedAt),
            lastBatchScale = myLastBatchScale,
            lastBatchWeightG = myLastBatchWeightG,
            lastServedG = myLastServedG,
        ),
        scaleOptions = scaleOptions.mapNotNull { it.toOption() },
        notice = notice?.trim()?.takeIf { it.isNotBlank() },
    )
}
