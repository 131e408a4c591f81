package fr.sytavio.lifetrack.sync.health

/**
 * Provenance de l'énergie active publiée pour une session (cf. [SessionEnergy.of]).
 */
enum class SessionEnergyOrigin {
    /** L'énergie active a été émise directement par une source HC. */
    MEASURED,
    /**
     * L'énergie active a été DÉRIVÉE de `total − BMR×durée`. [SessionEnergyResult.kcal]
     * contient le résiduel.
     */
    DERIVED_FROM_TOTAL,
    /** Ni énergie active émise, ni dérivation possible. */
    NONE,
}
