package fr.sytavio.lifetrack.sync.health

/**
 * Énergie active de la session (`energy.active`) + provenance. [isDerived] dérive de [origin] :
 *  - `true` si [origin] vaut [SessionEnergyOrigin.DERIVED_FROM_TOTAL]
 *    (l'énergie publiée N'EST PAS une active émise, mais le résiduel `total − BMR×durée`) ;
 *  - `false` sinon (active mesurée OU aucune donnée exploitable).
 */
data class SessionEnergyResult(
    val kcal: Double?,
    val origin: SessionEnergyOrigin,
) {
    /**
     * Computed from origin, never stored, so it cannot disagree with it. MEASURED and NONE both
     * give false.
     */
    val isDerived: Boolean
        get() = origin == SessionEnergyOrigin.DERIVED_FROM_TOTAL
}
