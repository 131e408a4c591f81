/*
 * Groups every callback of the setup wizard into one immutable value that can be passed around as
 * a unit. Free-text inputs, including height, birthdate, weights, rate, target date and calorie
 * amounts, reach their handlers as raw String values, and parsing is left to the receiver. Choices
 * arrive as their enum values, and precision arrives as a Double.
 */
package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.BmrMethod
import fr.sytavio.lifetrack.data.profile.Sex

/**
 * All user actions the wizard can fire. Every callback defaults to a no-op lambda; [NoOp] has
 * all of them left at their defaults.
 */
internal data class SetupActions(
    val onNext: () -> Unit = {},
    val onBack: () -> Unit = {},
    val onSkip: () -> Unit = {},
    val onFinishLater: () -> Unit = {},
    val onEmailChange: (String) -> Unit = {},
    val onPasswordChange: (String) -> Unit = {},
    val onServerUrlChange: (String) -> Unit = {},
    val onToggleServerField: () -> Unit = {},
    val onAllowCleartextChange: (Boolean) -> Unit = {},
    val onTogglePasswordVisibility: () -> Unit = {},
    val onHeightChange: (String) -> Unit = {},
    val onSexChange: (Sex) -> Unit = {},
    val onBirthdateChange: (String) -> Unit = {},
    val onActivityLevelChange: (ActivityLevel) -> Unit = {},
    val onGoalModeChange: (GoalMode) -> Unit = {},
    val onCurrentWeightChange: (String) -> Unit = {},
    val onTargetWeightChange: (String) -> Unit = {},
    val onWeeklyRateChange: (String) -> Unit = {},
    val onTargetDateChange: (String) -> Unit = {},
    val onRecordWeighInChange: (Boolean) -> Unit = {},
    val onBmrMethodChange: (BmrMethod) -> Unit = {},
    val onManualCalorieChange: (String) -> Unit = {},
    val onPrecisionChange: (Double) -> Unit = {},
    val onCheatDayModeChange: (CheatDayMode) -> Unit = {},
    val onCheatDayKcalChange: (String) -> Unit = {},
) {
    // Being a data class, copy(...) can derive a variant that replaces only the named handlers and
    // keeps the rest.
    companion object {
        /**
         * The one instance is built with the companion and shared by every caller, since all its
         * properties are val.
         */
        val NoOp = SetupActions()
    }
}
