/*
 * Builds fixed sample data for the recipe screen previews: a list state with two recipes or none,
 * an editor draft, an ingredient portion sheet, a usage sheet and a list of sharing entries.
 * received() starts from mine() and copies it with a new identity, flags, declared share,
 * visibility and empty usage, while usage() embeds mine() again, so one edit to mine() reaches
 * three previews. Every function builds new objects on each call and shares no state beyond the
 * constant instant, so they can be called in any order. Time-dependent fields take fixed instants,
 * mostly that constant, so rendered output does not drift between runs.
 */
package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeAuthor
import fr.sytavio.lifetrack.data.recipes.RecipeBatch
import fr.sytavio.lifetrack.data.recipes.RecipeBatchAlternative
import fr.sytavio.lifetrack.data.recipes.RecipeComputation
import fr.sytavio.lifetrack.data.recipes.RecipeFvl
import fr.sytavio.lifetrack.data.recipes.RecipeIngredient
import fr.sytavio.lifetrack.data.recipes.RecipeMacros
import fr.sytavio.lifetrack.data.recipes.RecipeScaleOption
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import fr.sytavio.lifetrack.data.recipes.RecipeTotals
import fr.sytavio.lifetrack.data.recipes.RecipeUsage
import fr.sytavio.lifetrack.data.recipes.RecipeVisibility
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.foods.FoodPurpose
import fr.sytavio.lifetrack.ui.foods.PortionSheet
import java.time.Instant

/**
 * The usage sheet's figures follow from mine(). 2035 kcal over the 450 g batch gives 452.2 kcal
 * per 100 g, and the 320 g served then gives 1447 kcal, 56 g protein (79 × 320 / 450) and 455 g
 * sugars. Its cooking ratio is 450 / 1100 ≈ 0.41, which is under ratioMin 0.5, so it is marked
 * implausible. At half scale, 450 / 550 ≈ 0.82 falls inside 0.5–3.0, which is why the half recipe
 * is both the suggested scale and the one plausible alternative.
 */
internal object RecipePreviewData {

    /** Instant fixe, pour que les aperçus restent identiques d'un rendu à l'autre. */
    val NOW: Instant = Instant.parse("2026-08-20T19:00:00Z")

    /** Deux recettes : une personnelle, une reçue. */
    fun loaded(): RecipesUiState = RecipesUiState(
        false,
        listOf(mine(), received()),
        now = NOW,
    )

    /** Aucune recette. */
    fun empty(): RecipesUiState = RecipesUiState(false, emptyList(), now = NOW)

    /* -------------------------------------------------------------------------- liste */

    /** Une recette personnelle, partagée, avec deux ingrédients et une part de fruits et légumes calculée. */
    fun mine(): Recipe {
        // The first ingredient's 411 kcal is 300 g at the 137 kcal per 100 g that editor() gives
        // for the same food item. usage() repeats this recipe's 1100 g and 2035 kcal in its
        // preview, so those values must move with the ones here. The derived share leaves
        // fvlPercent null, whereas received() sets it to its declared 35 % and marks the source as
        // declared.
        val author = RecipeAuthor(userId = 1, displayName = "Kevin")
        // The figures below agree with one another and should be edited together. The ingredient
        // amounts, 300 g + 800 g, give an ingredients weight of 1100 g. per100gIngredients is the
        // total brought to 100 g of those 1100 g: 2035 kcal / 1100 × 100 = 185 kcal, 120 g / 1100
        // × 100 = 10.9 g carbohydrates, and 640 g / 1100 × 100 ≈ 58 g sugars. The derived
        // fruit-and-vegetable share counts the 800 g ingredient at 100 % against the 900 g
        // finished dish, as its basis note says: 800 / 900 = 88.9 %. received() overrides only
        // identity, author, flags, the declared share, visibility and usage. Ingredients, totals,
        // per-100 g values and scale options therefore appear unchanged in both list entries.
        return Recipe(
            id = 12,
            name = "Hachis maison",
            note = "La cocotte du dimanche",
            author = author,
            ownedByMe = true,
            canEdit = true,
            canDelete = true,
            copiedFrom = null,
            typicalBatchWeightG = 900.0,
            fvlPercent = null,
            fvl = RecipeFvl(
                percent = 88.9,
                source = RecipeFvl.SOURCE_DERIVED,
                derivedPercent = 88.9,
                declaredPercent = null,
                fvlWeightG = 800.0,
                basisWeightG = 900.0,
                basis = RecipeFvl.BASIS_FINISHED_DISH,
                label = "88,9 % de fruits et légumes",
                basisNote = "Calculé sur les ingrédients, rapporté au poids du plat fini (900 g).",
                unclassifiedWeightG = 0.0,
                coverageNote = null,
                notice = null,
            ),
            ingredients = listOf(
                RecipeIngredient(
                    id = 44,
                    position = 0,
                    foodItemId = 901,
                    name = "Steak haché 5 %",
                    brand = "Charal",
                    quantity = 300.0,
                    unit = "g",
                    quantityIsCooked = false,
                    portionLabel = "300 g",
                    fvlPercent = 0.0,
                    fvlSource = "ciqual",
                    kcal = 411.0,
                    proteinG = 63.0,
                    carbsG = 0.0,
                    fatG = 15.0,
                    resolved = true,
                    unresolvedReason = null,
                    valuesAreFrozen = false,
                    frozenAt = null,
                ),
                RecipeIngredient(
                    id = 45,
                    position = 1,
                    foodItemId = null,
                    name = "Purée maison",
                    brand = null,
                    quantity = 800.0,
                    unit = "g",
                    quantityIsCooked = true,
                    portionLabel = "800 g",
                    fvlPercent = 100.0,
                    fvlSource = "ciqual",
                    kcal = 720.0,
                    proteinG = 16.0,
                    carbsG = 120.0,
                    fatG = 20.0,
                    resolved = true,
                    unresolvedReason = null,
                    valuesAreFrozen = true,
                    frozenAt = Instant.parse("2026-06-12T10:00:00Z"),
                ),
            ),
            totals = RecipeTotals(
                ingredientsWeightG = 1100.0,
                ingredientsWeightIsApproximate = false,
                macros = RecipeMacros(
                    kcal = 2035.0,
                    proteinG = 79.0,
                    carbsG = 120.0,
                    fatG = 35.0,
                    satFatG = 12.0,
                    fiberG = 14.0,
                    sugarG = 640.0,
                ),
                partial = false,
                unresolvedIngredients = 0,
                frozenIngredients = 1,
            ),
            per100gIngredients = RecipeMacros(
                kcal = 185.0,
                proteinG = 7.2,
                carbsG = 10.9,
                fatG = 3.2,
                satFatG = 1.1,
                fiberG = 1.3,
                sugarG = 58.0,
            ),
            nutriscore = null,
            visibility = RecipeVisibility(
                scope = RecipeVisibility.SCOPE_SHARED,
                label = "Partagée avec Marie",
                detail = null,
                sharedWith = emptyList(),
            ),
            usage = RecipeUsage(4, NOW, 0.5, 450.0, 320.0),
            scaleOptions = scaleOptions(),
            notice = "Note calculée sur les ingrédients ramenés à 100 g. Elle ne tient pas compte de l'eau perdue ou prise à la cuisson.",
        )
    }

    /** La même recette, reçue d'une autre personne : utilisable, pas modifiable. */
    fun received(): Recipe = mine().let { own ->
        own.copy(
            id = 18,
            name = "Curry de Marie",
            author = RecipeAuthor(userId = 2, displayName = "Marie"),
            ownedByMe = false,
            canEdit = false,
            canDelete = false,
            fvlPercent = 35.0,
            fvl = RecipeFvl(
                percent = 35.0,
                source = RecipeFvl.SOURCE_DECLARED,
                derivedPercent = 88.9,
                declaredPercent = 35.0,
                fvlWeightG = 800.0,
                basisWeightG = 900.0,
                basis = RecipeFvl.BASIS_FINISHED_DISH,
                label = "35 % de fruits et légumes",
                basisNote = "Le chiffre saisi par l'autrice.",
                unclassifiedWeightG = 0.0,
                coverageNote = null,
                notice = null,
            ),
            visibility = RecipeVisibility(
                scope = RecipeVisibility.SCOPE_RECEIVED,
                label = "Partagée par Marie",
                detail = "Tu peux l'utiliser, pas la modifier. Fais-en une copie pour l'adapter.",
                sharedWith = emptyList(),
            ),
            usage = RecipeUsage.NONE,
        )
    }

    /* ---------------------------------------------------------------------------- édition */

    /** Un brouillon d'édition à trois ingrédients. */
    fun editor(): RecipeEditor = RecipeEditor(
        name = "Hachis maison",
        batchWeightText = "900",
        ingredients = listOf(
            EditorIngredient(
                foodItemId = 901,
                name = "Steak haché 5 %",
                brand = "Charal",
                quantityText = "300",
                kcal100 = 137.0,
            ),
            EditorIngredient(
                foodItemId = 902,
                name = "Pommes de terre",
                quantityText = "600",
                kcal100 = 80.0,
            ),
            EditorIngredient(
                name = "Huile d'olive",
                quantityText = "20",
                unit = "ml",
                kcal100 = 900.0,
            ),
        ),
    )

    /** La feuille de portion d'un aliment ajouté comme ingrédient de recette. */
    fun ingredientSheet(): PortionSheet = PortionSheet.open(
        FoodProduct(
            foodItemId = 4101,
            name = "Oignon, cru",
            kcal100 = 38.0,
            protein100 = 1.2,
            carbs100 = 6.0,
            fat100 = 0.2,
            fiber100 = 1.8,
            source = "ciqual",
        ),
        Instant.parse("2026-08-20T18:30:00Z"),
        "preview",
        purpose = FoodPurpose.RECIPE_INGREDIENT,
    )

    /* -------------------------------------------------------------------------------- saisie */

    /** La feuille d'usage de la recette personnelle. */
    fun usage(): RecipeUsageSheet = RecipeUsageSheet(
        recipe = mine(),
        meal = Meal.DINNER,
        batchScale = 1.0,
        batchWeightText = "450",
        servedText = "320",
        preview = RecipeComputation(
            ingredientsWeightG = 1100.0,
            batchScale = 1.0,
            preparedKcal = 2035.0,
            batchWeightG = 450.0,
            kcalPer100g = 452.2,
            servedG = 320.0,
            macros = RecipeMacros(
                kcal = 1447.0,
                proteinG = 56.0,
                carbsG = 85.0,
                fatG = 25.0,
                satFatG = 8.0,
                fiberG = 10.0,
                sugarG = 455.0,
            ),
        ),
        batch = RecipeBatch(
            scale = 1.0,
            scaleLabel = "recette entière",
            cookingRatio = 0.41,
            cookingRatioPlausible = false,
            ratioMin = 0.5,
            ratioMax = 3.0,
            suggestedScale = 0.5,
            alternatives = listOf(
                RecipeBatchAlternative(0.5, "demi-recette", 0.82, true),
            ),
            servedExceedsBatch = false,
            notice = null,
        ),
        externalId = "apercu",
        eatenAt = NOW,
    )

    /* ------------------------------------------------------------------------------ partage */

    /** Trois personnes, dont deux homonymes distinguées par une adresse masquée. */
    fun sharing(): List<RecipeSharing> = listOf(
        RecipeSharing(2, "Marie", true, 3, "m***@exemple.fr"),
        RecipeSharing(4, "Marie", false, 1, "m***@autre.fr"),
        RecipeSharing(3, "Papa", false, 0, isActive = false),
    )

    /** Les tailles de recette proposées, du quart au triple. */
    private fun scaleOptions(): List<RecipeScaleOption> = listOf(
        RecipeScaleOption(0.25, "quart de recette"),
        RecipeScaleOption(0.3333333333333333, "tiers de recette"),
        RecipeScaleOption(0.5, "demi-recette"),
        RecipeScaleOption(1.0, "recette entière"),
        RecipeScaleOption(1.5, "×1,5"),
        RecipeScaleOption(2.0, "×2"),
        RecipeScaleOption(3.0, "×3"),
    )

}
