package fr.sytavio.lifetrack.ui.training

/**
 * Surface plateforme des rappels.
 */
interface ReminderPlatform {

    /** Recalcule et arme le prochain rappel planifié. */
    suspend fun rearm()

    /** Supprime tout rappel armé. */
    fun disarm()

    /** Programme la veille technique de recalcul. */
    fun scheduleUpkeep()

    /** Permission de notification accordée sur cet appareil. */
    fun notificationsAllowed(): Boolean

    /** Alarmes exactes permises sur cet appareil. */
    fun exactAlarmsAllowed(): Boolean

    /** Demande la permission de notification. */
    fun requestNotificationPermission()
}
