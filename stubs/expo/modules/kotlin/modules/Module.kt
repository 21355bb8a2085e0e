// Stand-in for the Expo host (expo-modules-core): the base class of an Expo module. The host sets appContext,
// reads definition() and calls the module's functions by name; sendEvent hands an event to the host.
package expo.modules.kotlin.modules

import android.os.Bundle
import expo.modules.kotlin.AppContext

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionData

    fun sendEvent(name: String, body: Bundle? = null) {
        appContext.onEvent(name, body)
    }
}
