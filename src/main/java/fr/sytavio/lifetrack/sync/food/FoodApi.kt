package fr.sytavio.lifetrack.sync.food

/** URLs des endpoints alimentaires relatifs à l'instance (`/api/health/foods/...`). */
object FoodApi {
    const val FOODS_PATH = "/api/health/foods"
    const val SEARCH_PATH = "$FOODS_PATH/search"
    const val BARCODE_PATH = "$FOODS_PATH/barcode/"

    /** Produits custom. */
    const val CUSTOM_PRODUCT_PATH = "$FOODS_PATH/custom"

    /** Un produit custom. */
    fun customProductUrl(baseUrl: String, foodItemId: Long): String =
        "${baseUrl.trimEnd('/')}$CUSTOM_PRODUCT_PATH/$foodItemId"

    /** Facteur de cuisson d'un FoodItem. */
    fun cookingUrl(baseUrl: String, foodItemId: Long): String =
        "${baseUrl.trimEnd('/')}$FOODS_PATH/$foodItemId/cooking"

    /** Portions mesurées d'un FoodItem. */
    fun portionsUrl(baseUrl: String, foodItemId: Long): String =
        "${baseUrl.trimEnd('/')}$FOODS_PATH/$foodItemId/portions"

    /** Une portion mesurée. */
    fun portionUrl(baseUrl: String, foodItemId: Long, portionId: Long): String =
        "${portionsUrl(baseUrl, foodItemId)}/$portionId"

    /** Résolution code-barres → fiche. */
    fun barcodeUrl(baseUrl: String, barcode: String): String =
        "${baseUrl.trimEnd('/')}$BARCODE_PATH$barcode"

    /** Aliments fréquents. */
    const val FREQUENT_PATH = "/api/health/nutrition/frequents"

    /** Saisie rapide. */
    const val QUICK_LOG_PATH = "/api/health/nutrition/quick-log"

    /** Derniers aliments. */
    const val RECENT_PATH = "/api/health/nutrition/recent"

    /** En-tête d'idempotence. */
    const val IDEMPOTENCY_HEADER = "Idempotency-Key"
}
