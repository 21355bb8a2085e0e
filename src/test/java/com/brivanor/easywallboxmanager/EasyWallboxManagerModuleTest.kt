/*
 * Runs the wallbox module under Robolectric. Each test creates the module with a real activity and
 * an event sink that records every event name and body, calls module functions by name, and fires
 * BGX service broadcasts. After every call or broadcast the main looper is drained, so handlers
 * have run before any assertion. The tests cover how listeners gate events, scan state, device
 * discovery, connecting, disconnecting, writes, data events and the status mapping.
 */
package com.brivanor.easywallboxmanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.silabs.bgxpress.BGX_CONNECTION_STATUS
import com.silabs.bgxpress.BGXpressService
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EasyWallboxManagerModuleTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Every event the module sends, in order, as a name and an optional body; tests assert on this
     * list.
     */
    private val events = mutableListOf<Pair<String, Bundle?>>()
    private val module = EasyWallboxManagerModule()
    /**
     * lazy, so the definition is first built in setup after appContext has been assigned.
     */
    private val definition by lazy { module.definition() }

    @Before
    fun createAsExpoDoes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callback given to AppContext is where the module's emitted events land; recording
        // them lets tests see exactly what the module sends out.
        module.appContext = AppContext(context, activity) { name, body -> events.add(name to body) }
        // onCreate runs before every test body, so the module has been set up before any of its
        // functions are called.
        definition.onCreate()
    }

    /**
     * Calls a module function by name, then idles the main looper so any work it posted, such as
     * events, has run before the result is checked.
     */
    private fun call(function: String, vararg args: Any?): Any? =
        definition.call(function, *args).also { shadowOf(Looper.getMainLooper()).idle() }

    private fun broadcast(action: String, extras: Intent.() -> Unit = {}) {
        // Sends the broadcast with the app's own permission string, then idles the looper so the
        // module's receiver has handled it.
        context.sendBroadcast(Intent(action).apply(extras), context.packageName + ".permission.PERMISSION_SEND_BROADCAST")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun discover(name: String?, uuid: String?) = broadcast(BGXpressService.BGX_SCAN_DEVICE_DISCOVERED) {
        // Builds the DeviceRecord map that discovery broadcasts carry, leaving a key out when its
        // value is null so incomplete records can be tested.
        putExtra("DeviceRecord", hashMapOf<String, String>().apply {
            name?.let { put("name", it) }
            uuid?.let { put("uuid", it) }
        })
    }

    @Test
    fun eventsReachJavaScriptOnlyWhileListenersAreRegistered() {
        // With no listener registered, startScan sends nothing. After one addListener the next
        // startScan sends exactly one event, and removeListeners with a count of 1.0 then silences
        // stopScan.
        call("startScan")
        assertTrue(events.isEmpty())
        call("addListener", "onScannerScanStateChanged")
        call("startScan")
        assertEquals(1, events.size)
        call("removeListeners", 1.0)
        call("stopScan")
        assertEquals(1, events.size)
    }

    @Test
    fun startAndStopScanReportTheScanState() {
        call("addListener", "onScannerScanStateChanged")
        assertEquals(true, call("startScan"))
        assertEquals(true, call("stopScan"))
        assertEquals(listOf("onScannerScanStateChanged", "onScannerScanStateChanged"), events.map { it.first })
        // The isScanning flag goes true then false across the two events, and the first body also
        // carries platform set to android.
        assertEquals(listOf(true, false), events.map { it.second!!.getBoolean("isScanning") })
        assertEquals("android", events[0].second!!.getString("platform"))
    }

    @Test
    fun discoveryKeepsNamedDevicesAndSkipsIncompleteRecords() {
        call("addListener", "onScannerDeviceDiscovered")
        discover("Wallbox-1", "uuid-1")
        // Only a record with both a name and a uuid is kept. Wallbox-2 lacks a uuid and the third
        // record lacks a name, so one event reaches the listener and connecting to Wallbox-2
        // returns something other than a Boolean.
        discover("Wallbox-2", null)
        discover(null, "uuid-3")
        assertEquals(listOf("Wallbox-1"), events.map { it.second!!.getString("deviceName") })
        assertEquals(true, call("connect", "Wallbox-1"))
        assertTrue(call("connect", "Wallbox-2") !is Boolean)
    }

    @Test
    fun connectAndDisconnectAKnownDeviceAndIgnoreAnUnknownOne() {
        discover("Wallbox-1", "uuid-1")
        call("addListener", "onDeviceStateChanged")
        assertEquals(true, call("connect", "Wallbox-1"))
        assertEquals(true, call("disconnect", "Wallbox-1"))
        // Connect and disconnect for an unknown name emit nothing, so the list holds only
        // Connected then Disconnected, compared by ordinal.
        call("connect", "Unknown")
        call("disconnect", "Unknown")
        assertEquals(listOf(EasyWallboxStatus.Connected.ordinal, EasyWallboxStatus.Disconnected.ordinal),
            events.map { it.second!!.getInt("deviceState") })
    }

    @Test
    fun writeAndTheDeviceDataEvents() {
        discover("Wallbox-1", "uuid-1")
        call("addListener", "onDeviceDataRead")
        assertEquals(true, call("writeToDevice", "Wallbox-1", "START"))
        // lastWrite holds the device's uuid, not its name, paired with the payload. The write to
        // an unknown device leaves it unchanged.
        assertEquals("uuid-1" to "START", BGXpressService.lastWrite)
        call("writeToDevice", "Unknown", "STOP")
        assertEquals("uuid-1" to "START", BGXpressService.lastWrite)

        broadcast(BGXpressService.BGX_DATA_RECEIVED) { putExtra("data", "OK") }
        broadcast(BGXpressService.BGX_DEVICE_INFO) { putExtra("bgx-part-id", "P1") }
        broadcast(BGXpressService.BGX_MTU_CHANGE) { putExtra("mtu", 247) }
        // Five broadcasts yield four events. The MTU body carries status "-5" as a string, the
        // connection error becomes onDeviceConnectionTimeout with that same status, and the mode
        // change emits nothing.
        broadcast(BGXpressService.BGX_CONNECTION_ERROR)
        broadcast(BGXpressService.BGX_MODE_STATE_CHANGE)
        val bodies = events.map { it.second!! }
        assertEquals(listOf("onDeviceDataRead", "onDeviceDataRead", "onDeviceDataRead", "onDeviceConnectionTimeout"), events.map { it.first })
        assertEquals("OK", bodies[0].getString("data"))
        // Device info nests the part id in a data bundle and leaves deviceName unset.
        assertEquals("P1", bodies[1].getBundle("data")!!.getString("partId"))
        assertNull(bodies[1].getString("deviceName"))
        assertEquals("247", bodies[2].getBundle("data")!!.getString("mtu"))
        assertEquals("-5", bodies[2].getBundle("data")!!.getString("status"))
        assertEquals("-5", bodies[3].getString("status"))
    }

    @Test
    fun timeoutMapsToDisconnectedAndEveryOtherStateToItsTwin() {
        // The expected list is positional against BGX_CONNECTION_STATUS.values(), so reordering
        // either enum changes the result; Disconnected is expected twice.
        assertEquals(
            listOf(EasyWallboxStatus.Interrogating, EasyWallboxStatus.Disconnected, EasyWallboxStatus.Connecting,
                EasyWallboxStatus.Connected, EasyWallboxStatus.Disconnecting, EasyWallboxStatus.Disconnected),
            BGX_CONNECTION_STATUS.values().map { mapBgxDeviceStatus(it) }
        )
    }
}
