package com.salesforce.android.smi.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.salesforce.android.smi.ui.internal.SMIRoot

/**
 * MessagingInappActivity will be used to open the chat window.
 * It requires a [UIConfiguration] to be passed in as an intent parameter, in order to determine the org and ID.
 */
public class MessagingInappActivity : ComponentActivity() {
    public companion object {
        public const val CONFIGURATION_ARG: String = "configuration"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 added a type-checked getParcelableExtra. Older releases use the deprecated
        // untyped call, where the safe cast turns a wrong type into null.
        val configuration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(CONFIGURATION_ARG, UIConfiguration::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(CONFIGURATION_ARG) as? UIConfiguration
        }

        if (configuration != null) {
            setContent {
                SMIRoot(configuration)
            }
        } else {
            // With no UIConfiguration there is nothing to render, so the activity closes instead
            // of showing an empty screen.
            finish()
        }
    }
}
