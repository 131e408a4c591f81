package fr.sytavio.lifetrack.data.layout

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Forme de stockage **complète** : les préférences visibles par l'utilisateur, plus les marqueurs de
 * synchronisation. Les regrouper ici permet à chaque [LayoutStore] de se relire et se réécrire d'un
 * seul tenant. Les marqueurs ont des valeurs par défaut qui, laissées telles quelles, ne sont pas
 * écrites à la sérialisation (sauf si l'encodeur demande les valeurs par défaut).
 */
@Serializable
data class StoredLayout(
    val preferences: LayoutPreferencesDto = LayoutPreferencesDto(),
    @SerialName("pending_nav")
    val pendingNav: Boolean = false,
    @SerialName("pending_screens")
    val pendingScreens: List<String> = emptyList(),
)
