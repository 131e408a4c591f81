/*
 * Keeps the app's account session: it restores stored credentials into an observable AuthState,
 * logs in against a normalized and validated server URL, and builds ApiSession values from the
 * stored account plus the device configuration. The token lives in memory in currentToken and is
 * mirrored to the credential store. renew logs in again with the stored password under the mutex,
 * and logOut clears the token under the same lock. State stays Unknown until restore, logIn or
 * renew sets it.
 */
package fr.sytavio.lifetrack.data.auth

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.net.ApiSession
import fr.sytavio.lifetrack.data.net.SessionProvider
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.ConfigurationStore
import fr.sytavio.lifetrack.sync.ConfigurationValidator
import fr.sytavio.lifetrack.sync.SyncFailure
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thread-safe account session.
 *
 * The mutex serializes 401 renewal: multiple requests detected at the same
 * time wait for the same renewal instead of starting multiple logins.
 */
class DefaultAuthRepository(
    private val credentials: CredentialStore,
    private val configuration: ConfigurationStore,
    private val api: AuthApiClient,
    private val now: () -> Instant = { Instant.now() },
    private val forgetCachedPayloads: suspend () -> Unit = { }
) : AuthRepository, SessionProvider {
    private val mutex = Mutex()
    private val mutableState = MutableStateFlow<AuthState>(AuthState.Unknown)
    // Volatile because current() reads it without the lock, while restore and logIn write it
    // outside the mutex and renew and logOut write it inside.
    @Volatile private var currentToken: String? = null

    override val state: StateFlow<AuthState> = mutableState.asStateFlow()

    // Until this runs, current() still works, because it falls back to the stored token whenever
    // currentToken is null.
    override suspend fun restore() {
        val account = credentials.read()
        currentToken = account?.accessToken
        mutableState.value = stateFor(account)
    }

    private suspend fun stateFor(account: StoredAccount?): AuthState {
        val user = account?.user
        return when {
            account != null && user != null -> AuthState.LoggedIn(user)
            // A stored account without user data still counts as logged in, using a placeholder
            // AuthUser built from the stored email.
            account != null -> AuthState.LoggedIn(AuthUser(0, account.email, account.email, "user"))
            else -> {
                // The unlock message is only shown when a configuration is stored. Otherwise the
                // message is null.
                val deviceKeyAvailable = configuration.read() != null
                AuthState.LoggedOut(
                    deviceKeyAvailable = deviceKeyAvailable,
                    message = if (deviceKeyAvailable) "Connecte-toi à ton compte pour débloquer le journal et les statistiques." else null
                )
            }
        }
    }

    override suspend fun currentUser(): AuthUser? = (mutableState.value as? AuthState.LoggedIn)?.user

    override suspend fun logIn(
        serverUrl: String,
        email: String,
        password: String,
        allowCleartext: Boolean
    ): LoginResult {
        val stored = configuration.read()
        // A blank serverUrl argument falls back to the stored configuration's URL. If both are
        // blank, normalization can yield an empty string, which is reported as NOT_CONFIGURED.
        val targetUrl = serverUrl.ifBlank { stored?.serverUrl.orEmpty() }
        val normalizedUrl = ConfigurationValidator.normalizeServerUrl(targetUrl)
        if (normalizedUrl.isEmpty()) return LoginResult.Failed(SyncFailure.NOT_CONFIGURED, DataMessages.of(SyncFailure.NOT_CONFIGURED))

        // Cleartext is allowed when either the caller or the stored configuration allows it.
        val cleartext = allowCleartext || stored?.allowCleartext == true
        if (ConfigurationValidator.validateServerUrl(normalizedUrl, cleartext).isNotEmpty()) {
            val failure = if (normalizedUrl.startsWith("http://", true) && !cleartext) {
                SyncFailure.CLEARTEXT_BLOCKED
            } else {
                SyncFailure.NOT_CONFIGURED
            }
            return LoginResult.Failed(failure, DataMessages.of(failure))
        }

        return when (val result = api.login(normalizedUrl, cleartext, email.trim(), password)) {
            is ApiResult.Ok -> {
                val user = result.value.user.toAuthUser()
                // Read before the write below, so the previous account can be compared with the
                // one that just logged in.
                val previous = credentials.read()
                // Cached payloads are dropped only for a different server, or for both a different
                // email and a different user id. The same server with a changed email but the same
                // id keeps the cache.
                if (previous.isAnotherAccount(normalizedUrl, user)) {
                    forgetCachedPayloads()
                }
                // Set before persisting so current() hands out the new token at once.
                currentToken = result.value.accessToken
                credentials.write(
                        StoredAccount(
                        serverUrl = normalizedUrl,
                        email = email.trim(),
                        password = password,
                        allowCleartext = cleartext,
                        accessToken = result.value.accessToken,
                        tokenObtainedAt = now(),
                        user = user
                    )
                )
                mutableState.value = AuthState.LoggedIn(user)
                LoginResult.Success(user)
            }
            is ApiResult.Failure -> {
                val message = DataMessages.of(result.failure, result.serverMessage)
                // Failure rebuilds the state from whatever account is still stored, so a logged-in
                // user whose retry fails stays logged in.
                val existingAccount = credentials.read()
                mutableState.value = stateFor(existingAccount)
                LoginResult.Failed(result.failure, message)
            }
        }
    }

    override suspend fun logOut() {
        // Under the renewal lock, so a renewal in flight cannot restore the token afterwards. The
        // caches are forgotten outside it: their own locks may be held by a call waiting to renew.
        mutex.withLock {
            currentToken = null
            credentials.clear()
        }
        forgetCachedPayloads()
        mutableState.value = stateFor(null)
    }

    // A null previous account is never "another" account.
    private fun StoredAccount?.isAnotherAccount(serverUrl: String, user: AuthUser): Boolean {
        val existing = this ?: return false
        return !existing.serverUrl.equals(serverUrl, ignoreCase = true) || (
            !existing.email.equals(user.email, ignoreCase = true) &&
                    existing.user?.id != user.id
                )
    }

    override suspend fun current(): ApiSession? {
        val account = credentials.read()
        val stored = configuration.read()
        // The account's server URL wins over the configuration's. With neither set, there is no
        // session at all.
        val serverUrl = account?.serverUrl?.takeIf { it.isNotBlank() }
            ?: stored?.serverUrl?.takeIf { it.isNotBlank() }
            ?: return null
        return ApiSession(
            baseUrl = serverUrl,
            token = currentToken ?: account?.accessToken,
            deviceKey = stored?.deviceKey,
            allowCleartext = account?.allowCleartext == true || stored?.allowCleartext == true
        )
    }

    override suspend fun renew(staleToken: String?): ApiSession? = mutex.withLock {
        // staleToken is the token the failing request used. Renewal only proceeds when it still
        // matches the current one or nothing is held.
        val latest = currentToken
        // A concurrent request already replaced the token. Reuse it so that
        // several HTTP 401s are not converted into as many login attempts.
        if (latest != null && latest != staleToken) return@withLock current()

        // With no stored account there is no password to retry with, so the current session is
        // returned unchanged.
        val account = credentials.read() ?: return@withLock current()
        when (val result = api.login(account.serverUrl, account.allowCleartext, account.email, account.password)) {
            is ApiResult.Ok -> {
                val user = result.value.user.toAuthUser()
                currentToken = result.value.accessToken
                credentials.updateToken(result.value.accessToken, now())
                mutableState.value = AuthState.LoggedIn(user)
            }
            is ApiResult.Failure -> {
                // Only rejected credentials clear the token. Other failures leave the token and
                // state as they were, and the caller gets the old session back.
                if (result.failure == SyncFailure.UNAUTHORIZED || result.failure == SyncFailure.FORBIDDEN) {
                    currentToken = null
                    credentials.updateToken(null, null)
                    mutableState.value = AuthState.Error(
                        result.failure,
                        result.serverMessage.orEmpty().ifBlank { "Tes identifiants ont été refusés. Reconnecte-toi." }
                    )
                }
            }
        }
        // Returned after every attempt. Its token is null when the credentials were just rejected.
        current()
    }
}
