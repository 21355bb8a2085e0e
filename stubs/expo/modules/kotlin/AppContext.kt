// Stand-in for the Expo host (expo-modules-core): the context an Expo module runs in. The host (see example/)
// fills it; the modules read reactContext and currentActivity.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.os.Bundle

class AppContext(
    val reactContext: Context?,
    var currentActivity: Activity? = null,
    /** Where the host receives the events that modules send (event name, body). */
    val onEvent: (String, Bundle?) -> Unit = { _, _ -> }
)
