package fr.sytavio.lifetrack.data.activity

/** Facteur kcal déduit pour un type de séance (ex. « Running »). */
data class CalibrationType(
    /** Type interne de la séance (Activity.Type), ex. RUNNING. */
    val sportType: String,
    /** Sans dimension : ×1 fiable, ×1,04 = +4 %. */
    val factor: Double,
    /** Libellé unique du facteur (chaîne uniformisée, montrée telle quelle). */
    val factorLabel: String,
    /** Source des kcal LifeTrack utilisés pour ce facteur. */
    val factorSource: String,
    /** Nombre de séances sans doublon. */
    val observationsCount: Int,
    /** Référence après dédoublonnage, moins le repos éventuel. */
    val referenceKcal: Double,
    /** Kcal mesurées sans doublon. */
    val measuredKcal: Double,
    /** Référence avant la retenue du repos (par défaut égale à [referenceKcal]). */
    val referenceKcalReported: Double = referenceKcal,
    /** Kcal de repos ôtées de la référence (0 si cette correction ne s'applique pas). */
    val restKcal: Double = 0.0,
    /** Courte explication, montrée telle quelle. */
    val detail: String
) {
    /** Vrai si des kcal de repos ont été ôtées de la référence. */
    val restWasRemoved: Boolean get() = restKcal > 0
}
