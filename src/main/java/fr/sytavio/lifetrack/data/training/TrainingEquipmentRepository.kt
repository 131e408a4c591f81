package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataResult

/** Access to the subject's training equipment. */
interface TrainingEquipmentRepository {

    /** The equipment list. */
    suspend fun equipment(): DataResult<List<TrainingEquipment>>

    /** The training vocabulary (reference data). */
    suspend fun vocabulary(): DataResult<TrainingVocabulary>

    /** Create ([equipmentId] null) or update a piece of equipment. */
    suspend fun saveEquipment(
        equipmentId: Long?,
        draft: EquipmentDraft,
    ): TrainingWriteResult<TrainingEquipment>

    /** Remove a piece of equipment. */
    suspend fun deleteEquipment(equipmentId: Long): TrainingWriteResult<Unit>
}
