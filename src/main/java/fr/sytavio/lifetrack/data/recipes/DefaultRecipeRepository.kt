/*
 * Implements the recipe repository on top of the HTTP client. The JSON helpers at the top read
 * optional fields out of error details without throwing, and the class turns API results into the
 * repository's outcome types. Reads (list, detail, sharing) go through the fetcher under string
 * keys, convert DTOs and keep the fetcher's staleness. Most accepted writes end in forget, so
 * later reads refetch. Creating or updating a recipe takes two calls: first the recipe body, then
 * replaceIngredients, which PUTs the full ingredient list and reads the recipe back through
 * detail.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Lecture d'un champ texte optionnel (texte vide ou non textuel = `null`). */
internal fun JsonElement.stringAt(key: String): String? {
    // A receiver that is not an object and a missing key both give null. A JSON null value is a
    // primitive, so it reaches contentOrNullSafe, which rejects it because it is not a string.
    val element = (this as? JsonObject)?.get(key) ?: return null
    return (element as? JsonPrimitive)?.contentOrNullSafe()
}

/** Lecture d'un entier optionnel sans exception. */
internal fun JsonElement.intAt(key: String): Int? {
    val element = (this as? JsonObject)?.get(key) ?: return null
    // jsonPrimitive throws when the element is an object or an array; runCatching turns that into
    // null, and intOrNull gives null for content that is not an integer.
    return runCatching { element.jsonPrimitive.intOrNull }.getOrNull()
}

/** Lecture d'un booléen optionnel sans exception. */
internal fun JsonElement.booleanAt(key: String): Boolean? {
    val element = (this as? JsonObject)?.get(key) ?: return null
    // Same guard as intAt: an object or array value gives null instead of throwing.
    return runCatching { element.jsonPrimitive.booleanOrNull }.getOrNull()
}

/**
 * Only quoted strings count. A number such as 5 is rejected even though its content reads "5", and
 * so is a blank string such as "  ".
 */
private fun JsonPrimitive.contentOrNullSafe(): String? = content.takeIf { isString && it.isNotBlank() }

/**
 * Recipe repository: reads go through [CachedFetcher] under a key built from scope and query, writes
 * go straight to the API and clear the cache once they succeed.
 *
 * The recipient rows — who the owner shares recipes with — are handled here as well.
 */
class DefaultRecipeRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : RecipeRepository {

    /**
     * Requests only the first page of up to PAGE_SIZE recipes, sorted by most recent update;
     * recipes beyond it are never requested.
     */
    override suspend fun list(query: String?, scope: RecipeScope): DataResult<List<Recipe>> {
        // Null and whitespace-only queries both become empty, so they share one cache key and send
        // no q parameter; "  soup " becomes "soup".
        val q = query.orEmpty().trim()
        val params =
            buildMap {
                put("scope", scope.wire)
                put("page", "1")
                put("page_size", PAGE_SIZE.toString())
                put("sort", "-updated_at")
                if (q.isNotEmpty()) put("q", q)
            }
        // The key holds only scope and trimmed query, because page, size and sort are fixed. A
        // scope whose wire is s with query soup gives recipes.s.soup; with no query the key ends
        // in a dot.
        val result =
            fetcher.fetch("recipes.${scope.wire}.$q", ::decodePage) {
                api.get("/api/health/recipes", params, AuthMode.JWT_ONLY)
            }
        // Only the page's items are mapped. Staleness from the fetcher is carried over unchanged,
        // and a Failure passes through as is.
        return when (result) {
            is DataResult.Success -> DataResult.Success(result.value.items.map(RecipeDto::toRecipe), result.staleness)
            is DataResult.Failure -> result
        }
    }

    /**
     * Cached per id under recipes.detail.<id>. replaceIngredients calls forget before this, so the
     * read-back does not return the pre-write copy.
     */
    override suspend fun detail(recipeId: Long): DataResult<Recipe> =
        when (
            val result =
                fetcher.fetch("recipes.detail.$recipeId", ::decodeDetail) {
                    api.get(RecipeApi.recipe(recipeId), auth = AuthMode.JWT_ONLY)
                }
        ) {
            is DataResult.Success -> DataResult.Success(result.value.toRecipe(), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun create(draft: RecipeDraft): RecipeWriteResult {
        // POST seeds no ingredients, so a recipe born with some makes a second call. The two calls
        // are not atomic.
        val created = api.post("/api/health/recipes", draft.upsertBody())
        // When the POST body does not decode there is no id to attach ingredients to, so the
        // result is the PAYLOAD refusal and no ingredient call is made.
        val saved =
            when (created) {
                is ApiResult.Failure -> return created.toRefusal()
                is ApiResult.Ok -> created.value.decodeOrNull()
            } ?: return RecipeWriteResult.Refused(DataMessages.of(UNREADABLE.failure))
        // Runs even when the draft has no ingredients, in which case an empty list is sent.
        return replaceIngredients(saved.id, draft)
    }

    override suspend fun update(recipeId: Long, draft: RecipeDraft): RecipeWriteResult {
        // The PATCH response body is ignored; the returned recipe comes from the detail read
        // inside replaceIngredients.
        when (val info = api.patch(RecipeApi.recipe(recipeId), draft.upsertBody())) {
            is ApiResult.Failure -> return info.toRefusal()
            is ApiResult.Ok -> Unit
        }
        return replaceIngredients(recipeId, draft)
    }

    override suspend fun delete(recipeId: Long, detach: Boolean): RecipeDeletion {
        // detach=true is passed only when detach is set; otherwise the parameter map is empty.
        val result =
            api.delete(
                RecipeApi.recipe(recipeId),
                if (detach) mapOf("detach" to "true") else emptyMap(),
            )
        // toDeletion sorts 409 conflicts into the outcomes that need a user decision.
        when (result) {
            is ApiResult.Failure -> return result.toDeletion()
            is ApiResult.Ok -> Unit
        }
        forget()
        return RecipeDeletion.Deleted
    }

    override suspend fun copy(recipeId: Long): RecipeWriteResult {
        // The response is the new copy.
        val result = api.post(RecipeApi.copy(recipeId), EMPTY_BODY)
        // Unlike create, there is no follow-up read: the POST response itself is decoded into the
        // Saved recipe.
        val body =
            when (result) {
                is ApiResult.Failure -> return result.toRefusal()
                is ApiResult.Ok -> result.value
            }
        // The library gained a recipe, so the cached lists are stale.
        forget()
        // forget has already run at this point, so an unreadable body still leaves the cache
        // cleared while the caller gets the PAYLOAD refusal.
        return body.decodeOrNull()?.let(RecipeWriteResult::Saved)
            ?: RecipeWriteResult.Refused(DataMessages.of(UNREADABLE.failure))
    }

    override suspend fun log(recipeId: Long, request: RecipeLogRequest): RecipeLogOutcome {
        // The domain request is copied field by field; only eatenAt is transformed, formatted by
        // WireFormats.timestamp when it is present.
        val wire =
            RecipeLogRequestDto(
                meal = request.meal.wire,
                eatenAt = request.eatenAt?.let(WireFormats::timestamp),
                batchScale = request.batchScale,
                batchWeightG = request.batchWeightG,
                servedG = request.servedG,
                dryRun = request.dryRun,
                externalId = request.externalId,
            )
        val result = api.post(RecipeApi.log(recipeId), lifeTrackJson.encodeToString(wire))
        // Unlike toRefusal, this failure keeps no server code and no details.
        val body =
            when (result) {
                is ApiResult.Failure ->
                    return RecipeLogOutcome.Refused(DataMessages.of(result.failure, result.serverMessage))
                is ApiResult.Ok -> result.value
            }
        // A dry run writes nothing, so only a real log invalidates the cache.
        if (!request.dryRun) forget()
        // Decoding happens after forget, so for a real log a response that fails to parse still
        // leaves the cache cleared.
        return runCatching { lifeTrackJson.decodeFromString<RecipeLogResponseDto>(body) }
            .map { RecipeLogOutcome.Computed(it.toResponse()) }
            .getOrElse { RecipeLogOutcome.Refused(DataMessages.of(UNREADABLE.failure)) }
    }

    /**
     * The whole recipient roster is cached under the single fixed key recipes.sharing.
     */
    override suspend fun sharing(): DataResult<List<RecipeSharing>> =
        when (
            val result =
                fetcher.fetch("recipes.sharing", ::decodeSharing) {
                    api.get("/api/health/recipes/sharing", auth = AuthMode.JWT_ONLY)
                }
        ) {
            is DataResult.Success -> DataResult.Success(result.value.map(RecipeSharingDto::toSharing), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun addRecipient(identifier: String?, userId: Long?): RecipeRecipientResult {
        // Both fields are sent as given, so the caller may pass either or both; an identifier of "
        // " is sent as null.
        val body =
            RecipeRecipientCreateDto(
                identifier = identifier?.trim()?.ifBlank { null },
                userId = userId,
            )
        val result = api.post("/api/health/recipes/sharing", lifeTrackJson.encodeToString(body))
        val saved =
            when (result) {
                is ApiResult.Failure -> return result.toRecipientRefusal()
                is ApiResult.Ok -> result.value
            }
        // The roster changed, so every cached read of it is stale now.
        forget()
        // A body that does not decode gives Failed, not one of the dedicated recipient outcomes.
        return runCatching { lifeTrackJson.decodeFromString<RecipeSharingDto>(saved) }
            .map { RecipeRecipientResult.Added(it.toSharing()) }
            .getOrElse { RecipeRecipientResult.Failed(DataMessages.of(UNREADABLE.failure)) }
    }

    override suspend fun removeRecipient(userId: Long, revoke: Boolean): RecipeRecipientRemoval {
        // revoke=true is passed only when revoke is set.
        val result =
            api.delete(
                RecipeApi.sharingWith(userId),
                if (revoke) mapOf("revoke" to "true") else emptyMap(),
            )
        // A 409 whose details lack an integer granted_recipes still gives StillGranted, with a
        // count of 0.
        when (result) {
            is ApiResult.Failure -> {
                val reason = DataMessages.of(result.failure, result.serverMessage)
                // Any status other than 409 is a plain failure; the server code is not checked
                // here.
                if (result.httpStatus != HTTP_CONFLICT) return RecipeRecipientRemoval.Failed(reason)
                // A 409 means the recipient still holds granted recipes.
                return RecipeRecipientRemoval.StillGranted(
                    result.details?.intAt("granted_recipes") ?: 0,
                    reason,
                )
            }
            is ApiResult.Ok -> Unit
        }
        // Otherwise the recipient the owner was just told is gone comes back with the next cached
        // read.
        forget()
        return RecipeRecipientRemoval.Removed
    }

    override suspend fun setShare(
        recipeId: Long,
        userId: Long,
        shared: Boolean,
    ): DataResult<Unit> {
        val path = RecipeApi.share(recipeId, userId)
        // shared selects the verb on the same path: PUT with an empty object grants the share,
        // DELETE withdraws it.
        val result = if (shared) api.put(path, EMPTY_BODY) else api.delete(path)
        when (result) {
            is ApiResult.Failure -> return result.toDataFailure()
            is ApiResult.Ok -> Unit
        }
        // The cached snapshot no longer matches the share state.
        forget()
        return DataResult.Success(Unit)
    }

    override suspend fun setAlwaysShare(userId: Long, alwaysShare: Boolean): DataResult<RecipeSharing> {
        val body = lifeTrackJson.encodeToString(RecipeSharingUpdateDto(alwaysShare = alwaysShare))
        val result = api.put(RecipeApi.sharingWith(userId), body)
        val saved =
            when (result) {
                is ApiResult.Failure -> return result.toDataFailure()
                is ApiResult.Ok -> result.value
            }
        // The PUT returns the saved row, but the cached roster still holds the old one.
        forget()
        // A body that does not decode returns the shared UNREADABLE failure. The explicit type
        // arguments to map make the result a DataResult, so getOrDefault accepts it.
        return runCatching { lifeTrackJson.decodeFromString<RecipeSharingDto>(saved) }
            .map<DataResult<RecipeSharing>, _> { DataResult.Success(it.toSharing()) }
            .getOrDefault(UNREADABLE)
    }

    /**
     * Fill in what [recipeId] is made of.
     *
     * The ingredient set is replaced whole, not merged: the draft holds the complete list.
     */
    private suspend fun replaceIngredients(recipeId: Long, draft: RecipeDraft): RecipeWriteResult {
        // The body wraps the full converted list, one toCreateDto per ingredient draft.
        val request = RecipeIngredientsBodyDto(draft.ingredients.map(RecipeIngredientDraft::toCreateDto))
        when (val result = api.put(RecipeApi.ingredients(recipeId), lifeTrackJson.encodeToString(request))) {
            is ApiResult.Failure -> {
                // The recipe itself was already written, so the cached copy is stale.
                forget()
                // This refusal carries the server code and copy_endpoint, the same as a failed
                // POST or PATCH.
                return result.toRefusal()
            }
            is ApiResult.Ok -> Unit
        }
        // Drop the cache and read the saved recipe back.
        forget()
        // The write alone is not enough: if the read-back fails, the caller gets Refused with the
        // read's message even though the PUT returned Ok.
        return when (val saved = detail(recipeId)) {
            is DataResult.Success -> RecipeWriteResult.Saved(saved.value)
            is DataResult.Failure -> RecipeWriteResult.Refused(saved.message)
        }
    }

    /**
     * Ingredients are not part of this body, which is why replaceIngredients always follows it;
     * the name is trimmed.
     */
    private fun RecipeDraft.upsertBody(): String =
        lifeTrackJson.encodeToString(
            RecipeUpsertDto(
                name = name.trim(),
                // A blank note is sent as null.
                note = note?.trim()?.ifBlank { null },
                typicalBatchWeightG = typicalBatchWeightG,
                fvlPercent = fvlPercent,
            ),
        )

    /**
     * Any decode or conversion error gives null, and the caller chooses the refusal.
     */
    private fun String.decodeOrNull(): Recipe? =
        runCatching { lifeTrackJson.decodeFromString<RecipeDto>(this).toRecipe() }.getOrNull()

    private fun ApiResult.Failure.toRefusal(): RecipeWriteResult.Refused =
        RecipeWriteResult.Refused(
            DataMessages.of(failure, serverMessage),
            code = serverCode,
            copyEndpoint = details?.stringAt("copy_endpoint"),
        )

    private fun ApiResult.Failure.toRecipientRefusal(): RecipeRecipientResult {
        val reason = DataMessages.of(failure, serverMessage)
        // Only the two recipient codes map to dedicated outcomes; every other code, including
        // null, gives Failed.
        return when (serverCode) {
            RECIPIENT_NOT_FOUND -> RecipeRecipientResult.NotFound(reason)
            RECIPIENT_IS_SELF -> RecipeRecipientResult.IsSelf(reason)
            else -> RecipeRecipientResult.Failed(reason)
        }
    }

    /**
     * What the 409 on DELETE is making the user decide.
     */
    private fun ApiResult.Failure.toDeletion(): RecipeDeletion {
        val reason = DataMessages.of(failure, serverMessage)
        val conflict = httpStatus == HTTP_CONFLICT
        // Failures other than 409 are Failed whatever their details hold.
        if (!conflict) return RecipeDeletion.Failed(reason)
        // used_by_others must decode as true. A false, missing or unreadable value falls through
        // to StillUsed; for example, details {"linked_entries": 3} gives StillUsed with 3.
        return if (details?.booleanAt("used_by_others") == true) {
            RecipeDeletion.UsedByOthers(reason)
        } else {
            RecipeDeletion.StillUsed(
                linkedEntries = details?.intAt("linked_entries") ?: 0,
                message = reason,
            )
        }
    }

    private suspend fun forget() {
        // clear is called without a key, so invalidation is not limited to the recipe that was
        // just written.
        fetcher.clear()
    }

    /**
     * These decoders throw on malformed JSON and have no runCatching, so how that surfaces depends
     * on CachedFetcher.
     */
    private fun decodePage(body: String): RecipePageDto = lifeTrackJson.decodeFromString(body)

    private fun decodeDetail(body: String): RecipeDto = lifeTrackJson.decodeFromString(body)

    private fun decodeSharing(body: String): List<RecipeSharingDto> =
        lifeTrackJson.decodeFromString(ListSerializer(RecipeSharingDto.serializer()), body)

    private companion object {
        const val PAGE_SIZE = 100

        // The status that moves removeRecipient and toDeletion from Failed to their conflict
        // outcomes.
        const val HTTP_CONFLICT = 409

        // Server codes matched in toRecipientRefusal.
        const val RECIPIENT_IS_SELF = "recipient_is_self"

        const val RECIPIENT_NOT_FOUND = "recipient_not_found"

        // The shared failure for bodies that do not decode. Writes reuse its failure kind, and
        // setAlwaysShare returns it whole.
        val UNREADABLE =
            DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))

        /** Body for requests that carry no fields. */
        const val EMPTY_BODY = "{}"
    }
}
