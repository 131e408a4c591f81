package fr.sytavio.lifetrack.ui.main

import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.OemSettingsTarget
import fr.sytavio.lifetrack.sync.SyncMode

/**
 * Hoisted list of callbacks for the main screen's actions, passed as one value in place of an
 * individual parameter for every action.
 *
 * Every callback defaults to a no-op; [NoOp] is an instance with all defaults.
 */
data class MainActions(
    val onServerUrlChange: (String) -> Unit = {},
    val onServerUrlFocusLost: () -> Unit = {},
    val onDeviceKeyChange: (String) -> Unit = {},
    val onDeviceKeyFocusLost: () -> Unit = {},
    val onToggleKeyVisibility: () -> Unit = {},
    val onPasteDeviceKey: () -> Unit = {},
    val onAllowCleartextChange: (Boolean) -> Unit = {},
    val onWifiOnlyChange: (Boolean) -> Unit = {},
    val onIntervalChange: (Long) -> Unit = {},
    val onHistoryDaysChange: (Int) -> Unit = {},
    val onToggleAdvanced: () -> Unit = {},
    val onToggleServerField: () -> Unit = {},
    val onTestConnection: () -> Unit = {},
    val onSave: () -> Unit = {},
    val onForgetConfiguration: () -> Unit = {},
    val onSyncNow: (SyncMode) -> Unit = {},
    val onClearQueue: () -> Unit = {},
    val onSchedulingChange: (Boolean) -> Unit = {},
    val onRequestAllPermissions: () -> Unit = {},
    val onEnableDataType: (HealthDataType) -> Unit = {},
    val onDisableDataType: (HealthDataType) -> Unit = {},
    val onOpenOemSetting: (OemSettingsTarget) -> Unit = {},
    val onInstallHealthConnect: () -> Unit = {},
    val onOpenHealthConnect: () -> Unit = {},
    val onOpenPrivacy: () -> Unit = {},
    val onOpenLog: () -> Unit = {},
    val onOpenFood: () -> Unit = {},
    val onOpenFoodFrequents: () -> Unit = {},
    val onMessageShown: (Long) -> Unit = {},
) {
    companion object {
        /**
         * One shared instance means repeated use passes the very same value, so equality checks on
         * MainActions see no change. The generated equals compares every callback, and separately
         * created lambdas need not be equal. NoOp.copy(onSave = ...) gives a set where only the
         * named callbacks do anything.
         */
        val NoOp = MainActions()
    }
}
