/*
 * Implements the activity repository over the LifeTrack HTTP API. Reads go through the
 * CachedFetcher under a string key, are decoded from JSON into DTOs and mapped to domain types.
 * Writes send JSON bodies built here straight through the API client, and every successful write
 * clears the fetcher. Deletions treat a 404 as success. Calibration writes share applied(), which
 * decodes the calibration the server returns, while deleteObservation fetches it again. Failures
 * keep their failure kind and server message through DataMessages, and sync state is delegated to
 * the SyncRepository.
 */
package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.journal.MergedActivityDto
import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.HealthApi
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncRepository
import fr.sytavio.lifetrack.sync.SyncState
import java.time.LocalDate
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Builds the shared body for creating and updating a workout. Times are sent as their toString
 * form. A sport label or note that is empty after trimming becomes an explicit JSON null, and so
 * do a missing distance or heart rate.
 */
internal fun workoutBody(draft: WorkoutDraft): JsonObject = buildJsonObject {
    put("started_at", draft.startedAt.toString())
    put("ended_at", draft.endedAt.toString())
    put("sport_type", draft.sportType)
    putOrNull("sport_label", draft.sportLabel?.trim()?.ifEmpty { null })
    // Unlike the other optional fields, a missing kcal is left out of the object entirely rather
    // than sent as null, so no kcal key is written.
    draft.kcal?.let { put("kcal", it) }
    putOrNull("distance_m", draft.distanceM)
    putOrNull("avg_hr", draft.avgHr)
    putOrNull("note", draft.note?.trim()?.ifEmpty { null })
}

/**
 * Writes an explicit JSON null for a missing value, so the key is always present; the Int overload
 * below does the same for numbers.
 */
private fun JsonObjectBuilder.putOrNull(key: String, value: String?) {
    if (value == null) put(key, JsonNull) else put(key, value)
}

private fun JsonObjectBuilder.putOrNull(key: String, value: Int?) {
    if (value == null) put(key, JsonNull) else put(key, value)
}

/** Maps a merged day to the domain model; returns null when the date cannot be parsed. */
internal fun MergedActivityDto.toDayActivity(): DayActivity? {
    // The elvis return inside the argument list aborts the whole construction, so a day with an
    // unparsable date yields null and is dropped by the mapNotNull in days().
    return DayActivity(
        date = parseDateOrNull(date) ?: return null,
        steps = steps,
        activeKcal = activeKcal,
        totalKcal = totalKcal,
        distanceM = distanceM,
        activeMinutes = activeMinutes,
        floors = floors,
        fieldSources = fieldSources,
        energy = energy?.toDomain(),
    )
}

class DefaultActivityRepository(
  private val api: LifeTrackApiClient,
  private val fetcher: CachedFetcher,
  private val sync: SyncRepository,
) : ActivityRepository {

  override val syncState: StateFlow<SyncState>
    get() = sync.state

  override suspend fun refreshSyncState() {
    sync.refreshState()
  }

  /** Jour d'activité extrait de la plage d'un seul jour ; jour vide si absent. */
  override suspend fun day(date: LocalDate): DataResult<DayActivity> =
    when (val result = days(from = date, to = date)) {
      is DataResult.Success ->
        DataResult.Success(
          result.value.firstOrNull { it.date == date }
            ?: DayActivity(date, null, null, null, null, null, null),
          result.staleness,
        )
      is DataResult.Failure -> result
    }

  /**
   * The cache key embeds the workout id, so each workout gets its own entry; failures are passed
   * through unchanged.
   */
  override suspend fun workoutDetail(workoutId: Long): DataResult<WorkoutDetail> =
    when (
      val result =
        fetcher.fetch(
          key = "activity.workout.$workoutId",
          decode = { lifeTrackJson.decodeFromString<WorkoutDetailDto>(it) },
          fetch = { api.get(HealthApi.workout(workoutId), auth = AuthMode.JWT_ONLY) },
        )
    ) {
      is DataResult.Success -> DataResult.Success(result.value.toDetail(workoutId), result.staleness)
      is DataResult.Failure -> result
    }

  /**
   * Cached per exact from/to pair, so the one-day call made by day() is a separate entry from any
   * wider range covering it. Days whose date cannot be parsed are dropped, and the rest are sorted
   * by ascending date whatever order the server used.
   */
  override suspend fun days(from: LocalDate, to: LocalDate): DataResult<List<DayActivity>> =
    when (
      val result =
        fetcher.fetch(
          key = "activity.$from.$to",
          decode = { lifeTrackJson.decodeFromString<List<MergedActivityDto>>(it) },
          fetch = {
            api.get(
              "/api/health/activity",
              mapOf("from" to from.toString(), "to" to to.toString()),
              AuthMode.JWT_ONLY,
            )
          },
        )
    ) {
      is DataResult.Success ->
        DataResult.Success(
          result.value
            .mapNotNull { it.toDayActivity() }
            .sortedBy { it.date },
          result.staleness,
        )
      is DataResult.Failure -> result
    }

  /**
   * The cache key uses the raw limit, but the page size sent is coerced into 1..MAX_PAGE_SIZE. For
   * example, limit 0 asks for one item, and a limit above the maximum asks for the maximum. Items
   * for which toWorkout returns null are dropped.
   */
  override suspend fun recentWorkouts(limit: Int): DataResult<List<Workout>> =
    when (
      val result =
        fetcher.fetch(
          key = "activity.workouts.$limit",
          decode = { lifeTrackJson.decodeFromString<WorkoutPageDto>(it) },
          fetch = {
            // Première page, triée par heure de début décroissante.
            api.get(
              "/api/health/workouts",
              mapOf(
                "page" to "1",
                "page_size" to limit.coerceIn(1, HealthApi.MAX_PAGE_SIZE).toString(),
                "sort" to "-started_at",
              ),
              AuthMode.JWT_ONLY,
            )
          },
        )
    ) {
      is DataResult.Success ->
        DataResult.Success(result.value.items.mapNotNull { it.toWorkout() }, result.staleness)
      is DataResult.Failure -> result
    }

  /**
   * A non-null workoutId updates that workout with PATCH, and a null one creates a workout with
   * POST. Refusals carry the failure kind and server message through DataMessages, without the
   * HTTP status.
   */
  override suspend fun saveWorkout(workoutId: Long?, draft: WorkoutDraft): WorkoutWriteResult {
    val body = lifeTrackJson.encodeToString(JsonObject.serializer(), workoutBody(draft))
    return when (val result = workoutId?.let { api.patch(HealthApi.workout(it), body) }
      ?: api.post("/api/health/workouts", body)
    ) {
      is ApiResult.Failure ->
        WorkoutWriteResult.Refused(
          DataMessages.of(result.failure, result.serverMessage)
        )
      is ApiResult.Ok -> {
        // Mutation : les données en cache sont périmées.
        fetcher.clear()
        WorkoutWriteResult.Ok
      }
    }
  }

  /**
   * Deleting twice returns Ok both times, because a 404 takes the same path as success, including
   * clearing the fetcher. Any other failure becomes Refused.
   */
  override suspend fun deleteWorkout(workoutId: Long): WorkoutWriteResult =
    when (val result = api.delete(HealthApi.workout(workoutId))) {
      is ApiResult.Failure ->
        // 404 = déjà absent : l'objectif (séance absente) est atteint.
        if (result.httpStatus == HTTP_NOT_FOUND) {
          fetcher.clear()
          WorkoutWriteResult.Ok
        } else {
          WorkoutWriteResult.Refused(
            DataMessages.of(result.failure, result.serverMessage)
          )
        }
      is ApiResult.Ok -> {
        fetcher.clear()
        WorkoutWriteResult.Ok
      }
    }

  /**
   * Uses a fixed key, so there is a single cached entry for the goal.
   */
  override suspend fun stepsGoal(): DataResult<StepsGoal> =
    when (
      val result =
        fetcher.fetch(
          key = STEPS_GOAL_KEY,
          decode = { lifeTrackJson.decodeFromString<StepsGoalDto>(it) },
          fetch = { api.get("/api/health/activity/steps-goal", auth = AuthMode.JWT_ONLY) },
        )
    ) {
      is DataResult.Success -> DataResult.Success(result.value.toDomain(), result.staleness)
      is DataResult.Failure -> result
    }

  /**
   * The result is built from the PUT response body rather than fetched again, so it carries no
   * staleness. A body that fails to decode gives a PAYLOAD failure even though the write was
   * accepted.
   */
  override suspend fun setStepsGoal(target: Int): DataResult<StepsGoal> {
    val body =
      lifeTrackJson.encodeToString(
        JsonObject.serializer(),
        buildJsonObject { put("steps_goal", target) },
      )
    return when (val ack = api.put("/api/health/activity/steps-goal", body)) {
      is ApiResult.Ok -> {
        // The fetcher is cleared before decoding, so it is cleared even when the response turns
        // out to be unreadable.
        fetcher.clear()
        runCatching { lifeTrackJson.decodeFromString<StepsGoalDto>(ack.value).toDomain() }
          .fold(
            onSuccess = { DataResult.Success(it) },
            onFailure = {
              DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
            },
          )
      }
      is ApiResult.Failure ->
        DataResult.Failure(ack.failure, DataMessages.of(ack.failure, ack.serverMessage), ack.httpStatus)
    }
  }

  /**
   * deleteObservation also calls this to reload after a delete, so the two share the same cache
   * key.
   */
  override suspend fun calibration(): DataResult<ActivityCalibration> =
    when (
      val result =
        fetcher.fetch(
          key = CALIBRATION_KEY,
          decode = { lifeTrackJson.decodeFromString<ActivityCalibrationDto>(it) },
          fetch = { api.get("/api/health/activity/calibration", auth = AuthMode.JWT_ONLY) },
        )
    ) {
      is DataResult.Success -> DataResult.Success(result.value.toDomain(), result.staleness)
      is DataResult.Failure -> result
    }

  override suspend fun saveObservation(
    workoutId: Long,
    referenceKcal: Double,
    sportType: String?,
    referenceBasis: ReferenceBasis?,
  ): DataResult<ActivityCalibration> {
    // sport_type is omitted when null. reference_includes_rest is omitted only when no basis is
    // given, and a basis whose includesRest is null sends an explicit JSON null.
    val body =
      lifeTrackJson.encodeToString(
        JsonObject.serializer(),
        buildJsonObject {
          put("reference_kcal", referenceKcal)
          sportType?.let { put("sport_type", it) }
          // L'assertion « inclut le repos » part avec l'observation ; `null` = non renseignée.
          if (referenceBasis != null) {
            val includesRest = referenceBasis.includesRest
            if (includesRest == null) {
              put("reference_includes_rest", JsonNull)
            } else {
              put("reference_includes_rest", includesRest)
            }
          }
        },
      )
    // The workout is named in the path, and the calibration the server sends back becomes the
    // result through applied().
    return applied(api.put(HealthApi.calibrationObservationOfWorkout(workoutId), body))
  }

  /**
   * Unlike the other calibration writes, the DELETE response is not decoded. After success or a
   * 404, the fetcher is cleared and the calibration is read again, so the result can carry
   * staleness and can still fail on that read.
   */
  override suspend fun deleteObservation(observationId: Long): DataResult<ActivityCalibration> {
    val ack = api.delete(HealthApi.calibrationObservation(observationId))
    // 404 = déjà absent : l'objectif est atteint.
    if (ack is ApiResult.Failure && ack.httpStatus != HTTP_NOT_FOUND) {
      return DataResult.Failure(ack.failure, DataMessages.of(ack.failure, ack.serverMessage), ack.httpStatus)
    }
    fetcher.clear()
    return calibration()
  }

  /**
   * A null argument writes an explicit JSON null for manual_reference_kcal_per_100, and the key is
   * sent in every call.
   */
  override suspend fun setManualFactor(
    referenceKcalPer100: Double?
  ): DataResult<ActivityCalibration> =
    applied(
      api.put(
        "/api/health/activity/calibration",
        lifeTrackJson.encodeToString(
          JsonObject.serializer(),
          // `null` = clear (distinct du champ absent).
          buildJsonObject {
            if (referenceKcalPer100 == null) {
              put("manual_reference_kcal_per_100", JsonNull)
            } else {
              put("manual_reference_kcal_per_100", referenceKcalPer100)
            }
          },
        ),
      )
    )

  /**
   * Handles null the same way as saveObservation, but the key is includes_rest and it is always
   * sent.
   */
  override suspend fun setReferenceBasis(basis: ReferenceBasis): DataResult<ActivityCalibration> =
    applied(
      api.put(
        "/api/health/activity/calibration/reference",
        lifeTrackJson.encodeToString(
          JsonObject.serializer(),
          buildJsonObject {
            val includesRest = basis.includesRest
            if (includesRest == null) {
              put("includes_rest", JsonNull)
            } else {
              put("includes_rest", includesRest)
            }
          },
        ),
      )
    )

  override suspend fun declareTreadmill(workoutId: Long, onTreadmill: Boolean): WorkoutWriteResult {
    // Déclaration = sport_type « treadmill_walk » ; effacement = retour à
    // « walking » avec sport_type_is_declared à false.
    val body =
      lifeTrackJson.encodeToString(
        JsonObject.serializer(),
        buildJsonObject {
          // With onTreadmill false, the body is {sport_type: walking, sport_type_is_declared:
          // false}; with true, it carries only sport_type treadmill_walk.
          put("sport_type", if (onTreadmill) "treadmill_walk" else "walking")
          if (!onTreadmill) put("sport_type_is_declared", false)
        },
      )
    return when (val ack = api.patch(HealthApi.workout(workoutId), body)) {
      is ApiResult.Ok -> {
        fetcher.clear()
        WorkoutWriteResult.Ok
      }
      is ApiResult.Failure ->
        WorkoutWriteResult.Refused(DataMessages.of(ack.failure, ack.serverMessage))
    }
  }

  /**
   * Shared tail of the calibration writes. On Ok it clears the fetcher, then decodes the response
   * body as the new calibration; a decode error becomes a PAYLOAD failure without an HTTP status.
   * An API failure keeps its failure kind, server message and status.
   */
  private suspend fun applied(result: ApiResult<String>): DataResult<ActivityCalibration> =
    when (result) {
      is ApiResult.Ok -> {
        fetcher.clear()
        runCatching { lifeTrackJson.decodeFromString<ActivityCalibrationDto>(result.value).toDomain() }
          .fold(
            onSuccess = { DataResult.Success(it) },
            onFailure = {
              DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
            },
          )
      }
      is ApiResult.Failure ->
        DataResult.Failure(result.failure, DataMessages.of(result.failure, result.serverMessage), result.httpStatus)
    }

  private companion object {
    /**
     * Both delete methods compare httpStatus against this value; any other failing status stays a
     * failure.
     */
    const val HTTP_NOT_FOUND = 404

    /**
     * Fixed keys, unlike the per-range and per-id keys built inline, so each of these reads has
     * exactly one cache entry.
     */
    const val STEPS_GOAL_KEY = "activity.steps-goal"

    const val CALIBRATION_KEY = "activity.calibration"
  }
}
