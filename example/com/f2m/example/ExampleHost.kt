package com.f2m.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brivanor.easywallboxmanager.EasyWallboxManagerModule
import com.silabs.bgxpress.BGXpressService
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the Expo host's part under Robolectric. It creates the modules the way Expo does (OnCreate,
 * then functions called by name with JavaScript-like arguments), stands in for the radio's broadcasts, and
 * prints every event the modules send. Run with `mvn -B -q test -Pstart`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /** The input of the run: the devices the radio finds and what is written to the first one. */
    private val devices = linkedMapOf("Wallbox-Garage" to "5f1c2a34-0001", "Wallbox-Carport" to "5f1c2a34-0002")
    private val dataToWrite = "START_CHARGING"

    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun run() {
        val wallbox = create(EasyWallboxManagerModule())
        val (first, _) = devices.entries.first()
        wallbox.js("addListener", "onScannerScanStateChanged")
        wallbox.js("startScan")
        devices.forEach { (name, uuid) ->
            radio(BGXpressService.BGX_SCAN_DEVICE_DISCOVERED) { putExtra("DeviceRecord", hashMapOf("name" to name, "uuid" to uuid)) }
        }
        wallbox.js("connect", first)
        wallbox.js("writeToDevice", first, dataToWrite)
        println("device received: ${BGXpressService.lastWrite}")
        radio(BGXpressService.BGX_DATA_RECEIVED) { putExtra("data", "CHARGING") }
        radio(BGXpressService.BGX_DEVICE_INFO) { putExtra("bgx-device-uuid", devices[first]).putExtra("bgx-part-id", "BGX13P").putExtra("bgx-part-identifier", "A1") }
        radio(BGXpressService.BGX_MTU_CHANGE) { putExtra("status", 0).putExtra("mtu", 247) }
        radio(BGXpressService.BGX_CONNECTION_ERROR) { putExtra("status", 8) }
        wallbox.js("disconnect", first)
        wallbox.js("stopScan")
    }

    private fun create(module: Module): ModuleDefinitionData {
        module.appContext = AppContext(application, activity) { name, body -> println("event $name ${format(body)}") }
        return module.definition().also { println("module ${it.name} created"); it.onCreate() }
    }

    private fun ModuleDefinitionData.js(function: String, vararg args: Any?) {
        val result = call(function, *args)
        shadowOf(Looper.getMainLooper()).idle()
        println("$name.$function(${args.joinToString { if (it is String) "\"$it\"" else "$it" }}) -> $result")
    }

    private fun radio(action: String, extras: Intent.() -> Unit) {
        application.sendBroadcast(Intent(action).apply(extras), application.packageName + ".permission.PERMISSION_SEND_BROADCAST")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun format(bundle: Bundle?): String = bundle?.keySet()?.sorted()?.joinToString(", ", "{", "}") { key ->
        @Suppress("DEPRECATION") val value = bundle.get(key)
        "$key=${if (value is Bundle) format(value) else value}"
    } ?: "null"
}
