package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingDeclaration
import fr.sytavio.lifetrack.sync.food.CustomProductDraft
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodLogResult
import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.MeasureDeclaration
import fr.sytavio.lifetrack.sync.food.ProductLookup

import kotlinx.coroutines.flow.Flow

/**
 * Data access for foods, custom products, measured portions and food logging. Most calls wrap
 * their outcome in [DataResult]. [productByBarcode], [deleteCustomProduct] and [log] return their
 * own result types instead, so callers branch on those. Every call but [pendingCount] suspends.
 * [pendingCount] returns a [Flow] that the caller collects to follow the queue size.
 */
interface FoodsRepository {

    /** Frequently used foods, at most [limit]. */
    suspend fun frequents(limit: Int = DEFAULT_LIMIT): DataResult<List<FrequentFood>>

    /** Recently used foods, at most [limit]. */
    suspend fun recents(limit: Int = DEFAULT_LIMIT): DataResult<List<RecentFood>>

    /** Products matching [query]. */
    suspend fun search(query: String): DataResult<List<FoodProduct>>

    /** Looks a product up by its [barcode]; the outcome is a [ProductLookup] sealed result. */
    suspend fun productByBarcode(barcode: String): ProductLookup

    /** Creates a custom product from [draft]. */
    suspend fun createCustomProduct(draft: CustomProductDraft): DataResult<FoodProduct>

    /** Replaces the custom product [foodItemId] with [draft]. */
    suspend fun updateCustomProduct(
        foodItemId: Long,
        draft: CustomProductDraft,
    ): DataResult<FoodProduct>

    /**
     * Deletes the custom product [foodItemId]. A product still used by meal entries comes
     * back as [FoodDeletion.StillUsed] unless [detach] is true, in which case the links are
     * cleared and the product is dropped.
     */
    suspend fun deleteCustomProduct(
        foodItemId: Long,
        detach: Boolean = false,
    ): FoodDeletion

    /** Named measured portions of a product with its cooking block. */
    suspend fun measuredPortions(foodItemId: Long): DataResult<FoodPortionsBlock>

    /**
     * Creates or updates a measured portion of [foodItemId]; [MeasureSaved.created] tells
     * which of the two happened.
     */
    suspend fun setMeasuredPortion(
        foodItemId: Long,
        declaration: MeasureDeclaration,
    ): DataResult<MeasureSaved>

    /** Deletes the measured portion [portionId] of [foodItemId]. */
    suspend fun deleteMeasuredPortion(foodItemId: Long, portionId: Long): DataResult<Unit>

    /** Declares the cooking block of [foodItemId]. */
    suspend fun declareCooking(foodItemId: Long, declaration: CookingDeclaration): DataResult<Cooking>

    /** Logs a food into the journal. */
    suspend fun log(request: FoodLogRequest): FoodLogResult

    /** The pending count in the sync queue. */
    fun pendingCount(): Flow<Int>

    /**
     * [frequents] and [recents] use this value when no limit is passed.
     */
    companion object {
        /** The default size of the food lists. */
        const val DEFAULT_LIMIT: Int = 20
    }
}
