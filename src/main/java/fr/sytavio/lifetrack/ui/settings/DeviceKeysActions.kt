/*
 * Bundles the device-key panel's callbacks into one value; each defaults to an empty lambda, so
 * callers set only the events they handle.
 */
package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.devicekey.DeviceKey

/**
 * Callbacks for device-key events; [NoOp] ignores every event.
 */
data class DeviceKeysActions(
    val onToggleExpanded: () -> Unit = {},
    val onCreate: (label: String) -> Unit = {},
    val onAskRevoke: (DeviceKey) -> Unit = {},
    val onCancelRevoke: () -> Unit = {},
    val onConfirmRevoke: () -> Unit = {},
    val onDismissCreated: () -> Unit = {},
) {
    companion object {
        val NoOp = DeviceKeysActions()
    }
}
