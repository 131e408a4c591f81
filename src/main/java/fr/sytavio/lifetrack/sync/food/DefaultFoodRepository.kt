package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.recipes.RecipeSearchItemDto
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.ConfigurationStore
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncQueue
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Food repository over [FoodApiClient], sharing the [ConfigurationStore] and the [SyncQueue].
 *
 * **Queue policy** (see [shouldQueue]): a failed food log is parked on the queue as an ingest
 * record when the failure is retryable or the server answered `404`; any other failure is
 * surfaced to the caller. All other operations surface their failures directly.
 */
internal class DefaultFoodRepository(
    private val store: ConfigurationStore,
    private val api: FoodApiClient,
    private val queue: SyncQueue,
    private val onQueued: (SyncConfiguration) -> Unit = {},
) : FoodRepository {

    companion object {
        const val HTTP_NOT_FOUND = 404
        const val HTTP_CONFLICT = 409
        /**
         * This minimum applies to the trimmed query.
         */
        const val MIN_SEARCH_LENGTH = 2
        /**
         * This cap is sent with every search request and is not applied again locally.
         */
        const val SEARCH_LIMIT = 25
    }

    override fun pendingCount(): Flow<Int> = queue.sizeFlow()

    // This reads the store on each call, so it reflects configuration saved or cleared since the
    // last check.
    override suspend fun isConfigured(): Boolean = store.read() != null

    override suspend fun productByBarcode(barcode: String): ProductLookup {
        // Every operation reads the store again on each call, and a null configuration
        // short-circuits before any network call.
        val configuration = store.read() ?: return ProductLookup.Failed(SyncFailure.NOT_CONFIGURED)
        // When the normalizer rejects the code, fall back to its digits alone.
        val normalized = BarcodeNormalizer.normalize(barcode)
            ?: barcode.filter(Char::isDigit).ifEmpty { return ProductLookup.Unknown(barcode) }
        return when (val result = api.productByBarcode(configuration, normalized)) {
            is ApiResult.Ok -> ProductLookup.Found(result.value.toProduct(normalized))
            // A 404 means the barcode is not in the catalogue.
            is ApiResult.Failure -> if (result.httpStatus == HTTP_NOT_FOUND) {
                // Unknown carries the normalized code, not the caller's raw input.
                ProductLookup.Unknown(normalized)
            } else {
                ProductLookup.Failed(result.failure, result.serverMessage)
            }
        }
    }

    override suspend fun search(query: String): SearchResult {
        val configuration = store.read() ?: return SearchResult.Failed(SyncFailure.NOT_CONFIGURED)
        val term = query.trim()
        // The length check uses the trimmed term, so " a " counts as 1 and returns empty hits
        // without a request. Configuration is checked first, so an unconfigured store still yields
        // Failed.
        if (term.length < MIN_SEARCH_LENGTH) return SearchResult.Hits(term, emptyList())
        return when (val result = api.search(configuration, term, SEARCH_LIMIT)) {
            is ApiResult.Ok -> SearchResult.Hits(
                query = term,
                products = result.value.items.map(FoodItemDto::toProduct),
                recipes = result.value.recipes.map(RecipeSearchItemDto::toSearchItem),
                // A blank notice is no notice.
                visibilityNotice = result.value.visibilityNotice?.trim()?.takeIf(String::isNotBlank),
            )
            is ApiResult.Failure -> SearchResult.Failed(result.failure, result.serverMessage)
        }
    }

    override suspend fun frequents(limit: Int): FrequentsResult {
        val configuration = store.read() ?: return FrequentsResult.Failed(SyncFailure.NOT_CONFIGURED)
        // The list is re-sorted locally after the fetch, so any order the server used is not kept.
        // limit is passed through unchanged.
        return when (val result = api.frequents(configuration, limit)) {
            is ApiResult.Ok -> FrequentsResult.Loaded(
                result.value
                    .map(FrequentFoodDto::toFrequentFood)
                    // Most-used first (recency breaks ties).
                    .sortedWith(compareByDescending<FrequentFood> { it.useCount }.thenByDescending { it.lastEatenAt }),
            )
            is ApiResult.Failure -> FrequentsResult.Failed(result.failure, result.serverMessage)
        }
    }

    override suspend fun createCustomProduct(draft: CustomProductDraft): ProductLookup {
        val configuration = store.read() ?: return ProductLookup.Failed(SyncFailure.NOT_CONFIGURED)
        val body = draft.toCreateDto()
        return when (val result = api.createCustomProduct(configuration, body)) {
            is ApiResult.Ok -> ProductLookup.Found(stored(result.value, draft))
            // Nothing queued: the failure goes back to the caller, who still holds the draft.
            is ApiResult.Failure -> ProductLookup.Failed(result.failure, result.serverMessage)
        }
    }

    override suspend fun updateCustomProduct(foodItemId: Long, draft: CustomProductDraft): ProductLookup {
        val configuration = store.read() ?: return ProductLookup.Failed(SyncFailure.NOT_CONFIGURED)
        val body = draft.toPatchDto()
        return when (val result = api.updateCustomProduct(configuration, foodItemId, body)) {
            is ApiResult.Ok -> ProductLookup.Found(stored(result.value.food, draft))
            // A 404 on a draft that carries a barcode creates the product anew instead.
            is ApiResult.Failure -> if (
                result.httpStatus == HTTP_NOT_FOUND && !draft.barcode.isNullOrBlank()
            ) {
                // This fallback runs at most once. createCustomProduct never retries through
                // update, so the two cannot loop, and the caller gets the create outcome, failure
                // included.
                createCustomProduct(draft)
            } else {
                ProductLookup.Failed(result.failure, result.serverMessage)
            }
        }
    }

    override suspend fun deleteCustomProduct(
        foodItemId: Long,
        detach: Boolean,
    ): CustomProductDeletion {
        val configuration = store.read() ?: return CustomProductDeletion.Failed(SyncFailure.NOT_CONFIGURED)
        // Any status other than 409 is reported as a plain failure, even when detach is true.
        return when (val result = api.deleteCustomProduct(configuration, foodItemId, detach)) {
            is ApiResult.Ok -> CustomProductDeletion.Deleted(result.value.detachedEntries)
            is ApiResult.Failure -> result.asDeletionOutcome()
        }
    }

    /** A 409 refusal carries the number of entries still linked to the product (0 if absent). */
    private fun ApiResult.Failure.asDeletionOutcome(): CustomProductDeletion =
        if (httpStatus == HTTP_CONFLICT) {
            // A details value that is not an object, or a linked_entries field that is missing or
            // not an integer, yields 0.
            CustomProductDeletion.StillUsed(
                linkedEntries = (details as? JsonObject)
                    ?.get("linked_entries")
                    ?.let { it as? JsonPrimitive }
                    ?.intOrNull ?: 0,
                serverMessage = serverMessage,
            )
        } else {
            CustomProductDeletion.Failed(failure, serverMessage)
        }

    /**
     * The displayed product comes from the server's echoed row, with the draft's barcode, and its
     * source is always `"custom"`.
     */
    private fun stored(item: FoodItemDto, draft: CustomProductDraft): FoodProduct =
        item.toProduct(draft.barcode).copy(source = "custom")

    override suspend fun declareCooking(foodItemId: Long, declaration: CookingDeclaration): CookingResult {
        val configuration = store.read() ?: return CookingResult.Failed(SyncFailure.NOT_CONFIGURED)
        // No queue path: failures are surfaced to the caller.
        return when (val result = api.setCooking(configuration, foodItemId, declaration.toUpdateDto())) {
            is ApiResult.Ok -> CookingResult.Saved(result.value.toCooking())
            is ApiResult.Failure -> CookingResult.Failed(result.failure, result.serverMessage)
        }
    }

    override suspend fun portions(foodItemId: Long): PortionsResult {
        val configuration = store.read() ?: return PortionsResult.Failed(SyncFailure.NOT_CONFIGURED)
        return when (val result = api.portions(configuration, foodItemId)) {
            is ApiResult.Ok -> PortionsResult.Loaded(result.value.toBlock(foodItemId))
            is ApiResult.Failure -> PortionsResult.Failed(result.failure, result.serverMessage)
        }
    }

    // Same no-queue handling as [declareCooking]. Success returns the full portion list, along
    // with whether the portion was newly created.
    override suspend fun setPortion(foodItemId: Long, declaration: MeasureDeclaration): PortionsResult {
        val configuration = store.read() ?: return PortionsResult.Failed(SyncFailure.NOT_CONFIGURED)
        return when (val result = api.setPortion(configuration, foodItemId, declaration.toCreateDto())) {
            is ApiResult.Ok -> PortionsResult.Loaded(result.value.portions.toBlock(foodItemId), result.value.created)
            is ApiResult.Failure -> PortionsResult.Failed(result.failure, result.serverMessage)
        }
    }

    override suspend fun deletePortion(foodItemId: Long, portionId: Long): PortionRemoval {
        val configuration = store.read() ?: return PortionRemoval.Failed(SyncFailure.NOT_CONFIGURED)
        return when (val result = api.deletePortion(configuration, foodItemId, portionId)) {
            is ApiResult.Ok -> PortionRemoval.Done
            is ApiResult.Failure -> PortionRemoval.Failed(result.failure, result.serverMessage)
        }
    }

    override suspend fun log(request: FoodLogRequest): FoodLogResult {
        val configuration = store.read()
            ?: return FoodLogResult.Failed(SyncFailure.NOT_CONFIGURED)
        // A request with no valid wire form is still parked, tagged as a payload failure.
        val record = request.toQuickLogDto()
            ?: return park(configuration, request, SyncFailure.PAYLOAD)
        return when (val result = api.quickLog(configuration, record)) {
            // Prefer the server's kcal, falling back to the request's own value.
            is ApiResult.Ok -> FoodLogResult.Sent(
                entryId = result.value.entry?.id,
                kcal = result.value.entry?.kcal ?: request.nutrients.kcal,
            )
            is ApiResult.Failure -> if (shouldQueue(result)) {
                park(configuration, request, result.failure)
            } else {
                FoodLogResult.Failed(result.failure, result.serverMessage)
            }
        }
    }

    /**
     * Queue policy for the food flow: retryable failures and `404` answers are parked; anything
     * else is surfaced.
     */
    private fun shouldQueue(result: ApiResult.Failure): Boolean =
        result.failure.isRetryable || result.httpStatus == HTTP_NOT_FOUND

    /**
     * Parks [request] as an ingest record on the shared queue, then notifies [onQueued]; a failing
     * callback is swallowed and does not undo the park.
     */
    private suspend fun park(
        configuration: SyncConfiguration,
        request: FoodLogRequest,
        reason: SyncFailure,
    ): FoodLogResult {
        // Enqueue happens before the callback, so the record is already on the queue by the time
        // onQueued runs.
        queue.enqueue(listOf(request.toIngestRecord()))
        runCatching { onQueued(configuration) }
        // The count is read after the enqueue, so it includes this record. Because the queue is
        // shared, it also counts records parked by other flows.
        return FoodLogResult.Queued(reason, pending = queue.size())
    }
}
