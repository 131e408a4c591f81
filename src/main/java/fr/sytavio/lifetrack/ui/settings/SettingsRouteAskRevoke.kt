/*
 * Binds DeviceKeysViewModel.onAskRevoke to a receiver as a one-argument function object, so it can
 * be passed where a Function1 taking a DeviceKey is expected.
 */
package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.devicekey.DeviceKey
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsRouteAskRevoke(
    receiver: Any,
) : FunctionReferenceImpl(1,
    receiver,
    DeviceKeysViewModel::class.java,
    "onAskRevoke",
    "onAskRevoke(Lfr/sytavio/lifetrack/data/devicekey/DeviceKey;)V",
    0), Function1<DeviceKey, Any?> {
    /**
     * The receiver must be a DeviceKeysViewModel, or this cast throws.
     */
    override fun invoke(p0: DeviceKey): Any? =
        (receiver as DeviceKeysViewModel).onAskRevoke(p0)
}
