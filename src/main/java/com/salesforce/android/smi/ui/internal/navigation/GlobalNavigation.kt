package com.salesforce.android.smi.ui.internal.navigation

/**
 * Navigation into and within the conversation screens.
 */
interface GlobalNavigation {
    val currentRoute: String?
    val previousRoute: String?

    fun navigate(destination: ChatFeedDestination)
}
