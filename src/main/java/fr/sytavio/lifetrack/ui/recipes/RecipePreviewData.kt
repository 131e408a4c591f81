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
 * Every fixture is a function, so each call builds fresh objects and no preview shares an instance
 * with another. mine() is the base copied by received() and is also embedded in usage(), so a
 * change to it shows up in the list, the received entry and the usage sheet together.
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
        // received() replaces this author with userId 2, so the two entries of loaded() never
        // carry the same author id.
        val author = RecipeAuthor(userId = 1, displayName = "Kevin")
        // The figures below agree with one another and should be edited together. The ingredient
        // amounts, 300 g + 800 g, give untypedGrams 1100. per100g is perDisplayYield brought to
        // 100 g of those 1100 g: 2035 kcal / 1100 × 100 = 185 kcal, 120 g / 1100 × 100 = 10.9 g
        // carbohydrates, and 640 g / 1100 × 100 ≈ 58 g sugars. The derived fruit-and-vegetable
        // share counts the 800 g ingredient at 100 % against the 900 g finished dish, as its
        // detail text says: 800 / 900 = 88.9 %. received() overrides only identity, author, flags,
        // the declared share, sharing and usage. Ingredients, totals, per100g, batches and warning
        // therefore appear unchanged in both list entries.
        return Recipe(
            id = 12,
            name = "Hachis maison",
            details = "La cocotte du dimanche",
            author = author,
            ownedByMe = true,
            shared = true,
            usable = true,
            issue = null,
            displayYieldGrams = 900.0,
            declaredFvlPercent = null,
            fruitVegLegumes = RecipeFvl(
                percent = 88.9,
                method = "derived",
                declaredPercent = null,
                derivedPercent = 88.9,
                recipeWeightGrams = 800.0,
                yieldGrams = 900.0,
                target = "finished_dish",
                label = "88,9 % de fruits et légumes",
                detail = "Calculé sur les ingrédients, rapporté au poids du plat fini (900 g).",
                seasoningGrams = 0.0,
                foodApiUpdatedAt = null,
                compilationInProgress = null,
            ),
            ingredients = listOf(
                RecipeIngredient(
                    rowId = 44,
                    position = 0,
                    productId = 901,
                    name = "Steak haché 5 %",
                    brand = "Charal",
                    amount = 300.0,
                    unit = "g",
                    typed = false,
                    amountLabel = "300 g",
                    fvlPercent = 0.0,
                    sourceCode = "ciqual",
                    energyKcal100g = 411.0,
                    proteins100g = 63.0,
                    carbohydrates100g = 0.0,
                    fat100g = 15.0,
                    found = true,
                    placeholder = null,
                    unpriced = false,
                    deletedAt = null,
                ),
                RecipeIngredient(
                    rowId = 45,
                    position = 1,
                    productId = null,
                    name = "Purée maison",
                    brand = null,
                    amount = 800.0,
                    unit = "g",
                    typed = true,
                    amountLabel = "800 g",
                    fvlPercent = 100.0,
                    sourceCode = "ciqual",
                    energyKcal100g = 720.0,
                    proteins100g = 16.0,
                    carbohydrates100g = 120.0,
                    fat100g = 20.0,
                    found = true,
                    placeholder = null,
                    unpriced = true,
                    deletedAt = Instant.parse("2026-06-12T10:00:00Z"),
                ),
            ),
            totals = RecipeTotals(
                untypedGrams = 1100.0,
                complete = false,
                perDisplayYield = RecipeMacros(
                    energyKcal = 2035.0,
                    proteinsGrams = 79.0,
                    carbohydratesGrams = 120.0,
                    fatGrams = 35.0,
                    saturatedFatGrams = 12.0,
                    fiberGrams = 14.0,
                    saltGrams = 9.0,
                    sugarsGrams = 640.0,
                ),
                relativeReference = false,
                ingredientsFound = 0,
                ingredientsCount = 1,
            ),
            per100g = RecipeMacros(
                energyKcal = 185.0,
                proteinsGrams = 7.2,
                carbohydratesGrams = 10.9,
                fatGrams = 3.2,
                saturatedFatGrams = 1.1,
                fiberGrams = 1.3,
                saltGrams = 0.8,
                sugarsGrams = 58.0,
            ),
            score = null,
            sharing = RecipeVisibility(
                audience = "shared",
                label = "Partagée avec Marie",
                readOnly = null,
                viewers = emptyList(),
            ),
            usage = RecipeUsage(4, NOW, 0.5, 450.0, 320.0),
            batches = scaleOptions(),
            warning = "Note calculée sur les ingrédients ramenés à 100 g. Elle ne tient pas compte de l'eau perdue ou prise à la cuisson.",
        )
    }

    /** La même recette, reçue d'une autre personne : utilisable, pas modifiable. */
    fun received(): Recipe = mine().let { own ->
        own.copy(
            id = 18,
            name = "Curry de Marie",
            author = RecipeAuthor(userId = 2, displayName = "Marie"),
            ownedByMe = false,
            shared = false,
            usable = false,
            declaredFvlPercent = 35.0,
            fruitVegLegumes = RecipeFvl(
                percent = 35.0,
                method = "declared",
                declaredPercent = 35.0,
                derivedPercent = 88.9,
                recipeWeightGrams = 800.0,
                yieldGrams = 900.0,
                target = "finished_dish",
                label = "35 % de fruits et légumes",
                detail = "Le chiffre saisi par l'autrice.",
                seasoningGrams = 0.0,
                foodApiUpdatedAt = null,
                compilationInProgress = null,
            ),
            sharing = RecipeVisibility(
                audience = "received",
                label = "Partagée par Marie",
                readOnly = "Tu peux l'utiliser, pas la modifier. Fais-en une copie pour l'adapter.",
                viewers = emptyList(),
            ),
            usage = RecipeUsage.NONE,
        )
    }

    /* ---------------------------------------------------------------------------- édition */

    /** Un brouillon d'édition à trois ingrédients. */
    fun editor(): RecipeEditor = RecipeEditor(
        name = "Hachis maison",
        yieldGrams = "900",
        extra = listOf(
            EditorIngredient(
                productId = 901,
                name = "Steak haché 5 %",
                brand = "Charal",
                amount = "300",
                energyKcal100g = 137.0,
            ),
            EditorIngredient(
                productId = 902,
                name = "Pommes de terre",
                amount = "600",
                energyKcal100g = 80.0,
            ),
            EditorIngredient(
                name = "Huile d'olive",
                amount = "20",
                unit = "ml",
                energyKcal100g = 900.0,
            ),
        ),
    )

    /** La feuille de portion d'un aliment ajouté comme ingrédient de recette. */
    fun ingredientSheet(): PortionSheet = PortionSheet.open(
        FoodProduct(
            id = 4101,
            name = "Oignon, cru",
            energyKcal100g = 38.0,
            proteins100g = 1.2,
            carbohydrates100g = 6.0,
            fat100g = 0.2,
            fiber100g = 1.8,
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
        servings = 1.0,
        partsGrams = "450",
        displayYieldGrams = "320",
        analysis = RecipeComputation(
            untypedGrams = 1100.0,
            servingsPrefilled = 1.0,
            totalGrams = 2035.0,
            partsGrams = 450.0,
            consumedGrams = 452.2,
            displayYieldGrams = 320.0,
            macros = RecipeMacros(
                energyKcal = 1447.0,
                proteinsGrams = 56.0,
                carbohydratesGrams = 85.0,
                fatGrams = 25.0,
                saturatedFatGrams = 8.0,
                fiberGrams = 10.0,
                saltGrams = 6.0,
                sugarsGrams = 455.0,
            ),
        ),
        batch = RecipeBatch(
            servingsConsumed = 1.0,
            batchLabel = "recette entière",
            fractionOfRecipe = 0.41,
            unpriced = false,
            defaultServings = 0.5,
            defaultServingsCount = 3.0,
            suggestedServings = 0.5,
            alternatives = listOf(
                RecipeBatchAlternative(0.5, "demi-recette", 0.82, true),
            ),
            partsCapped = false,
            defaultPartsGrams = null,
        ),
        savedFood = null,
        header = "apercu",
        now = NOW,
    )

    /* ------------------------------------------------------------------------------ partage */

    /** Trois personnes, dont deux homonymes distinguées par une adresse masquée. */
    fun sharing(): List<RecipeSharing> = listOf(
        RecipeSharing(2, "Marie", true, 3, "m***@exemple.fr"),
        RecipeSharing(4, "Marie", false, 1, "m***@autre.fr"),
        RecipeSharing(3, "Papa", false, 0, pending = false),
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
