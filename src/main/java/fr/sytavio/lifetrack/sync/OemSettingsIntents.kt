package fr.sytavio.lifetrack.sync

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Fabrique des intents vers les écrans de réglages OEM qui assurent la
 * continuité du sync en arrière-plan. Si aucune cible de la liste n'existe
 * sur l'appareil, on retombe sur l'écran des détails de l'app. [intentFor]
 * est donc toujours non nulle sauf [OemSettingsTarget.HEALTH_CONNECT] quand
 * Health Connect est absent.
 */
object OemSettingsIntents {

    /** Réglages Health Connect, Android 14+. */
    const val ACTION_HEALTH_CONNECT_SETTINGS_ANDROID_14 =
        "android.health.connect.action.HEALTH_HOME_SETTINGS"

    /** Réglages Health Connect hérités (androidx). */
    const val ACTION_HEALTH_CONNECT_SETTINGS_LEGACY =
        "androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"

    /**
     * Résout [target] pour [context] :
     *  - [OemSettingsTarget.BATTERY_OPTIMIZATION] : dialog système
     *    `REQUEST_IGNORE_BATTERY_OPTIMIZATIONS`, repli sur les réglages
     *    d'optimisation batterie.
     *  - [OemSettingsTarget.AUTOSTART] : écran d'autorisation auto-démarrage du
     *    fabricant, enfin vers les détails de l'app.
     *  - [OemSettingsTarget.APP_BATTERY_SAVER] : page d'app de Powerkeeper
     *    (Miui), dégradé vers le gestionnaire des apps de Powerkeeper, puis
     *    vers les détails de l'app.
     *  - [OemSettingsTarget.NOTIFICATIONS] : page des notifications de l'app.
     *  - [OemSettingsTarget.HEALTH_CONNECT] : écran de réglages Health Connect,
     *    ou null si Health Connect est absent.
     */
    fun intentFor(context: Context, target: OemSettingsTarget): Intent? {
        val primary = when (target) {
            // The request dialog needs a "package:<name>" data URI for this app. The general
            // settings list takes no data and is tried next.
            OemSettingsTarget.BATTERY_OPTIMIZATION -> listOf(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    .setData(Uri.fromParts("package", context.packageName, null)),
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            )
            // Each entry is an explicit vendor component. On a device without that vendor's
            // package it does not resolve, and the next one is tried. If none resolve, the app
            // details screen opens.
            OemSettingsTarget.AUTOSTART -> listOf(
                componentIntent(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity",
                ),
                componentIntent(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                ),
                componentIntent(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                ),
                componentIntent(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                ),
            )
            // Both entries target the same package. Only the first one carries the package name
            // and label extras.
            OemSettingsTarget.APP_BATTERY_SAVER -> listOf(
                // Page d'app de Powerkeeper : on passe le nom du paquet ET le label.
                componentIntent(
                    "com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
                )
                    .putExtra("package_name", context.packageName)
                    .putExtra("package_label", context.applicationInfo.loadLabel(context.packageManager)),
                // Repli : liste d'apps de Powerkeeper.
                componentIntent(
                    "com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity",
                ),
            )
            // EXTRA_APP_PACKAGE selects this app. There is no candidate besides this one, so the
            // app details screen is the only fallback.
            OemSettingsTarget.NOTIFICATIONS -> listOf(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
            )
            // The Android 14 platform action is tried before the older androidx action.
            OemSettingsTarget.HEALTH_CONNECT -> listOf(
                Intent(ACTION_HEALTH_CONNECT_SETTINGS_ANDROID_14),
                Intent(ACTION_HEALTH_CONNECT_SETTINGS_LEGACY),
            )
        }
        // Candidates are tried in list order and the first one with a matching activity wins.
        // Reordering a list therefore changes which screen opens.
        val resolved = primary.firstOrNull { isResolvable(it, context) }
        if (resolved != null) return resolved
        // Nothing resolves: fall back to the app details screen, except for
        // Health Connect, which has no settings screen to offer.
        return when (target) {
            // A null result means Health Connect has no settings screen here, and the caller must
            // handle that case.
            OemSettingsTarget.HEALTH_CONNECT -> null
            else -> applicationDetails(context)
        }
    }

    /** L'écran des détails de l'app. */
    fun applicationDetails(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))

    private fun componentIntent(pkg: String, cls: String): Intent =
        Intent().setClassName(pkg, cls)

    /**
     * Any exception from the query counts as not resolvable, so the caller moves on to the next
     * candidate or the fallback.
     */
    private fun isResolvable(intent: Intent, context: Context): Boolean =
        runCatching {
            context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
        }.getOrDefault(false)
}
