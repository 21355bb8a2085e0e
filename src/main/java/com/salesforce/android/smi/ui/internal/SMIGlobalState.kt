/*
 * Bundles per-conversation UI state: it delegates navigation calls to the given GlobalNavigation
 * and creates the core and conversation clients once, on construction.
 */
package com.salesforce.android.smi.ui.internal

import android.content.Context
import androidx.navigation.NavHostController
import com.salesforce.android.smi.core.ConversationClient
import com.salesforce.android.smi.core.CoreClient
import com.salesforce.android.smi.core.CoreClientFactory
import com.salesforce.android.smi.ui.UIConfiguration
import com.salesforce.android.smi.ui.internal.navigation.GlobalNavigation

/**
 * What every screen of one conversation shares: navigation, the configuration and the clients
 * of the core made for it.
 */
class SMIGlobalState(
    val navController: NavHostController,
    navigation: GlobalNavigation,
    val configuration: UIConfiguration,
    context: Context,
    coreClientFactory: CoreClientFactory,
    val animationDuration: Int = DEFAULT_ANIMATION_DURATION,
) : GlobalNavigation by navigation {
    /**
     * Kept as the application context, so holding it does not keep a passed-in activity alive.
     */
    val applicationContext: Context = context.applicationContext
    val coreClient: CoreClient = coreClientFactory.create(applicationContext, configuration)
    /**
     * Depends on coreClient, so it must stay declared after it; property initializers run in
     * order.
     */
    val conversationClient: ConversationClient = coreClient.conversationClient(configuration.conversationId)

    private companion object {
        const val DEFAULT_ANIMATION_DURATION = 300
    }
}
