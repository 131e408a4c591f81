/*
 * Translates the sync food layer's per-operation sealed results into the app's DataResult and
 * FoodDeletion shapes. Each failure is paired with a user-facing message that DataMessages.of
 * builds from the failure kind and any server message. Most methods call the delegate once and
 * only translate its answer. Recents instead goes through the fetcher, which decodes JSON from an
 * authenticated GET, while barcode lookup, logging and the pending count pass through unchanged.
 * The class holds no state of its own beyond its injected collaborators.
 */
package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingDeclaration
import fr.sytavio.lifetrack.sync.food.CookingResult
import fr.sytavio.lifetrack.sync.food.CustomProductDeletion
import fr.sytavio.lifetrack.sync.food.CustomProductDraft
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodLogResult
import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodRepository
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.FrequentsResult
import fr.sytavio.lifetrack.sync.food.MeasureDeclaration
import fr.sytavio.lifetrack.sync.food.PortionRemoval
import fr.sytavio.lifetrack.sync.food.PortionsResult
import fr.sytavio.lifetrack.sync.food.ProductLookup
import fr.sytavio.lifetrack.sync.food.SearchResult
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer

/**
 * Production [FoodsRepository]: delegates food search, custom products, portions and logging to the
 * sync [FoodRepository], loads recents through the injected [CachedFetcher], and exposes everything
 * as a typed [DataResult]. Search is skipped below two characters.
 */
class DefaultFoodsRepository(
    private val delegate: FoodRepository,
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : FoodsRepository {

    override suspend fun search(query: String): DataResult<List<FoodProduct>> {
        // Trimming happens before the length check, so "  a " becomes "a", fails the minimum and
        // returns an empty success without calling the delegate, while " ab " is searched as "ab".
        val trimmed = query.trim()
        if (trimmed.length < MIN_QUERY_LENGTH) return DataResult.Success(emptyList())
        return when (val result = delegate.search(trimmed)) {
            is SearchResult.Hits -> DataResult.Success(result.products)
            is SearchResult.Failed ->
                DataResult.Failure(result.failure, DataMessages.of(result.failure, result.serverMessage))
        }
    }

    override suspend fun productByBarcode(barcode: String): ProductLookup = delegate.productByBarcode(barcode)

    override suspend fun frequents(limit: Int): DataResult<List<FrequentFood>> =
        when (val result = delegate.frequents(limit)) {
            is FrequentsResult.Loaded -> DataResult.Success(result.foods)
            is FrequentsResult.Failed ->
                DataResult.Failure(result.failure, DataMessages.of(result.failure, result.serverMessage))
        }

    /**
     * The cache key uses the raw limit rather than the clamped one, so limits 80 and 50 get
     * separate cache entries even though both request 50 items. The first lambda decodes the
     * cached or fetched body into DTOs, and the trailing lambda performs the network call.
     * Staleness from the fetcher is kept on success so callers can tell cached data apart, and
     * failures are returned as they are.
     */
    override suspend fun recents(limit: Int): DataResult<List<RecentFood>> =
        when (val result = fetcher.fetch(
            "foods.recents.$limit",
            { lifeTrackJson.decodeFromString(ListSerializer(RecentFoodDto.serializer()), it) },
        ) {
            // The limit sent to the server is clamped, so 0 is sent as 1 and 80 as 50.
            api.get(
                "/api/health/nutrition/recent",
                mapOf("limit" to limit.coerceIn(1, MAX_LIMIT).toString()),
                AuthMode.JWT_OR_DEVICE_KEY,
            )
        }) {
            is DataResult.Success -> DataResult.Success(result.value.map { it.toRecentFood() }, result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * The delegate answers with a ProductLookup, so an Unknown answer here also surfaces as a
     * PAYLOAD failure through toDataResult.
     */
    override suspend fun createCustomProduct(draft: CustomProductDraft): DataResult<FoodProduct> =
        delegate.createCustomProduct(draft).toDataResult()

    override suspend fun updateCustomProduct(
        foodItemId: Long,
        draft: CustomProductDraft,
    ): DataResult<FoodProduct> = delegate.updateCustomProduct(foodItemId, draft).toDataResult()

    /**
     * StillUsed is kept as its own outcome rather than a failure, and it carries the delegate's
     * linkedEntries. A successful deletion reports the detachedEntries it produced.
     */
    override suspend fun deleteCustomProduct(foodItemId: Long, detach: Boolean): FoodDeletion =
        when (val deletion = delegate.deleteCustomProduct(foodItemId, detach)) {
            is CustomProductDeletion.Deleted -> FoodDeletion.Done(deletion.detachedEntries)
            is CustomProductDeletion.StillUsed -> FoodDeletion.StillUsed(deletion.linkedEntries)
            is CustomProductDeletion.Failed ->
                FoodDeletion.Failed(deletion.failure, DataMessages.of(deletion.failure, deletion.serverMessage))
        }

    override suspend fun declareCooking(
        foodItemId: Long,
        declaration: CookingDeclaration,
    ): DataResult<Cooking> =
        when (val result = delegate.declareCooking(foodItemId, declaration)) {
            is CookingResult.Saved -> DataResult.Success(result.cooking)
            is CookingResult.Failed ->
                DataResult.Failure(result.failure, DataMessages.of(result.failure, result.serverMessage))
        }

    override suspend fun measuredPortions(foodItemId: Long): DataResult<FoodPortionsBlock> =
        when (val result = delegate.portions(foodItemId)) {
            is PortionsResult.Loaded -> DataResult.Success(result.block)
            is PortionsResult.Failed -> result.toFailure()
        }

    /**
     * The portions block returned by the delegate after saving is passed on inside MeasureSaved
     * together with the created flag.
     */
    override suspend fun setMeasuredPortion(
        foodItemId: Long,
        declaration: MeasureDeclaration,
    ): DataResult<MeasureSaved> =
        when (val result = delegate.setPortion(foodItemId, declaration)) {
            // A missing created flag counts as created.
            is PortionsResult.Loaded -> DataResult.Success(MeasureSaved(result.block, created = result.created ?: true))
            is PortionsResult.Failed -> result.toFailure()
        }

    override suspend fun deleteMeasuredPortion(foodItemId: Long, portionId: Long): DataResult<Unit> =
        when (val result = delegate.deletePortion(foodItemId, portionId)) {
            // Done is matched by equality, without is, because it is a single object rather than a
            // class.
            PortionRemoval.Done -> DataResult.Success(Unit)
            is PortionRemoval.Failed ->
                DataResult.Failure(result.failure, DataMessages.of(result.failure, result.serverMessage))
        }

    /**
     * Shared by measuredPortions and setMeasuredPortion, since both receive PortionsResult from
     * the delegate.
     */
    private fun PortionsResult.Failed.toFailure(): DataResult.Failure =
        DataResult.Failure(failure, DataMessages.of(failure, serverMessage))

    /**
     * Used by both createCustomProduct and updateCustomProduct to map the delegate's lookup answer
     * into a DataResult.
     */
    private fun ProductLookup.toDataResult(): DataResult<FoodProduct> = when (this) {
        is ProductLookup.Found -> DataResult.Success(product)
        // An Unknown answer is treated as a payload failure.
        is ProductLookup.Unknown -> DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
        is ProductLookup.Failed -> DataResult.Failure(failure, DataMessages.of(failure, serverMessage))
    }

    override suspend fun log(request: FoodLogRequest): FoodLogResult = delegate.log(request)

    override fun pendingCount(): Flow<Int> = delegate.pendingCount()

    private companion object {
        // A trimmed query must have at least this many characters before search reaches the
        // delegate.
        const val MIN_QUERY_LENGTH = 2
        // Upper bound applied to the recents limit before it is sent as a query parameter.
        const val MAX_LIMIT = 50
    }
}

private const val DEFAULT_QUANTITY = 100.0
