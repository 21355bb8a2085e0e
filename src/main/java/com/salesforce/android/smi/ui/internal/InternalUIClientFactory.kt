/*
 * Creates the UI client, which opens the messaging activity with the UI configuration passed as an
 * intent extra.
 */
package com.salesforce.android.smi.ui.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.salesforce.android.smi.ui.MessagingInappActivity
import com.salesforce.android.smi.ui.UIClient
import com.salesforce.android.smi.ui.UIClientFactory
import com.salesforce.android.smi.ui.UIConfiguration

internal object InternalUIClientFactory : UIClientFactory {
    /**
     * Each call makes a new client; nothing is cached.
     */
    override fun create(configuration: UIConfiguration): UIClient = InternalUIClient(configuration)
}

internal class InternalUIClient(override val configuration: UIConfiguration) : UIClient {
    override fun openConversationActivity(context: Context) {
        // Starts the activity at once; callers that need to add flags or start it another way can
        // use createOpenConversationIntent instead.
        context.startActivity(createOpenConversationIntent(context))
    }

    /**
     * A context that is not an Activity has no task to start into, so the intent asks for a new
     * one.
     */
    override fun createOpenConversationIntent(context: Context): Intent =
        Intent(context, MessagingInappActivity::class.java).apply {
            // The configuration goes as an extra under the activity's CONFIGURATION_ARG key.
            putExtra(MessagingInappActivity.CONFIGURATION_ARG, configuration)
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
}
