package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncConfiguration

/** Accès au catalogue alimentaire. */
interface FoodApiClient {
    suspend fun frequents(configuration: SyncConfiguration, limit: Int): ApiResult<List<FrequentFoodDto>>

    /** Une saisie rapide décrite par [body]. */
    suspend fun quickLog(
        configuration: SyncConfiguration,
        body: QuickLogRequestDto,
    ): ApiResult<QuickLogResponseDto>

    suspend fun search(configuration: SyncConfiguration, query: String, limit: Int): ApiResult<FoodSearchResponseDto>

    suspend fun productByBarcode(configuration: SyncConfiguration, barcode: String): ApiResult<FoodItemDto>

    /** Portions d'un FoodItem. */
    suspend fun portions(configuration: SyncConfiguration, foodItemId: Long): ApiResult<FoodPortionsDto>

    /** Enregistre le facteur de cuisson d'un FoodItem. */
    suspend fun setCooking(
        configuration: SyncConfiguration,
        foodItemId: Long,
        body: CookingUpdateDto,
    ): ApiResult<CookingDto>

    /** Crée une portion mesurée. */
    suspend fun setPortion(
        configuration: SyncConfiguration,
        foodItemId: Long,
        body: MeasuredPortionCreateDto,
    ): ApiResult<PortionsWrite>

    suspend fun deletePortion(
        configuration: SyncConfiguration,
        foodItemId: Long,
        portionId: Long,
    ): ApiResult<Unit>

    /** Crée un produit custom. */
    suspend fun createCustomProduct(
        configuration: SyncConfiguration,
        body: CustomProductDto,
    ): ApiResult<FoodItemDto>

    /** Met à jour un produit custom. */
    suspend fun updateCustomProduct(
        configuration: SyncConfiguration,
        foodItemId: Long,
        body: CustomProductPatchDto,
    ): ApiResult<CustomProductUpdateDto>

    /** Supprime un produit custom. */
    suspend fun deleteCustomProduct(
        configuration: SyncConfiguration,
        foodItemId: Long,
        detach: Boolean = false,
    ): ApiResult<CustomProductDeletionDto>
}
