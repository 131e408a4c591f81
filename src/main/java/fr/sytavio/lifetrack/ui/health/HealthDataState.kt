package fr.sytavio.lifetrack.ui.health

/** État d'une série de données pour un type donné, tel que vu par l'utilisateur. */
enum class HealthDataState {
    /** Consentement non donné. */
    CONSENT_OFF,

    /** Le type n'est pas accordé. */
    PERMISSION_MISSING,

    /** Autorisé mais aucune donnée n'a encore été lue. */
    NEVER_SEEN,

    /** Au moins une donnée récente est connue. */
    READY,
}
