/*
 * Reads, creates and revokes device keys through the device-keys endpoint, always calling the API
 * client in JWT-only mode. The list result is decoded into DTOs, mapped to DeviceKey and sorted
 * before being returned. Creation trims the name and posts it with the scopes, and only succeeds
 * when the response decodes into a CreatedDeviceKey. Write failures all go through refused(),
 * which turns the client failure and the server message into a Refused result. The class keeps no
 * state besides the API client, so calls need no particular order.
 */
package fr.sytavio.lifetrack.data.devicekey

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.serialization.builtins.ListSerializer

/** [DeviceKeyRepository] branché sur `/api/auth/device-keys`. */
internal class DefaultDeviceKeyRepository(
    private val api: LifeTrackApiClient,
) : DeviceKeyRepository {

    override suspend fun keys(): DataResult<List<DeviceKey>> =
        when (val result = api.get(DeviceKeyApi.DEVICE_KEYS, emptyMap(), AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> {
                // Any exception thrown while decoding or mapping becomes a PAYLOAD failure instead
                // of escaping to the caller.
                val parsed = runCatching {
                    lifeTrackJson.decodeFromString(
                        ListSerializer(DeviceKeyDto.serializer()),
                        result.value,
                    ).map(DeviceKeyDto::toDeviceKey)
                }
                // The sort puts false before true, and negating the id reverses it: revoked id 3
                // with live ids 5 and 7 gives 7, 5, 3.
                parsed.fold(
                    onSuccess = { keys ->
                        // Les clés non révoquées d'abord, les révoquées en fin ; dans chaque
                        // groupe, par identifiant décroissant.
                        DataResult.Success(
                            keys.sortedWith(compareBy({ it.isRevoked }, { -it.id })),
                        )
                    },
                    onFailure = {
                        DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
                    },
                )
            }
            is ApiResult.Failure -> result.toDataFailure()
        }

    override suspend fun create(
        name: String,
        scopes: List<String>,
    ): DeviceKeyWriteResult<CreatedDeviceKey> {
        // A blank name such as "  " trims to empty and is replaced by DEFAULT_NAME; the scopes are
        // sent unchanged.
        val payload = lifeTrackJson.encodeToString(
            DeviceKeyCreateDto.serializer(),
            DeviceKeyCreateDto(name = name.trim().ifEmpty { DEFAULT_NAME }, scopes = scopes),
        )
        return when (val result = api.post(DeviceKeyApi.DEVICE_KEYS, payload, AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> {
                val parsed = runCatching {
                    lifeTrackJson.decodeFromString(DeviceKeyCreatedDto.serializer(), result.value)
                        .toCreated()
                }
                // An Ok response whose body fails to decode still yields Refused with
                // NO_PLAINTEXT, so the caller never gets a key without its value.
                parsed.getOrNull()?.let { DeviceKeyWriteResult.Ok(it) }
                    // Création effective mais valeur illisible : on le dit sans l'inventer.
                    ?: DeviceKeyWriteResult.Refused(NO_PLAINTEXT)
            }
            is ApiResult.Failure -> result.refused()
        }
    }

    /**
     * The path includes the id, so id 42 targets "/api/auth/device-keys/42".
     */
    override suspend fun revoke(id: Long): DeviceKeyWriteResult<Unit> =
        when (val result = api.delete(DeviceKeyApi.deviceKey(id), emptyMap(), AuthMode.JWT_ONLY)) {
            // Le corps de la réponse n'est pas lu : le succès suffit.
            is ApiResult.Ok -> DeviceKeyWriteResult.Ok(Unit)
            is ApiResult.Failure -> result.refused()
        }

    /**
     * The Nothing type lets this one helper return the failure for both create and revoke.
     */
    private fun ApiResult.Failure.refused(): DeviceKeyWriteResult<Nothing> =
        DeviceKeyWriteResult.Refused(DataMessages.of(failure, serverMessage))

    private companion object {

        /** Nom de repli quand l'utilisateur n'en saisit pas. */
        const val DEFAULT_NAME = "Téléphone"

        /** Message quand la création réussit côté serveur mais que la valeur n'est pas relue. */
        const val NO_PLAINTEXT =
            "La clé a été créée mais le serveur n'a pas renvoyé sa valeur. Révoque-la et recommence."
    }
}
