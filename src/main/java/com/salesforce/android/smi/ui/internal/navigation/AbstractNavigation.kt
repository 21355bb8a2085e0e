package com.salesforce.android.smi.ui.internal.navigation

import androidx.navigation.NavHostController
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.common.internal.util.Throttle
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * The Abstract base class for implementing navigation into and within the SDK.
 *
 * The navigation is based on the [NavHostController] to enable seamless navigation within the SDK.
 * It should be injected with a [CoroutineScope] to allow for coroutine usage behind the scenes.
 */
abstract class AbstractNavigation(
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    debounceInterval: Long = 500,
) : GlobalNavigation {
    /**
     * Lets callers pass the interval as an Int; it is widened to Long for the primary constructor.
     */
    constructor(
        navController: NavHostController,
        coroutineScope: CoroutineScope,
        debounceInterval: Int,
    ) : this(navController, coroutineScope, debounceInterval.toLong())

    private val tag: String = this::class.java.name
    protected val logger = Logger.getLogger(tag)

    // Debounces navigation requests so that rapid repeats collapse into a single navigation
    private val navigateDebounced = with(Throttle.Factory) {
        debounce<ChatFeedDestination, Unit>(
            interval = debounceInterval,
        ) { destination ->
            navigateSync(destination)
            Result.Success(Unit)
        }
    }

    init {
        // Fires on every destination change, including pops made directly on the controller, while
        // previousRoute only changes in navigateSync.
        navController.addOnDestinationChangedListener { _, _, _ ->
            logger.log(Level.INFO, "Navigated to: $currentRoute from: $previousRoute")
        }
    }

    final override val currentRoute: String?
        get() = navController.currentDestination?.route

    final override var previousRoute: String? = null
        private set

    override fun navigate(destination: ChatFeedDestination) {
        // Returns before any navigation happens; the request runs later through the debouncer in
        // coroutineScope.
        navigateDebounced.launch(coroutineScope, destination)
    }

    private fun navigateSync(destination: ChatFeedDestination) {
        // A request for the route already shown is dropped and leaves previousRoute unchanged.
        if (destination.toDestinationPath == currentRoute) {
            logger.log(Level.INFO, "Skipping navigation, current and destination match")
            return
        }
        logger.log(Level.INFO, "Navigating to: ${destination.toDestinationPath} from: $currentRoute")
        // Captured before the handler runs, since currentRoute can reflect the new destination
        // afterward.
        previousRoute = currentRoute
        navigateHandler(destination)
    }

    protected abstract fun navigateHandler(destination: ChatFeedDestination)
}
