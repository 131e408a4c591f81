/*
 * Keeps the user's layout preferences in a StateFlow, backed by a local LayoutStore and the
 * server's layout endpoint. Edits are applied and saved locally first and then sent. When a send
 * fails, a PendingLayout records which parts still need sending: the nav order and individual
 * screens. It is saved alongside the preferences, and ensureLoaded replays it later. Every public
 * operation runs under one Mutex, and the private helpers take no lock because they are only
 * called while it is held.
 */
package fr.sytavio.lifetrack.data.layout

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.sync.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultLayoutRepository(
    private val api: LifeTrackApiClient,
    private val store: LayoutStore,
) : LayoutRepository {
    private val mutable = MutableStateFlow(LayoutPreferences())
    override val preferences: StateFlow<LayoutPreferences> = mutable.asStateFlow()
    /**
     * kotlinx Mutex is not reentrant, so nothing reached from inside withLock may lock it again;
     * this is why replay and write never lock.
     */
    private val lock = Mutex()
    /**
     * These flags make the disk read and the server fetch happen once per session; forget resets
     * both, so the next ensureLoaded starts over.
     */
    private var diskRead = false
    private var serverRead = false

    override suspend fun ensureLoaded(force: Boolean) {
        lock.withLock {
            if (!diskRead) {
                diskRead = true
                store.read()?.let { stored ->
                    mutable.value = stored.preferences.toPreferences().copy(pending = stored.pendingOrNull())
                }
            }
            // After the first server contact, a call without force only retries pending changes.
            if (serverRead && !force) {
                if (mutable.value.pending != null) replay()
                return
            }
            serverRead = true
            // With unsent edits the server copy is not fetched, because writing it with null
            // pending would discard them; replay pushes them instead.
            if (mutable.value.pending != null) {
                replay()
                return
            }
            // A failed fetch leaves the disk copy in place, and since serverRead is already true,
            // only a forced call fetches again.
            when (val result = api.get(LAYOUT, auth = AuthMode.JWT_ONLY)) {
                is ApiResult.Ok -> decode(result.value)?.let { write(it, null) }
                is ApiResult.Failure -> Unit
            }
        }
    }

    override suspend fun arrange(screen: String, layout: ScreenLayout): DataResult<Unit> =
        lock.withLock {
            val next = mutable.value.withPhone(screen, layout)
            // Saved before the network call so the edit survives a failed push or a process death.
            write(next, mutable.value.pending)
            when (val result = pushScreen(next, screen)) {
                is ApiResult.Ok -> {
                    // Only this screen leaves the pending set; other unsent parts stay, and a set
                    // that becomes empty is stored as null.
                    val pending = mutable.value.pending?.let { it.copy(screens = it.screens - screen) }
                    write(decode(result.value) ?: next, pending?.takeUnless(PendingLayout::isEmpty))
                    DataResult.Success(Unit)
                }
                is ApiResult.Failure -> {
                    val failure = result.toDataFailure()
                    // The screen joins the pending set together with the failure text, so a later
                    // ensureLoaded resends it.
                    write(next, pendingWithScreen(screen, failure.message))
                    failure
                }
            }
        }

    override suspend fun orderTabs(order: List<String>): DataResult<Unit> = lock.withLock {
        val next = mutable.value.copy(nav = merged(mutable.value.nav, order))
        write(next, mutable.value.pending)
        when (val result = pushNav(next)) {
            is ApiResult.Ok -> {
                val pending = mutable.value.pending?.copy(nav = false)
                write(decode(result.value) ?: next, pending?.takeUnless(PendingLayout::isEmpty))
                DataResult.Success(Unit)
            }
            is ApiResult.Failure -> {
                val failure = result.toDataFailure()
                write(next, pendingWithNav(failure.message))
                failure
            }
        }
    }

    override suspend fun clearScreen(screen: String): DataResult<Unit> = lock.withLock {
        // Unlike arrange, local state changes only after the server confirms the delete.
        when (val result = api.delete(screenPath(screen), auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> {
                val pending = mutable.value.pending?.let { it.copy(screens = it.screens - screen) }
                write(mutable.value.withoutPhone(screen), pending?.takeUnless(PendingLayout::isEmpty))
                DataResult.Success(Unit)
            }
            is ApiResult.Failure -> result.toDataFailure()
        }
    }

    override suspend fun clearAll(): DataResult<Unit> = lock.withLock {
        when (val result = api.delete(LAYOUT, auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> {
                // limits are carried over while everything else, including pending, returns to
                // defaults.
                write(LayoutPreferences(limits = mutable.value.limits), null)
                DataResult.Success(Unit)
            }
            is ApiResult.Failure -> result.toDataFailure()
        }
    }

    override suspend fun forget() = lock.withLock {
        mutable.value = LayoutPreferences()
        diskRead = false
        serverRead = false
        store.clear()
    }

    /**
     * Pending is saved as a flag plus a sorted screen list, without its message, so pendingOrNull
     * substitutes NOT_SENT on reload.
     */
    private suspend fun write(preferences: LayoutPreferences, pending: PendingLayout?) {
        val next = preferences.copy(pending = pending)
        mutable.value = next
        store.write(
            StoredLayout(
                preferences = LayoutPreferencesDto.of(next),
                pendingNav = pending?.nav == true,
                pendingScreens = (pending?.screens ?: emptySet()).sorted(),
            ),
        )
    }

    /** Push only the stored diff. Returns true when everything reached the server. */
    private suspend fun replay(): Boolean {
        val source = mutable.value.pending ?: return true
        val local = mutable.value
        var nav = source.nav
        val screens = source.screens.toMutableSet()
        var message = source.message
        // result keeps the last server reply that decoded; a reply that fails to decode does not
        // erase an earlier one.
        var result: LayoutPreferences? = null
        if (nav) {
            when (val pushed = pushNav(local)) {
                is ApiResult.Ok -> {
                    result = decode(pushed.value) ?: result
                    nav = false
                }
                is ApiResult.Failure -> message = pushed.toDataFailure().message
            }
        }
        // Every screen is tried even after a failure, and message ends up as the text of the last
        // failure.
        source.screens.forEach { screen ->
            when (val pushed = pushScreen(local, screen)) {
                is ApiResult.Ok -> {
                    screens.remove(screen)
                    result = decode(pushed.value) ?: result
                }
                is ApiResult.Failure -> message = pushed.toDataFailure().message
            }
        }
        val pending = PendingLayout(nav, screens, message)
        // The server reply is adopted only when everything was sent; after a partial success the
        // local copy is kept so that unsent screens are not replaced by the server's version.
        write(if (pending.isEmpty) result ?: local else local, pending.takeUnless(PendingLayout::isEmpty))
        return pending.isEmpty
    }

    private suspend fun pushScreen(prefs: LayoutPreferences, screen: String) =
        api.put(screenPath(screen), LayoutCodec.encodeScreen(prefs.phone(screen)), auth = AuthMode.JWT_ONLY)

    /**
     * Only tabs in PHONE_TABS are sent, while the full nav list stays local.
     */
    private suspend fun pushNav(prefs: LayoutPreferences) = api.put(
        "$LAYOUT/nav",
        LayoutCodec.encodeNav(prefs.nav.filter(PHONE_TABS::contains)),
        auth = AuthMode.JWT_ONLY,
    )

    private fun pendingWithScreen(screen: String, message: String) = PendingLayout(
        nav = mutable.value.pending?.nav == true,
        screens = (mutable.value.pending?.screens ?: emptySet()) + screen,
        message = message,
    )

    private fun pendingWithNav(message: String) = PendingLayout(
        nav = true,
        screens = mutable.value.pending?.screens ?: emptySet(),
        message = message,
    )

    private fun StoredLayout.pendingOrNull() = if (pendingNav || pendingScreens.isNotEmpty()) {
        PendingLayout(pendingNav, pendingScreens.toSet(), NOT_SENT)
    } else null

    /**
     * Any exception while decoding yields null, so callers fall back to the locally computed
     * preferences.
     */
    private fun decode(body: String) = runCatching { LayoutCodec.decodePreferences(body) }.getOrNull()

    private fun screenPath(screen: String) = "$LAYOUT/phone/$screen"

    /** Puts the known tabs in the submitted order and appends the unknown ones. */
    private fun merged(stored: List<String>, submitted: List<String>): List<String> {
        val truth = stored.toSet()
        val ordered = submitted.filter(truth::contains)
        val rest = submitted.filterNot(truth::contains)
        var next = 0
        // Example: with stored [a,b,c,d] and submitted [c,x,a], ordered is [c,a] and rest is [x].
        // Slot a takes c, b stays, slot c takes a and d stays, which gives [c,b,a,d,x].
        return stored.map { id ->
            if (id in submitted.toSet() && next <= ordered.lastIndex) ordered[next++] else id
        } + rest
    }

    private companion object {
        const val LAYOUT = "/api/auth/me/layout"
        const val NOT_SENT =
            "Ton rangement est gardé sur ce téléphone. Le serveur ne l'a pas encore reçu."
        val PHONE_TABS = setOf("journal", "foods", "activity", "stats")
    }
}
