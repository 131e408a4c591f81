package fr.sytavio.lifetrack.sync.food

import kotlinx.coroutines.flow.Flow

/**
 * Façade nourriture : recherche et scan de codes-barres, portions, cuisson,
 * fiches personnelles, journal et file d'envois en attente.
 */
interface FoodRepository {

    /** true = le dépôt est configuré et utilisable. */
    suspend fun isConfigured(): Boolean

    /** Recherche catalogue. */
    suspend fun search(query: String): SearchResult

    /** Résout un code-barres. */
    suspend fun productByBarcode(barcode: String): ProductLookup

    /** Définit la portion d'un aliment depuis une déclaration de mesure. */
    suspend fun setPortion(foodItemId: Long, declaration: MeasureDeclaration): PortionsResult

    /** Portions d'un aliment. */
    suspend fun portions(foodItemId: Long): PortionsResult

    /** Retire une portion d'un aliment. */
    suspend fun deletePortion(foodItemId: Long, portionId: Long): PortionRemoval

    /** Déclare la cuisson d'un aliment. */
    suspend fun declareCooking(foodItemId: Long, declaration: CookingDeclaration): CookingResult

    /** Aliments fréquents, au plus [limit]. */
    suspend fun frequents(limit: Int = DEFAULT_FREQUENTS_LIMIT): FrequentsResult

    /** Crée une fiche personnelle. */
    suspend fun createCustomProduct(draft: CustomProductDraft): ProductLookup

    /** Met à jour une fiche personnelle existante. */
    suspend fun updateCustomProduct(foodItemId: Long, draft: CustomProductDraft): ProductLookup

    /** Supprime une fiche personnelle. */
    suspend fun deleteCustomProduct(foodItemId: Long, detach: Boolean = false): CustomProductDeletion

    /** Enregistre un aliment au journal. */
    suspend fun log(request: FoodLogRequest): FoodLogResult

    /** Nombre d'envois en attente. */
    fun pendingCount(): Flow<Int>

    /**
     * Kotlin overrides cannot redeclare default arguments, so every implementation receives this
     * value whenever a caller omits limit to frequents. Changing it changes the result size for
     * all such callers at once.
     */
    companion object {
        /** Nombre d'aliments fréquents renvoyés par défaut. */
        const val DEFAULT_FREQUENTS_LIMIT = 30
    }
}
