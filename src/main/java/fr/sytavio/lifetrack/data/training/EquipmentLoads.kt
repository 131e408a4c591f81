package fr.sytavio.lifetrack.data.training

/**
 * Barème de charges d'un appareil : descripteur structuré. Tous les champs sont
 * optionnels — chaque appareil ne renseigne que les siens (les autres restent nuls / vides).
 */
data class EquipmentLoads(
    val minKg: Double? = null,               // charge mini
    val maxKg: Double? = null,               // charge maxi
    val stepKg: Double? = null,              // pas de réglage
    val weightsKg: List<Double>? = null,     // poids discrets
    val barKg: Double? = null,               // poids à vide de la barre
    val plates: List<PlateSpec>? = null,     // disques disponibles
    val levels: List<String>? = null,        // niveaux de réglage
    val speedMinKmh: Double? = null,         // vitesse mini
    val speedMaxKmh: Double? = null,         // vitesse maxi
    val speedStepKmh: Double? = null,        // pas de vitesse
    val inclineMaxPct: Double? = null,       // inclinaison maxi
) {
    /** Vrai si aucun champ n'est renseigné (descripteur vide). */
    val isEmpty: Boolean
        get() = minKg == null && maxKg == null && stepKg == null
            && weightsKg.isNullOrEmpty() && barKg == null
            && plates.isNullOrEmpty()
            && levels.isNullOrEmpty()
            && speedMinKmh == null && speedMaxKmh == null
            && speedStepKmh == null && inclineMaxPct == null
}
