package fr.sytavio.lifetrack.update

/**
 * Why a check is happening. The trigger decides whether the check actually runs.
 *
 * Only a MANUAL check is unconditional. A finished SYNC checks whenever automatic checks are on;
 * a LAUNCH is held to one automatic check per [UpdateCheckBudget.INTERVAL].
 */
enum class UpdateCheckTrigger {
    /**
     * The only trigger that shouldCheck measures against the previous check time.
     */
    LAUNCH,
    SYNC,
    MANUAL,
}
