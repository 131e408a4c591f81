package fr.sytavio.lifetrack.data.training

/**
 * Routes du domaine TR — entraînement (catalogue, planning, séance active, tirage…).
 */
object TrainingApi {

    /** Préfixe racine des routes TR. */
    private const val BASE = "/api/training"

    // ─── Carte du jour ───────────────────────────────────────────────────────

    /** `/api/training/today` — ce qui compte aujourd'hui. */
    const val TODAY = "$BASE/today"

    /** Horizon, en jours, des entraînements à venir. */
    const val UPCOMING_DAYS = 3L

    /** `/api/training/reminders` — occurrences à rappeler. */
    const val REMINDERS = "$BASE/reminders"

    /** `/api/training/reminders/ack` — accusé de réception d'un rappel. */
    const val REMINDERS_ACK = "$BASE/reminders/ack"

    /** `/api/training/items/{sessionItemId}/tick` — valide un exercice de séance. */
    fun tick(sessionItemId: Long) = "$BASE/items/$sessionItemId/tick"

    // ─── Catalogue exercices ─────────────────────────────────────────────────

    /** `/api/training/exercises` — catalogue des exercices. */
    const val EXERCISES = "$BASE/exercises"

    /** Taille de page demandée pour lire le catalogue d'exercices. */
    const val CATALOGUE_PAGE_SIZE = "200"

    /** `/api/training/exercises/{id}`. */
    fun exercise(exerciseId: Long) = "$EXERCISES/$exerciseId"

    /** Progression d'un exercice dans le temps. */
    fun exerciseStats(exerciseId: Long) = "$BASE/stats/exercises/$exerciseId"

    /** Lancement d'un tirage. */
    const val MATCHING_RUN = "$BASE/matching/run"

    // ─── Typeahead taxonomie ─────────────────────────────────────────────────

    /** `/api/training/vocabulary`. */
    const val VOCABULARY = "$BASE/vocabulary"

    // ─── Équipements ─────────────────────────────────────────────────────────

    /** `/api/training/equipment` — catalogue des équipements. */
    const val EQUIPMENT = "$BASE/equipment"

    /** `/api/training/equipment/{id}`. */
    fun equipment(equipmentId: Long) = "$EQUIPMENT/$equipmentId"

    // ─── Planning (plans + entrées) ──────────────────────────────────────────

    /** `/api/training/plans` — plans de planning. */
    const val PLANS = "$BASE/plans"

    /** `/api/training/plans/{id}`. */
    fun plan(planId: Long) = "$PLANS/$planId"

    /** Entrées de planning rattachées à un plan. */
    fun planEntries(planId: Long) = "${plan(planId)}/entries"

    /** Une entrée de planning. */
    fun planEntry(planId: Long, entryId: Long) = "${planEntries(planId)}/$entryId"

    // ─── Planning ────────────────────────────────────────────────────────────

    /** `/api/training/planning`. */
    const val PLANNING = "$BASE/planning"

    /** `/api/training/planning/reminders`. */
    const val PLANNING_REMINDERS = "$PLANNING/reminders"

    /** `/api/training/planning/availability`. */
    const val PLANNING_AVAILABILITY = "$PLANNING/availability"

    // ─── Séance active ───────────────────────────────────────────────────────

    /** `/api/training/plan`. */
    const val PLAN = "$BASE/plan"

    /** `/api/training/sessions` — séances. */
    const val SESSIONS = "$BASE/sessions"

    /** `/api/training/sessions/{id}`. */
    fun session(sessionId: Long) = "$SESSIONS/$sessionId"

    /** Les exercices d'une séance. */
    fun sessionItems(sessionId: Long) = "${session(sessionId)}/items"

    /** Un exercice de séance. */
    fun sessionItem(sessionId: Long, itemId: Long) = "${sessionItems(sessionId)}/$itemId"

    /** `/api/training/sessions/{id}/items/order` — ordre des exercices. */
    fun sessionItemsOrder(sessionId: Long) = "${sessionItems(sessionId)}/order"

    /** `/api/training/live` — séance en cours. */
    const val LIVE = "$BASE/live"

    /** `/api/training/live/sets` — séries de la séance en cours. */
    const val LIVE_SETS = "$LIVE/sets"

    /** `/api/training/live/sets/{id}` — une série enregistrée. */
    fun liveSet(setId: Long) = "$LIVE/sets/$setId"

    /** `/api/training/live/abandon` — abandonne la séance en cours. */
    const val LIVE_ABANDON = "$LIVE/abandon"

    /** `/api/training/live/finish` — clôt la séance en cours. */
    const val LIVE_FINISH = "$LIVE/finish"

    // ─── Réalisations / complétions ──────────────────────────────────────────

    /** `/api/training/completions/{id}` — une complétion. */
    fun completion(completionId: Long) = "$BASE/completions/$completionId"

    // ─── Stats adhérence / activité ──────────────────────────────────────────

    /** `/api/training/stats/adherence`. */
    const val ADHERENCE = "$BASE/stats/adherence"

    /** `/api/training/stats/activity` — activité agrégée d'une période. */
    const val ACTIVITY = "$BASE/stats/activity"
}
