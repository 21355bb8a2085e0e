/*
 * Defines an Expo module named SfMessaging whose initialize function starts SFMessagingActivity
 * with the four messaging parameters as intent extras. The result is true when startActivity
 * returns without throwing and false otherwise, so it shows only that the launch was requested,
 * not that a conversation opened.
 */
package com.f2m.sfmessaging

import android.content.Intent
import android.util.Log
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class SfMessagingModule : Module() {

    override fun definition() = ModuleDefinition {
        Name("SfMessaging")

        // returns true if SFMessaging activity start without exception
        Function("initialize") { serviceAPI: String, organizationId: String, developerName: String, conversationId: String ->
            var status = false
            try {
                val intent = Intent(currentActivity, SFMessagingActivity::class.java)
                intent.putExtra("serviceAPI", serviceAPI)
                intent.putExtra("organizationId", organizationId)
                intent.putExtra("developerName", developerName)
                intent.putExtra("conversationID", conversationId)
                currentActivity.startActivity(intent)
                status = true
            }
            catch (e:Exception)
            {
                Log.d(TAG, "exception: $e")
            }
            status;
        }
    }

  /**
   * Throws when no activity is current; inside initialize that exception is caught and logged, so
   * the function returns false.
   */
  private val currentActivity
    get() = appContext.currentActivity ?: throw IllegalArgumentException("Required value was null.")
}
