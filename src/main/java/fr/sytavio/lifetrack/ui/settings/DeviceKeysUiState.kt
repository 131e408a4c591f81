package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.devicekey.DeviceKey

/**
 * Everything the device-keys panel renders, with the derived values computed here.
 */
data class DeviceKeysUiState(
    /** Panel expanded. */
    val expanded: Boolean = false,
    val loading: Boolean = false,
    /** A create/revoke call is in flight. */
    val busy: Boolean = false,
    /** All keys, revoked ones included; see [liveKeys]. */
    val keys: List<DeviceKey> = emptyList(),
    /** The just-created key, if any. */
    val created: String? = null,
    /** The key awaiting revoke confirmation. */
    val pendingRevocation: DeviceKey? = null,
    /** Sign-in is required before keys can be managed. */
    val loginRequired: Boolean = false,
    val error: String? = null,
) {
    /**
     * Revoked keys stay in keys, so two keys with one revoked give one live key. A list of only
     * revoked keys still fails showsEmpty, since that checks keys, not liveKeys.
     */
    val liveKeys: List<DeviceKey> get() = keys.filterNot { it.isRevoked }

    /**
     * True once the panel is open, not loading, shows no sign-in prompt or error,
     * and there are no keys at all.
     */
    val showsEmpty: Boolean get() = expanded && !loading && !loginRequired && error == null && keys.isEmpty()
}
