package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.data.foods.RecentFood
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.cooking.CookingForm
import fr.sytavio.lifetrack.ui.measure.MeasureForm
import java.time.Instant
import java.time.LocalDate

/**
 * Everything the Foods surface renders.
 *
 * `explicitMeal` null means no meal was chosen explicitly.
 */
data class FoodsUiState(
    val purpose: FoodPurpose = FoodPurpose.JOURNAL,
    /** Picking mode only: the food picked from the lists, if any. */
    val picked: PickedFood? = null,
    val search: SearchState = SearchState(),
    val frequents: SectionState<FrequentFood> = SectionState.Loading,
    val recents: SectionState<RecentFood> = SectionState.Loading,
    val sheet: PortionSheet? = null,
    val customForm: CustomFoodForm? = null,
    val labelCapture: LabelCapture? = null,
    val pendingDeletion: PendingDeletion? = null,
    val cookingForm: CookingForm? = null,
    val measureForm: MeasureForm? = null,
    val scan: ScanState = ScanState.Scanning,
    val cameraPermission: CameraPermission = CameraPermission.UNKNOWN,
    val manualBarcode: ManualBarcode? = null,
    val torchOn: Boolean = false,
    val explicitMeal: Meal? = null,
    /** The journal day logs go into; null logs at the current time. */
    val explicitDate: LocalDate? = null,
    /** Pending count shown on the review banner. */
    val pendingCount: Int = 0,
    /** Confirmation of the most recent successful add, if any. */
    val lastLogged: LoggedConfirmation? = null,
    /** Whether an operation is still in flight. */
    val busy: Boolean = false,
    val message: FoodsMessage? = null,
    /** Clock used by the screen's time-dependent derivations. */
    val now: Instant = Instant.EPOCH,
) {
    /**
     * Frequent and recent lists give way to search results while a search is active. Only
     * visibility depends on this; hiding the lists leaves `frequents` and `recents` as they were,
     * so they show again when the search ends.
     */
    val showsSections: Boolean get() = !search.isActive

    /** The viewfinder only runs when the camera permission is granted, no
     *  portion sheet, form, label capture, manual barcode entry or picked
     *  food is on screen, and the scanner is still scanning. */
    val scanningActive: Boolean
        get() = cameraPermission == CameraPermission.GRANTED &&
            sheet == null &&
            customForm == null &&
            labelCapture == null &&
            manualBarcode == null &&
            cookingForm == null &&
            measureForm == null &&
            picked == null &&
            scan is ScanState.Scanning

    /** Whether the screen picks a food rather than logging to the journal. */
    val isPicking: Boolean get() = purpose != FoodPurpose.JOURNAL
}
