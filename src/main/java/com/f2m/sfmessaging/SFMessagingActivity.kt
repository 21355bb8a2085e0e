/*
 * Opens the Salesforce in-app messaging conversation screen using parameters passed as extras in
 * the intent that launched it, and closes itself once it stops. onCreate reads the service URL,
 * organization id, developer name and conversation id, wraps them in a CoreConfiguration inside a
 * UIConfiguration, and passes that to the UIClient factory to start the conversation activity.
 */
package com.f2m.sfmessaging

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.salesforce.android.smi.core.CoreConfiguration
import com.salesforce.android.smi.ui.UIClient
import com.salesforce.android.smi.ui.UIConfiguration
import java.net.URL
import java.util.UUID

class SFMessagingActivity() : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // parameters to Salesforce Messaging client
        val serviceAPI = URL(intent.getStringExtra("serviceAPI"))
        val organizationId = intent.getStringExtra("organizationId")
        val developerName	= intent.getStringExtra("developerName")
        // UUID.fromString throws if the conversationID extra is not a valid UUID string.
        val unauthenticatedChatTranscript = UUID.fromString(intent.getStringExtra("conversationID"))

        // Salesforce Messaging
        if (organizationId != null && developerName != null)
        {
            // The conversation is opened only when both organizationId and developerName are
            // present.
            val config = UIConfiguration(
                CoreConfiguration(
                    serviceAPI,
                    organizationId,
                    developerName,
                ),
                unauthenticatedChatTranscript
            )
            UIClient.factory.create(config).openConversationActivity(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Finishing on every stop removes this launcher activity once another screen fully covers
        // it, so it is not left behind in the back stack.
        finish()
    }
}
