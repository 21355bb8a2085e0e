package com.salesforce.android.smi.ui

import android.content.Context
import android.content.Intent
import com.salesforce.android.smi.ui.internal.InternalUIClientFactory

/**
 * Designated starting point for public facing
 * SMI UI (Salesforce Messaging Inapp UI) operations.
 */
public interface UIClient {
    /**
     * The [UIConfiguration] instance used when generating
     * this client.
     */
    public val configuration: UIConfiguration

    /**
     * This utility function creates a new intent that opens the MessagingInappActivity activity,
     * which is used to display the chat window.
     */
    public fun openConversationActivity(context: Context)

    /**
     * This utility function creates and returns a new intent that can be used to open the MessagingInappActivity activity,
     * which is used to display the chat window.
     */
    public fun createOpenConversationIntent(context: Context): Intent

    /**
     * The factory lives on the companion so callers can write
     * UIClient.factory.create(configuration) without reaching the internal factory type.
     */
    public companion object {

        /**
         * Static reference to produce a factory for vending the
         * main [UIClient] instance.
         */
        public val factory: UIClientFactory = InternalUIClientFactory
    }
}
