package fr.sytavio.lifetrack.sync

/** Cibles de réglages OEM que le sync demande parfois à l'utilisateur d'atteindre. */
enum class OemSettingsTarget {
    /** Dispense REQUEST_IGNORE_BATTERY_OPTIMIZATIONS (worker en arrière-plan). */
    BATTERY_OPTIMIZATION,
    /** Écran d'autorisation auto-démarrage du fabricant (Xiaomi/OPPO/Huawei/vivo). */
    AUTOSTART,
    /** Page d'app Powerkeeper (Miui) pour l'économiseur de batterie de l'app. */
    APP_BATTERY_SAVER,
    /** Réglages notifications pour cette app. */
    NOTIFICATIONS,
    /** Écran de réglages Health Connect (droits de lecture). */
    HEALTH_CONNECT,
}
