/*
 * Lazily creates and memoizes the data-layer repositories as process-wide singletons, each built
 * on first request from the application context and returned unchanged afterwards. Every getter
 * follows the same double-checked pattern: a lock-free read of a volatile field, then a re-check
 * and construction inside synchronized(this). Because that lock is reentrant, constructors can
 * call the private apiClient, fetcher, sessions and layoutStore helpers while it is held. Most
 * repositories share one LifeTrackApiClient, itself built on the session repository, and one
 * CachedFetcher; the session repository's sign-out hook clears that fetcher and the saved layout.
 * reset nulls every field under the same lock so later calls build fresh instances.
 */
package fr.sytavio.lifetrack.data

import android.content.Context
import fr.sytavio.lifetrack.data.activity.ActivityRepository
import fr.sytavio.lifetrack.data.activity.DefaultActivityRepository
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.auth.DefaultAuthRepository
import fr.sytavio.lifetrack.data.auth.net.OkHttpAuthApiClient
import fr.sytavio.lifetrack.data.auth.store.EncryptedCredentialStore
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.cache.SharedPreferencesPayloadCache
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettingsRepository
import fr.sytavio.lifetrack.data.calorierange.DefaultCalorieRangeSettingsRepository
import fr.sytavio.lifetrack.data.catchup.CookingCatchupRepository
import fr.sytavio.lifetrack.data.catchup.DefaultCookingCatchupRepository
import fr.sytavio.lifetrack.data.cheatday.CheatDayRepository
import fr.sytavio.lifetrack.data.cheatday.DefaultCheatDayRepository
import fr.sytavio.lifetrack.data.devicekey.DefaultDeviceKeyRepository
import fr.sytavio.lifetrack.data.devicekey.DeviceKeyRepository
import fr.sytavio.lifetrack.data.foods.DefaultFoodsRepository
import fr.sytavio.lifetrack.data.foods.FoodsRepository
import fr.sytavio.lifetrack.data.goal.DefaultGoalRepository
import fr.sytavio.lifetrack.data.goal.GoalRepository
import fr.sytavio.lifetrack.data.journal.DefaultJournalRepository
import fr.sytavio.lifetrack.data.journal.JournalRepository
import fr.sytavio.lifetrack.data.layout.DefaultLayoutRepository
import fr.sytavio.lifetrack.data.layout.LayoutRepository
import fr.sytavio.lifetrack.data.layout.LayoutStore
import fr.sytavio.lifetrack.data.layout.SharedPreferencesLayoutStore
import fr.sytavio.lifetrack.data.measurements.DefaultMeasurementsRepository
import fr.sytavio.lifetrack.data.measurements.MeasurementsRepository
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.net.OkHttpLifeTrackApiClient
import fr.sytavio.lifetrack.data.net.SessionProvider
import fr.sytavio.lifetrack.data.physiological.DefaultPhysiologicalRepository
import fr.sytavio.lifetrack.data.physiological.PhysiologicalRepository
import fr.sytavio.lifetrack.data.profile.DefaultProfileRepository
import fr.sytavio.lifetrack.data.profile.ProfileRepository
import fr.sytavio.lifetrack.data.recipes.DefaultRecipeRepository
import fr.sytavio.lifetrack.data.recipes.RecipeDrafts
import fr.sytavio.lifetrack.data.recipes.RecipeRepository
import fr.sytavio.lifetrack.data.recipes.SharedPreferencesRecipeDrafts
import fr.sytavio.lifetrack.data.repair.DefaultWorkoutRepairRepository
import fr.sytavio.lifetrack.data.repair.WorkoutRepairRepository
import fr.sytavio.lifetrack.data.stats.DefaultStatsRepository
import fr.sytavio.lifetrack.data.stats.StatsRepository
import fr.sytavio.lifetrack.data.targets.DefaultTargetsRepository
import fr.sytavio.lifetrack.data.targets.TargetsRepository
import fr.sytavio.lifetrack.data.training.DefaultTrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.DefaultTrainingEquipmentRepository
import fr.sytavio.lifetrack.data.training.DefaultTrainingLiveRepository
import fr.sytavio.lifetrack.data.training.DefaultTrainingPlanningRepository
import fr.sytavio.lifetrack.data.training.DefaultTrainingRepository
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.TrainingEquipmentRepository
import fr.sytavio.lifetrack.data.training.TrainingLiveRepository
import fr.sytavio.lifetrack.data.training.TrainingPlanningRepository
import fr.sytavio.lifetrack.data.training.TrainingRepository
import fr.sytavio.lifetrack.data.weight.DefaultWeightRepository
import fr.sytavio.lifetrack.data.weight.WeightRepository
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.food.FoodModule
import fr.sytavio.lifetrack.sync.net.BearerAuthorization
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore

/**
 * Composition root of the data layer.
 *
 * Lazily builds and caches the repositories, sharing one [SessionProvider]-backed API client and
 * one [CachedFetcher] between them. [reset] drops them all so each is rebuilt on next use.
 */
internal object DataModule {

    /**
     * Session repository, held as the concrete DefaultAuthRepository, which sessions hands to
     * authRepository, apiClient and bearerAuthorization alike.
     */
    @Volatile private var auth: DefaultAuthRepository? = null
    /**
     * The one API client passed to every remote repository; it is constructed from the session
     * repository, so building it also builds auth if needed.
     */
    @Volatile private var http: LifeTrackApiClient? = null
    /**
     * Shared payload cache wrapper; the sign-out hook clears whatever instance this field holds
     * when the hook runs, building one first if it is null.
     */
    @Volatile private var fetcher: CachedFetcher? = null
    @Volatile private var journal: JournalRepository? = null
    @Volatile private var stats: StatsRepository? = null
    @Volatile private var activity: ActivityRepository? = null
    @Volatile private var foods: FoodsRepository? = null
    @Volatile private var targets: TargetsRepository? = null
    @Volatile private var training: TrainingRepository? = null
    @Volatile private var trainingCatalog: TrainingCatalogRepository? = null
    @Volatile private var trainingEquipment: TrainingEquipmentRepository? = null
    @Volatile private var trainingLive: TrainingLiveRepository? = null
    @Volatile private var trainingPlanning: TrainingPlanningRepository? = null
    @Volatile private var repair: WorkoutRepairRepository? = null
    @Volatile private var profile: ProfileRepository? = null
    @Volatile private var goal: GoalRepository? = null
    @Volatile private var weight: WeightRepository? = null
    @Volatile private var measurements: MeasurementsRepository? = null
    @Volatile private var deviceKeys: DeviceKeyRepository? = null
    @Volatile private var recipes: RecipeRepository? = null
    @Volatile private var recipeDrafts: RecipeDrafts? = null
    @Volatile private var catchup: CookingCatchupRepository? = null
    @Volatile private var physiological: PhysiologicalRepository? = null
    @Volatile private var calorieRange: CalorieRangeSettingsRepository? = null
    @Volatile private var cheatDays: CheatDayRepository? = null
    @Volatile private var layout: LayoutRepository? = null
    /**
     * Kept apart from layout so the sign-out hook can clear saved layout data even when no
     * LayoutRepository has been built yet.
     */
    @Volatile private var layoutStore: LayoutStore? = null

    /**
     * Returns the same DefaultAuthRepository instance that apiClient passes to the HTTP client and
     * that bearerAuthorization wraps, typed only as AuthRepository.
     */
    fun authRepository(context: Context): AuthRepository = sessions(context)

    fun journalRepository(context: Context): JournalRepository {
        // Fast path: once the field is set, the repository is returned without taking the lock.
        journal?.let { return it }
        // Only the application context is kept, so the cached repositories never hold a reference
        // to a shorter-lived Context such as an Activity.
        val app = context.applicationContext
        // Resolved before entering the lock, so SyncModule runs without this object's monitor
        // held; if another thread builds the journal first, this sink is simply discarded.
        val basalSink = SyncModule.basalMetabolismSink(app)
        // Re-checks the field under the lock: when two threads both miss the fast path, only the
        // first builds an instance and the second returns it.
        return synchronized(this) {
            journal ?: DefaultJournalRepository(
                apiClient(app),
                fetcher(app),
                basalSink,
            ).also { journal = it }
        }
    }

    fun targetsRepository(context: Context): TargetsRepository {
        targets?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            targets ?: DefaultTargetsRepository(apiClient(app), fetcher(app)).also { targets = it }
        }
    }

    fun statsRepository(context: Context): StatsRepository {
        stats?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            stats ?: DefaultStatsRepository(apiClient(app), fetcher(app)).also { stats = it }
        }
    }

    fun activityRepository(context: Context): ActivityRepository {
        activity?.let { return it }
        val app = context.applicationContext
        // Obtained from ServiceLocator outside the lock, like the journal's basal sink, and wasted
        // only when another thread wins the construction.
        val sync = ServiceLocator.syncRepository(app)
        return synchronized(this) {
            activity ?: DefaultActivityRepository(apiClient(app), fetcher(app), sync).also { activity = it }
        }
    }

    fun trainingRepository(context: Context): TrainingRepository {
        training?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            training ?: DefaultTrainingRepository(apiClient(app), fetcher(app)).also { training = it }
        }
    }

    fun trainingCatalogRepository(context: Context): TrainingCatalogRepository {
        trainingCatalog?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            trainingCatalog ?: DefaultTrainingCatalogRepository(apiClient(app), fetcher(app))
                .also { trainingCatalog = it }
        }
    }

    fun trainingEquipmentRepository(context: Context): TrainingEquipmentRepository {
        trainingEquipment?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            trainingEquipment ?: DefaultTrainingEquipmentRepository(apiClient(app), fetcher(app))
                .also { trainingEquipment = it }
        }
    }

    fun trainingLiveRepository(context: Context): TrainingLiveRepository {
        trainingLive?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            trainingLive ?: DefaultTrainingLiveRepository(apiClient(app), fetcher(app))
                .also { trainingLive = it }
        }
    }

    fun trainingPlanningRepository(context: Context): TrainingPlanningRepository {
        trainingPlanning?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            trainingPlanning ?: DefaultTrainingPlanningRepository(apiClient(app), fetcher(app))
                .also { trainingPlanning = it }
        }
    }

    fun workoutRepairRepository(context: Context): WorkoutRepairRepository {
        repair?.let { return it }
        val app = context.applicationContext
        // Health Connect reader is fetched outside the lock; unlike most repositories here, this
        // one is given no CachedFetcher, only the API client and the reader.
        val healthConnect =
            SyncModule.healthConnectReader(app)
        return synchronized(this) {
            repair ?: DefaultWorkoutRepairRepository(
                apiClient(app),
                healthConnect,
            ).also { repair = it }
        }
    }

    /** The profile client, backed by the shared [CachedFetcher]. */
    fun profileRepository(context: Context): ProfileRepository {
        profile?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            profile ?: DefaultProfileRepository(apiClient(app), fetcher(app)).also { profile = it }
        }
    }

    /** The goal client, backed by the shared [CachedFetcher]. */
    fun goalRepository(context: Context): GoalRepository {
        goal?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            goal ?: DefaultGoalRepository(apiClient(app), fetcher(app)).also { goal = it }
        }
    }

    /** The weight-log client, backed by the shared [CachedFetcher]. */
    fun weightRepository(context: Context): WeightRepository {
        weight?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            weight ?: DefaultWeightRepository(apiClient(app), fetcher(app)).also { weight = it }
        }
    }

    /** The body-measurements client, backed by the shared [CachedFetcher]. */
    fun measurementsRepository(context: Context): MeasurementsRepository {
        measurements?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            measurements ?: DefaultMeasurementsRepository(apiClient(app), fetcher(app)).also { measurements = it }
        }
    }

    /** The device-key client, without cache. */
    fun deviceKeyRepository(context: Context): DeviceKeyRepository {
        deviceKeys?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            // Receives only the API client, with no CachedFetcher.
            deviceKeys ?: DefaultDeviceKeyRepository(apiClient(app)).also { deviceKeys = it }
        }
    }

    /** The custom-recipe client, backed by the shared [CachedFetcher]. */
    fun recipeRepository(context: Context): RecipeRepository {
        recipes?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            recipes ?: DefaultRecipeRepository(apiClient(app), fetcher(app)).also { recipes = it }
        }
    }

    /** The app-local recipe-draft store. */
    fun recipeDrafts(context: Context): RecipeDrafts {
        recipeDrafts?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            // Drafts depend only on the application context, not on the API client or session, yet
            // reset still drops this instance.
            recipeDrafts ?: SharedPreferencesRecipeDrafts(app).also { recipeDrafts = it }
        }
    }

    /** The cooking-session catch-up client. */
    fun cookingCatchupRepository(context: Context): CookingCatchupRepository {
        catchup?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            catchup ?: DefaultCookingCatchupRepository(apiClient(app), fetcher(app)).also { catchup = it }
        }
    }

    /** The physiological targets client. */
    fun physiologicalRepository(context: Context): PhysiologicalRepository {
        physiological?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            physiological ?: DefaultPhysiologicalRepository(apiClient(app), fetcher(app)).also { physiological = it }
        }
    }

    /** The calorie-range settings client, without cache. */
    fun calorieRangeSettingsRepository(context: Context): CalorieRangeSettingsRepository {
        calorieRange?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            calorieRange
                ?: DefaultCalorieRangeSettingsRepository(apiClient(app)).also { calorieRange = it }
        }
    }

    /** The cheat-day client, backed by the shared [CachedFetcher]. */
    fun cheatDayRepository(context: Context): CheatDayRepository {
        cheatDays?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            cheatDays ?: DefaultCheatDayRepository(apiClient(app), fetcher(app)).also { cheatDays = it }
        }
    }

    /** The foods client, combining the sync-side food repository with the API client. */
    fun foodsRepository(context: Context): FoodsRepository {
        foods?.let { return it }
        val app = context.applicationContext
        // The sync-side food repository is resolved from FoodModule outside the lock, before the
        // API client and fetcher are built inside it.
        val foodRepository = FoodModule.foodRepository(app)
        return synchronized(this) {
            foods ?: DefaultFoodsRepository(
                foodRepository,
                apiClient(app),
                fetcher(app),
            ).also { foods = it }
        }
    }

    fun layoutRepository(context: Context): LayoutRepository {
        layout?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            // Takes the layout store instead of the fetcher; it is the same store instance the
            // sign-out hook clears directly when this repository has not been built.
            layout ?: DefaultLayoutRepository(
                apiClient(app),
                layoutStore(app),
            ).also { layout = it }
        }
    }

    /** Bearer token supplier backed by the session repository; [BearerAuthorization.renew] replaces a stale token. */
    fun bearerAuthorization(context: Context): BearerAuthorization {
        // Resolves the session repository once; the returned adapter keeps that instance even if
        // reset later drops it from this module.
        val repository = sessions(context)
        // A new adapter is created on every call and never cached; its only state is the captured
        // repository.
        return object : BearerAuthorization {
            // Yields null when current() returns no session.
            override suspend fun token(): String? = repository.current()?.token
            // Passes along the token the caller found stale and returns the renewed session's
            // token, or null when renew returns none.
            override suspend fun renew(staleToken: String?): String? =
                repository.renew(staleToken)?.token
        }
    }

    /**
     * Root of the graph: apiClient depends on it, while its sign-out hook depends back on fetcher
     * and layoutStore, so the hook resolves those lazily instead of at construction, avoiding a
     * construction cycle.
     */
    private fun sessions(context: Context): DefaultAuthRepository {
        auth?.let { return it }
        val app = context.applicationContext
        return synchronized(this) {
            // The hook reads layout and calls fetcher(app) and layoutStore(app) when it runs, not
            // when it is created, so with those fields null it builds new instances just to clear
            // them. With a layout repository present it clears through forget(); otherwise it
            // clears the raw store.
            auth ?: DefaultAuthRepository(
                credentials = EncryptedCredentialStore(app),
                configuration = EncryptedConfigurationStore(app),
                api = OkHttpAuthApiClient(),
                // On sign-out the cached payloads and the saved layout are wiped.
                forgetCachedPayloads = {
                    fetcher(app).clear()
                    val currentLayout = layout
                    if (currentLayout != null) currentLayout.forget() else layoutStore(app).clear()
                },
            ).also { auth = it }
        }
    }

    /**
     * Takes the lock only when http is null; sessions(context) inside re-enters the same monitor,
     * which synchronized on the JVM allows, so auth and the client are built in one locked step.
     */
    private fun apiClient(context: Context): LifeTrackApiClient =
        http ?: synchronized(this) {
            // Passing the session repository ties every request made through this client to the
            // one auth instance cached above.
            http ?: OkHttpLifeTrackApiClient(sessions(context)).also { http = it }
        }

    /**
     * Callers already pass the application context; the fetcher wraps a
     * SharedPreferencesPayloadCache created from it, and the same instance is shared by every
     * repository that takes a fetcher.
     */
    private fun fetcher(context: Context): CachedFetcher =
        fetcher ?: synchronized(this) {
            fetcher ?: CachedFetcher(SharedPreferencesPayloadCache(context)).also { fetcher = it }
        }

    /**
     * Same double-checked construction as the fetcher; shared by layoutRepository and the sign-out
     * hook in sessions.
     */
    private fun layoutStore(context: Context): LayoutStore =
        layoutStore ?: synchronized(this) {
            layoutStore ?: SharedPreferencesLayoutStore(context).also { layoutStore = it }
        }

    /** Drops every cached collaborator so each is rebuilt on next use. */
    fun reset() {
        // Construction in every getter happens under this same lock, so a reset cannot interleave
        // with one. Nothing is closed or cleared here: callers holding earlier instances keep
        // them, and the next getter call builds a new graph, including a new session repository,
        // API client and fetcher.
        synchronized(this) {
            auth = null
            http = null
            fetcher = null
            journal = null
            stats = null
            activity = null
            foods = null
            targets = null
            training = null
            trainingCatalog = null
            trainingEquipment = null
            trainingLive = null
            trainingPlanning = null
            repair = null
            calorieRange = null
            cheatDays = null
            profile = null
            goal = null
            physiological = null
            weight = null
            measurements = null
            deviceKeys = null
            recipes = null
            recipeDrafts = null
            catchup = null
            layout = null
            layoutStore = null
        }
    }
}
