/*
 * Reads and writes the health profile at /api/health/profile with JWT-only auth, treating a 404 as
 * a Missing profile rather than a failure. save encodes the draft, clears the cached fetcher after
 * a successful PUT and uses the profile echoed in the response. If that echo does not decode, it
 * falls back to a fresh profile() read. setBmrMethod calls profile() and then save, so one change
 * can cost two or three requests.
 */
package fr.sytavio.lifetrack.data.profile

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure

class DefaultProfileRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : ProfileRepository {

    /**
     * A 200 whose body fails to decode also yields Success(Missing), through decodeState, so
     * callers cannot tell it apart from an empty profile.
     */
    override suspend fun profile(): DataResult<ProfileState> =
        when (val result = api.get("/api/health/profile", auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> DataResult.Success(decodeState(result.value))
            is ApiResult.Failure ->
                // 404 = aucun profil : état normal, pas une erreur.
                if (result.httpStatus == 404) DataResult.Success(ProfileState.Missing(result.serverMessage?.trim()))
                else result.toDataFailure()
        }

    override suspend fun save(draft: ProfileDraft): DataResult<HealthProfile> {
        val body = profilePutJson.encodeToString(HealthProfileUpdateDto.serializer(), HealthProfileUpdateDto.of(draft))
        when (val result = api.put("/api/health/profile", body, AuthMode.JWT_ONLY)) {
            is ApiResult.Failure -> return result.toDataFailure()
            is ApiResult.Ok -> {
                // Runs only on Ok; a failed PUT returns early and leaves the fetcher untouched.
                fetcher.clear()
                // Le serveur renvoie le profil enregistré : réponse exploitée directement.
                return decodeSaved(result.value)
            }
        }
    }

    /**
     * Rebuilds a full draft from the current profile and changes only bmrMethod, because save
     * sends the whole draft. A Missing profile yields NOT_CONFIGURED with status 404 and the
     * server's message, or a fixed hint when there is none.
     */
    override suspend fun setBmrMethod(method: BmrMethod): DataResult<HealthProfile> =
        when (val current = profile()) {
            is DataResult.Failure -> current
            is DataResult.Success -> when (val state = current.value) {
                is ProfileState.Missing -> DataResult.Failure(
                    SyncFailure.NOT_CONFIGURED,
                    state.message ?: "Renseigne d'abord taille, sexe et date de naissance.",
                    404,
                )
                is ProfileState.Configured ->
                    save(state.profile.toDraft().copy(bmrMethod = method))
            }
        }

    /** Un corps non décodable donne Missing. */
    private fun decodeState(body: String): ProfileState {
        // runCatching catches failures from both decoding and toProfile, so malformed JSON and
        // rejected fields both give Missing with no message.
        val profile = runCatching {
            lifeTrackJson.decodeFromString(HealthProfileDto.serializer(), body).toProfile()
        }.getOrNull()
        return if (profile != null) ProfileState.Configured(profile) else ProfileState.Missing()
    }

    private suspend fun decodeSaved(body: String): DataResult<HealthProfile> {
        // A decodable echo returns at once. Otherwise one more GET runs, and a Missing result from
        // it becomes a PAYLOAD failure.
        decodeState(body).profileOrNull?.let { return DataResult.Success(it) }
        // Réponse non exploitable : relecture explicite.
        return profile().let { result ->
            when (result) {
                is DataResult.Failure -> result
                is DataResult.Success -> result.value.profileOrNull?.let { DataResult.Success(it) }
                    ?: DataResult.Failure(
                        SyncFailure.PAYLOAD,
                        "Le serveur a répondu dans un format inattendu.",
                    )
            }
        }
    }
}
