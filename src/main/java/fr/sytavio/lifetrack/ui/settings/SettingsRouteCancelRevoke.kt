/*
 * Binds DeviceKeysViewModel.onCancelRevoke to a receiver as a no-argument Function0 callback.
 */
package fr.sytavio.lifetrack.ui.settings

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsRouteCancelRevoke(
    receiver: Any,
) : FunctionReferenceImpl(0,
    receiver,
    DeviceKeysViewModel::class.java,
    "onCancelRevoke",
    "onCancelRevoke()V",
    0), Function0<Any?> {
    /**
     * The cast throws unless the receiver is a DeviceKeysViewModel.
     */
    override fun invoke(): Any? = (receiver as DeviceKeysViewModel).onCancelRevoke()
}
