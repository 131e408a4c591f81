package fr.sytavio.lifetrack.data.targets

/** Porte la valeur effective, le calcul AUTO et l'override éventuel d'une cible. */
data class TargetValue(
    val effective: Double? = null,
    val computed: Double? = null,   // calcul formule
    val overrideValue: Double? = null, // override utilisateur, null si absent
    val manual: Boolean = false,
    val rule: String = "",          // tag serveur
    val label: String? = null       // étiquette, null si vide
) {
    /** Valeur qu'un écran affiche et dont l'édition pré-remplit le champ :
     *  l'override s'il existe, sinon la valeur effective, sinon le calcul. */
    val editable: Double? get() = overrideValue ?: effective ?: computed
}
