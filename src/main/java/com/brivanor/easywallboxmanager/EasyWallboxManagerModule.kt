/*
 * Bridges a Bluetooth BGX service to JavaScript as an Expo module. JavaScript starts or stops
 * scanning and connects, disconnects or writes by device name, and the module forwards each call
 * to BGXpressService. Results come back later as broadcasts, which the inner receiver turns into
 * Bundles and emits as events; it is registered on create and unregistered on destroy. Discovery
 * broadcasts also fill the name-to-uuid map that the device functions look up, so a scan must have
 * found a device before it can be addressed. Events are dropped while the JavaScript listener
 * count is not positive.
 */
package com.brivanor.easywallboxmanager

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.silabs.bgxpress.BGX_CONNECTION_STATUS
import com.silabs.bgxpress.BGXpressService
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class EasyWallboxManagerModule : Module() {
  /**
   * Raised by one per addListener and lowered by the count passed to removeListeners. For example,
   * two adds followed by removeListeners(2) bring it back to 0, after which emitRCTEvent drops
   * every event until another listener is added.
   */
  private var listenerCount = 0;
  /**
   * Maps an advertised device name to the uuid the service needs. It is filled only by discovery
   * broadcasts, and a repeated name replaces the earlier uuid. So connect, disconnect and
   * writeToDevice only work for names seen in a scan by this module instance. Discovery writes it
   * on the main thread while the functions read it on the module's thread.
   */
  private var devicesUUIDList = ConcurrentHashMap<String, String>()

  /**
   * requireNotNull throws IllegalArgumentException when no React context is attached, so every
   * function and the receiver registration need a live context.
   */
  private val context
    get() = requireNotNull(appContext.reactContext)
  
  /**
   * Assigned only in registerReceiver, which OnCreate calls. OnDestroy reads it, so unregistering
   * before OnCreate has run would throw for an uninitialized property.
   */
  private lateinit var receiver: BGXDeviceDiscoveryReceiver

  /**
   * The filter must list every action that onReceive handles, because an action missing here never
   * reaches the receiver; a branch added to onReceive needs a matching addAction.
   */
  private fun registerReceiver() {
      receiver = BGXDeviceDiscoveryReceiver()
      val filter = IntentFilter()
      filter.addAction(BGXpressService.BGX_SCAN_MODE_CHANGE)
      filter.addAction(BGXpressService.BGX_SCAN_DEVICE_DISCOVERED)
      filter.addAction(BGXpressService.BGX_CONNECTION_STATUS_CHANGE)
      filter.addAction(BGXpressService.BGX_CONNECTION_ERROR)
      filter.addAction(BGXpressService.BGX_DATA_RECEIVED)
      filter.addAction(BGXpressService.BGX_DEVICE_INFO)
      filter.addAction(BGXpressService.BGX_MTU_CHANGE)
      filter.addAction(BGXpressService.BGX_MODE_STATE_CHANGE)
      filter.addAction(BGXpressService.BGX_INVALID_GATT_HANDLES)
      // Passed as the broadcaster permission, so only senders holding this app-specific permission
      // can deliver these intents to the receiver.
      val broadcastPermission = context.packageName + ".permission.PERMISSION_SEND_BROADCAST"
      // From API 33 the overload that takes an export flag is used; exported means broadcasts from
      // outside this process are accepted, still subject to the permission above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          context.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED)
        } else {
          context.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED)
        }
      } else {
        context.registerReceiver(receiver, filter, broadcastPermission, null)
      }
  }

  /**
   * Events are not queued, so anything raised while listenerCount is zero or below is discarded
   * and never replayed.
   */
  private fun emitRCTEvent(eventName: EasyWallboxManagerEvents, data: Bundle) {
    if (this.listenerCount > 0) {
      this.sendEvent(eventName.value, data)
    }
  }

  /**
   * Runs on the main thread and dispatches on the intent action through an if-else chain. Each
   * branch reads its extras, logs them and emits one event, except the mode-state and
   * invalid-handle branches, which only log.
   */
  inner class BGXDeviceDiscoveryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val action = intent.action
      if (action == BGXpressService.BGX_SCAN_MODE_CHANGE) {
        Log.d("EasyWallboxManager", "** BGX_SCAN_MODE_CHANGE **")
        // Extra keys must match the exact spelling the service sends, including the lowercase
        // isscanning; a missing extra falls back to false or 0.
        val isScanning = intent.getBooleanExtra("isscanning", false)
        val scanFailed = intent.getBooleanExtra("scanFailed", false)
        val errorCode = intent.getIntExtra("error", 0)

        val scanStateData = bundleOf("platform" to "android", "isScanning" to isScanning, "scanFailed" to scanFailed, "error" to errorCode)
        emitRCTEvent(EasyWallboxManagerEvents.ON_SCANNER_SCAN_STATE_CHANGED, scanStateData)
      } else if (action == BGXpressService.BGX_SCAN_DEVICE_DISCOVERED) {
        Log.d("EasyWallboxManager", "** BGX_SCAN_DEVICE_DISCOVERED **")
        val foundDevice = intent.getSerializableExtra("DeviceRecord") as HashMap<String, String>
        Log.d("EasyWallboxManager", "BGX device found: $foundDevice")

        val name = foundDevice["name"]
        val uuid = foundDevice["uuid"]
        // A record that lacks either name or uuid is logged but neither stored nor emitted.
        if (name != null && uuid != null) {
          devicesUUIDList[name] = uuid;
          // Only the name reaches JavaScript; the uuid stays in the map for later lookups by name.
          val deviceDiscoveredData = bundleOf("deviceName" to name);
          emitRCTEvent(EasyWallboxManagerEvents.ON_SCANNER_DEVICE_DISCOVERED, deviceDiscoveredData);
        }
      } else if (action == BGXpressService.BGX_CONNECTION_STATUS_CHANGE) {
        Log.d("EasyWallboxManager", "** BGX_CONNECTION_STATUS_CHANGE **")
        val connectionStatus = intent.getSerializableExtra("bgx-connection-status") as BGX_CONNECTION_STATUS
        val device = intent.getParcelableExtra<BluetoothDevice>("device")
        val deviceAddress = intent.getStringExtra("DeviceAddress")
        val bonded = intent.getBooleanExtra("bonded", false)
        Log.d("EasyWallboxManager", "connectionStatus: $connectionStatus\ndeviceAddress: $deviceAddress bonded: $bonded")

        // The ordinal of the mapped status is sent, so reordering that enum changes the numbers
        // JavaScript receives. deviceName is null when the intent carries no device.
        val deviceStateData = bundleOf("deviceName" to device?.name, "deviceState" to mapBgxDeviceStatus(connectionStatus).ordinal);
        emitRCTEvent(EasyWallboxManagerEvents.ON_DEVICE_STATE_CHANGED, deviceStateData)
      } else if (action == BGXpressService.BGX_CONNECTION_ERROR) {
        Log.d("EasyWallboxManager", "** BGX_CONNECTION_ERROR **")
        // When the status extra is absent, -5 is reported. The value goes out as a string under
        // the connection-timeout event.
        var connectionErrorStatus = intent.getIntExtra("status", -5)
        var statusString = connectionErrorStatus.toString()

        Log.d("EasyWallboxManager", "data read: $statusString")

        val connectionErrorData = bundleOf("status" to statusString);
        emitRCTEvent(EasyWallboxManagerEvents.ON_DEVICE_CONNECTION_TIMEOUT, connectionErrorData);
      } else if (action == BGXpressService.BGX_DATA_RECEIVED) {
        Log.d("EasyWallboxManager", "** BGX_DATA_RECEIVED **")
        var data = intent.getStringExtra("data")
        var device = intent.getParcelableExtra<BluetoothDevice>("device")

        Log.d("EasyWallboxManager", "data read: $data")

        val deviceDataReadData = bundleOf("data" to data, "deviceName" to device?.name);
        emitRCTEvent(EasyWallboxManagerEvents.ON_DEVICE_DATA_READ, deviceDataReadData);
      } else if (action == BGXpressService.BGX_DEVICE_INFO) {
        Log.d("EasyWallboxManager", "** BGX_DEVICE_INFO **")
        var deviceUUID = intent.getStringExtra("bgx-device-uuid")
        var partId = intent.getStringExtra("bgx-part-id")
        var partIdentifier = intent.getStringExtra("bgx-part-identifier")
        var device = intent.getParcelableExtra<BluetoothDevice>("device")

        Log.d("EasyWallboxManager", "deviceUUID: $deviceUUID, partId: $partId partIdentifier: $partIdentifier")

        // This shares the data-read event with received data, but here data is a nested bundle
        // rather than a string, which is how JavaScript can tell the two apart.
        val deviceInfoData = bundleOf("data" to bundleOf("deviceUUID" to deviceUUID, "partId" to partId, "partIdentifier" to partIdentifier), "deviceName" to device?.name);
        emitRCTEvent(EasyWallboxManagerEvents.ON_DEVICE_DATA_READ, deviceInfoData);
      } else if (action == BGXpressService.BGX_MTU_CHANGE) {
        Log.d("EasyWallboxManager", "** BGX_MTU_CHANGE **")
        var connectionStatus = intent.getIntExtra("status", -5).toString()
        var mtu = intent.getIntExtra("mtu", -5).toString()
        var device = intent.getParcelableExtra<BluetoothDevice>("device")

        Log.d("EasyWallboxManager", "deviceAddress: ${device?.address}, status: $connectionStatus mtu: $mtu")
        
        // MTU details also use the data-read event with a nested bundle. Status and mtu fall back
        // to -5 when missing and are sent as strings.
        val mtuData = bundleOf("data" to bundleOf("deviceAddress" to device?.address, "status" to connectionStatus, "mtu" to mtu), "deviceName" to device?.name);
        emitRCTEvent(EasyWallboxManagerEvents.ON_DEVICE_DATA_READ, mtuData);
      } else if (action == BGXpressService.BGX_MODE_STATE_CHANGE) {
        Log.d("EasyWallboxManager", "** BGX_MODE_STATE_CHANGE **")
      } else if (action == BGXpressService.BGX_INVALID_GATT_HANDLES) {
        Log.d("EasyWallboxManager", "** BGX_INVALID_GATT_HANDLES **")
      }
    }
  }

  // Each module class must implement the definition function. The definition consists of components
  // that describes the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
    // The module will be accessible from `requireNativeModule('EasyWallboxManager')` in JavaScript.
    Name("EasyWallboxManager")

    // Defines event names that the module can send to JavaScript.
    Events(
      EasyWallboxManagerEvents.ON_SCANNER_SCAN_STATE_CHANGED.value,
      EasyWallboxManagerEvents.ON_SCANNER_DEVICE_DISCOVERED.value,
      EasyWallboxManagerEvents.ON_DEVICE_STATE_CHANGED.value,
      EasyWallboxManagerEvents.ON_DEVICE_CONNECTION_TIMEOUT.value,
      EasyWallboxManagerEvents.ON_DEVICE_DATA_WRITTEN.value,
      EasyWallboxManagerEvents.ON_DEVICE_DATA_READ.value
    )

    // Registering here ties the receiver's lifetime to the module, pairing with the unregister in
    // OnDestroy.
    OnCreate {
      registerReceiver();
    }

    // A reload destroys the module; its receiver goes with it, so a new one doesn't double the events.
    OnDestroy {
      context.unregisterReceiver(receiver)
    }

    // Listener bookkeeping so events are only emitted while JavaScript listens
    Function("addListener") { eventName: String ->
      listenerCount += 1
    }

    // The count has no floor at zero. Removing more listeners than were added makes it negative,
    // and later adds must bring it back above zero before events flow again.
    Function("removeListeners") { count: Int ->
      listenerCount -= count
    }

    // true only means the start request reached the service without throwing. Whether scanning
    // actually began arrives later through the scan-mode broadcast.
    Function("startScan") {
      Log.d("EasyWallboxManager", "startScan")
      try {
          BGXpressService.startActionStartScan(context);
          true
      } catch (e: Exception) {
          Log.d("EasyWallboxManager", "exception: $e")
          false
      }
    }

    Function("stopScan") {
      Log.d("EasyWallboxManager", "stopScan")
      try {
          BGXpressService.startActionStopScan(context);
          true
      } catch (e: Exception) {
          Log.d("EasyWallboxManager", "exception: $e")
          false
      }
    }

    // The name must be one seen by discovery, because the service connects by the uuid that name
    // maps to. Connection progress comes back as device-state or connection-error events rather
    // than as this result.
    Function("connect") { deviceName: String -> 
      val deviceUUID = devicesUUIDList[deviceName]
      if (deviceUUID != null) {
        Log.d("EasyWallboxManager", "connecting to $deviceName with UUID $deviceUUID")
        try {
            BGXpressService.startActionBGXConnect(context, deviceUUID)
            true
        } catch (e: Exception) {
            false
        }
      } else {
        Log.d("EasyWallboxManager", "missing deviceUUID for $deviceName")
      }
    }

    // Looks up the uuid the same way connect does; for an unknown name it only logs and sends no
    // request.
    Function("disconnect") { deviceName: String -> 
      val deviceUUID = devicesUUIDList[deviceName]
      if (deviceUUID != null) {
        Log.d("EasyWallboxManager", "disconnecting from $deviceName with UUID $deviceUUID")
        try {
            BGXpressService.startActionBGXDisconnect(context, deviceUUID)
            true
        } catch (e: Exception) {
            false
        }
      } else {
        Log.d("EasyWallboxManager", "missing deviceUUID for $deviceName")
      }
    }

    // data is passed to the service as given, with no encoding or length check here. Any reply
    // from the device arrives as a data-read event, not as this function's result.
    Function("writeToDevice") { deviceName: String, data: String ->
      val deviceUUID = devicesUUIDList[deviceName]
      if (deviceUUID != null) {
        Log.d("EasyWallboxManager", "writing $data to $deviceName with UUID $deviceUUID")
        try {
            BGXpressService.startActionBGXWriteMessage(context, data, deviceUUID)
            true
        } catch (e: Exception) {
            false
        }
      } else {
        Log.d("EasyWallboxManager", "missing deviceUUID for $deviceName")
      }
    }
  }
}
