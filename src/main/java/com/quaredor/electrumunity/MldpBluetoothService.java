/*
 * Runs a bound Android service that finds BLE peripherals advertising one private service,
 * connects to them over GATT, and passes data between the peripheral and the app as broadcast
 * intents. An activity binds through LocalBinder and calls scanStart and scanStop, then connect.
 * It sends commands through the static sendStringToSaber, which adds a checksum line, splits long
 * commands and hands each piece to writeMLDP. GATT writes go one at a time through two queues: a
 * write is issued at once only when it is the sole queued item, and each completion callback pops
 * the head and starts the next. Static CountDownTimers built in onCreate drive RSSI polling,
 * command resends and reconnection. Much shared state lives in static MainActivity fields;
 * btStateConnected, for example, is set by the callbacks and read before every send.
 */
package com.quaredor.electrumunity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

// A service that interacts with the BLE device via the Android BLE API.
public class MldpBluetoothService extends Service {
    /**
     * Tag for the Log calls in this class, taken from the simple class name.
     */
    private final static String TAG = MldpBluetoothService.class.getSimpleName();

    /**
     * Sixteen-byte pattern that the pre-Lollipop scan callback compares, byte by byte and in this
     * order, against the payload of a 128-bit service UUID entry in the raw advertising record.
     * The first byte that differs drops that scan result.
     */
    private static final byte[] SCAN_RECORD_MLDP_PRIVATE_SERVICE = {
            0x00, 0x03, 0x00, 0x3A, 0x12, 0x08, 0x1A, 0x02, (byte)0xDD, 0x07, (byte)0xE6, 0x58, 0x03, 0x5B, 0x03, 0x00
    };

    /**
     * Service UUID used as the legacy scan filter in uuidScanList and as the service that
     * onServicesDiscovered searches. onCreate builds its ScanFilter from the same text as a
     * separate literal, so a change here must be made there as well.
     */
    private static final UUID UUID_MLDP_PRIVATE_SERVICE =
        UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    /**
     * Data characteristic. Its notifications are broadcast as received data, and writeMLDP writes
     * to it first when it was discovered.
     */
    private static final UUID UUID_MLDP_DATA_PRIVATE_CHAR =
        UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    private static final UUID UUID_MLDP_CONTROL_PRIVATE_CHAR =
        UUID.fromString("00035b03-58e6-07dd-021a-08123a0003ff");
    private static final UUID UUID_TANSPARENT_PRIVATE_SERVICE =
        UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    /**
     * Notifying characteristic whose changes are broadcast exactly like MLDP data.
     * onServicesDiscovered looks for it, and for the Rx characteristic below, only among the
     * characteristics of the service matching UUID_MLDP_PRIVATE_SERVICE.
     */
    private static final UUID UUID_TRANSPARENT_TX_PRIVATE_CHAR =
        UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    /**
     * Characteristic that writeMLDP falls back to when no MLDP data characteristic was found.
     */
    private static final UUID UUID_TRANSPARENT_RX_PRIVATE_CHAR =
        UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    /**
     * Standard Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE
     * to it on the peripheral is needed, together with setCharacteristicNotification on the phone
     * side, before notifications arrive in onCharacteristicChanged.
     */
    private static final UUID UUID_CHAR_NOTIFICATION_DESCRIPTOR =
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * ACTION_ and INTENT_ constants come in pairs: the first is a broadcast action and the second
     * is the extra key for its payload. Several values differ from their field names (this one,
     * ACTION_RSSI_VALUE and ACTION_BAD_PASS among them), so receivers should filter on the
     * constants and not on retyped text.
     */
    public static final String ACTION_PROGRESS_IN =
            "ACTION_PROGTESS_IN";
    public static final String INTENT_PROGRESS_IN =
            "INTENT_PROGRESS_IN";

    public static final String ACTION_ADD_SOUND_UPDATE =
            "ACTION_ADD_SOUND_UPDATE";
    public static final String INTENT_ADD_SOUND_UPDATE =
            "INTENT_ADD_SOUND_UPDATE";

    public static final String ACTION_BLADE_COLOR_IN_UPDATE =
            "ACTION_BLADE_COLOR_IN_UPDATE";
    public static final String INTENT_BLADE_COLOR_IN_UPDATE =
            "INTENT_BLADE_COLOR_IN_UPDATE";

    public static final String ACTION_FILES_IN =
            "ACTION_FILES_IN";

    /**
     * Broadcast by onReadRemoteRssi with the RSSI as a decimal string, and by checkRssi with "0"
     * when no link is up.
     */
    public static final String ACTION_RSSI_VALUE =
            "ACTION_RSSI_RESULT";
    public static final String INTENT_RSSI_VALUE =
            "BLE_RSSI_VALUE";

    /**
     * Broadcast from onServicesDiscovered with the extra set to "1" once the MLDP data
     * characteristic has been found and set up, meaning writes can now go out.
     */
    public static final String ACTION_START_CONNECT =
            "ACTION_START_CONNECT";
    public static final String INTENT_START_CONNECT =
            "INTENT_START_CONNECT";

    public static final String ACTION_BAD_PASS =
            "ACTION_BADD_PASS";
    public static final String INTENT_BADD_PASS =
            "INTENT_BADD_PASS";

    public static final String ACTION_CHANGE_NAME =
            "ACTION_CHANGE_NAME";
    public static final String INTENT_CHANGE_NAME =
            "INTENT_CHANGE_NAME";

    public static final String ACTION_USER_UPDATE =
            "ACTION_USER_UPDATE";

    public static final String ACTION_USER_DELETE_UPDATE =
            "ACTION_USER_DELETE_UPDATE";
    public static final String ACTION_USER_PROFILES_DONE_UPDATE =
            "ACTION_USER_PROFILES_DONE_UPDATE";
    public static final String INTENT_USER_PROFILES_DONE_UPDATE =
            "INTENT_USER_PROFILES_DONE_UPDATE";


    public static final String ACTION_USER_PROFILES_ALERT =
            "ACTION_USER_PROFILES_ALERT";
    public static final String INTENT_USER_PROFILES_ALERT =
            "INTENT_USER_PROFILES_ALERT";
    public static final String ACTION_USER_FOCUS =
            "ACTION_USER_FOCUS";

    public static final String ACTION_SD_UPDATE =
            "ACTION_SD_UPDATE";
    public static final String INTENT_SD_UPDATE =
            "INTENT_SD_UPDATE";

    public static final String ACTION_D3USER_UPDATE =
            "ACTION_D3USER_UPDATE";
    public static final String INTENT_D3USER_UPDATE =
            "INTENT_D3USER_UPDATE";

    public static final String ACTION_BLE_DISCONNECTED =
            "ACTION_BLE_DISCONNECTED";
    public static final String ACTION_BLE_CONNECTED =
            "ACTION_BLE_CONNECTED";
    /**
     * Carries one notification's value, decoded as a string from offset 0, under
     * INTENT_EXTRA_SERVICE_DATA. Joining messages that span several notifications is left to the
     * receiver.
     */
    public static final String ACTION_BLE_DATA_RECEIVED =
            "ACTION_BLE_DATA_RECEIVED";
    public static final String INTENT_EXTRA_SERVICE_DATA =
            "BLE_SERVICE_DATA";
    public static final String ACTION_EQ_UPDATE =
            "ACTION_EQ_UPDATE";
    public static final String INTENT_EQ_UPDATE =
            "INTENT_EQ_UPDATE";

    public static final String ACTION_BATTERY_IN =
            "ACTION_BATTERY_IN";
    public static final String INTENT_BATTERY_IN =
            "SABER_BATTERY_IN";

    public static final String ACTION_VOLUME_IN =
            "ACTION_VOLUME_IN";
    public static final String INTENT_VOLUME_IN =
            "SABER_VOLUME_IN";

    public static final String ACTION_COLOR_UPDATE =
            "ACTION_COLOR_UPDATE";
    public static final String INTENT_COLOR_UPDATE =
            "INTENT_COLOR_UPDATE";

    public static final String ACTION_BUTTON_UPDATE =
            "ACTION_BUTTON_UPDATE";
    public static final String INTENT_BUTTON_UPDATE =
            "INTENT_BUTTON_UPDATE";

    public static final String ACTION_MOTION_UPDATE =
            "ACTION_MOTION_UPDATE";
    public static final String INTENT_MOTION_UPDATE =
            "INTENT_MOTION_UPDATE";

    public static final String ACTION_DOWNLOAD =
            "ACTION_DOWNLOAD";
    public static final String INTENT_DOWNLOAD =
            "INTENT_DOWNLOAD";

    public static final String ACTION_DOWNLOAD2 =
            "ACTION_DOWNLOAD2";
    public static final String INTENT_DOWNLOAD2 =
            "INTENT_DOWNLOAD2";

    /**
     * Extras of ACTION_BLE_SCAN_RESULT. The name can be null when neither the advertisement nor
     * the device cache holds one.
     */
    public static final String INTENT_EXTRA_SERVICE_NAME =
            "BLE_SERVICE_DEVICE_NAME";
    public static final String  INTENT_EXTRA_SERVICE_ADDRESS =
            "BLE_SERVICE_DEVICE_ADDRESS";
    public static final String  ACTION_BLE_SCAN_RESULT =
            "ACTION_BLE_SCAN_RESULT";
    public static final String ACTION_BLE_REQ_ENABLE_BT =
            "ACTION_BLE_REQ_ENABLE_BT";
    /**
     * refreshDeviceCache dereferences this static reference first. When it is null, the
     * NullPointerException is caught there and the method returns false without calling refresh.
     */
    public static MldpBluetoothService bleService2;
    /**
     * Timers are static so that the static sendStringToSaber and the GATT callbacks can start and
     * cancel them. Each onCreate replaces all of them with new instances.
     */
    public static CountDownTimer cdt ;
    public static CountDownTimer reconnectTimer ;
    public static CountDownTimer refreshTimer;
    public static CountDownTimer reSendTimer;
    /**
     * Resend interval in milliseconds for reSendTimer. It is read only when onCreate builds that
     * timer, so changing it afterwards does not affect the existing timer.
     */
    public static int cdNumber = 2500;
    public static CountDownTimer scanTimer;
    public static CountDownTimer connectionTimer;
    /**
     * UUIDs passed to the legacy startLeScan, so that only devices advertising this service reach
     * bleScanCallback.
     */
    private UUID[] uuidScanList = {
            UUID_MLDP_PRIVATE_SERVICE,
    };

    public static Context whatContext;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Two scanner fields. bluetoothLeScanner is fetched in onCreate and again in scanStop, and
     * btScanner is fetched in scanStart. Both are re-read from the adapter at the point of use,
     * because the adapter returns null while the radio is off.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothLeScanner btScanner;
    /**
     * Filled once in onCreate with the service-UUID filter and passed to startScan on Lollipop and
     * later.
     */
    List<ScanFilter> filters = new ArrayList<>();
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * The discovered characteristics. onServicesDiscovered resets all three to null before
     * searching. writeMLDP refuses to write while both the MLDP and Rx ones are null, which
     * includes the time between connect and the end of discovery.
     */
    private BluetoothGattCharacteristic mldpDataCharacteristic;
    private BluetoothGattCharacteristic transparentTxDataCharacteristic;
    private BluetoothGattCharacteristic transparentRxDataCharacteristic;

    /**
     * Descriptor writes waiting their turn, because the GATT client handles one operation at a
     * time. The head is the write in flight: an entry is written directly only when adding it
     * makes the size 1, and onDescriptorWrite pops the head and writes the next.
     */
    private final Queue<BluetoothGattDescriptor> descriptorWriteQueue =
        new LinkedList<BluetoothGattDescriptor>();
    /**
     * Characteristic writes waiting their turn, kept in the same way: writeMLDP adds to the queue
     * and onCharacteristicWrite pops and issues the next. Both queues are cleared on each
     * successful connection, since a stale head would keep the size above 1 and stop any new write
     * from being issued.
     */
    private final Queue<BluetoothGattCharacteristic> characteristicWriteQueue =
        new LinkedList<BluetoothGattCharacteristic>();

    /**
     * Retries left for the current connection. connect sets it to 15. A successful state change,
     * discovery of the MLDP characteristic and disconnect set it to 0. The failure callback and
     * connectionTimer both decrement it after comparing, so with 1 left the check passes and
     * leaves 0, and the next check fails.
     */
    private int connectionAttemptCountdown = 0;
    /**
     * Semicolon-joined addresses already reported in the current scan; scanStart clears it. Every
     * address is 17 characters with no semicolon, so contains() only matches a whole earlier
     * entry.
     */
    private String bluetoothList = "";
    /**
     * weAreScanning makes scanStart return early while set. firstScan, set at the end of onCreate,
     * lets the first scanStart skip the stop-and-wait step.
     */
    private boolean weAreScanning = false;
    private boolean firstScan = false;
    /**
     * Flipped on each reconnectTimer tick while disconnected, so connect runs on every second
     * tick, about every 2 s.
     */
    public boolean btON = false;

    /**
     * Copies ACL link events into MainActivity.btStateConnected. Connected sets it to true and
     * disconnected sets it to false; the other listed actions change nothing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                MainActivity.btStateConnected = true;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            }  else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            }  else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                MainActivity.btStateConnected = false;
            }
        }
    };

    // Implements callback methods for GATT events that the app cares about.  For example, connection change and services discovered.
    public final BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {
        // Runs on a Bluetooth binder thread. On a successful status it clears the retry count and
        // either sets up the new link or reports the disconnect. On a failed status it first
        // spends retries with gatt.connect(). Once retries are gone and the state is disconnected,
        // it reconnects when an activity other than the main one is current, and otherwise stops
        // the reconnect timer.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                String intentAction;

                // status and newState are separate values, so a disconnect that completes normally
                // arrives with GATT_SUCCESS and takes the first branch. That branch only
                // broadcasts and clears the flag; it does not reconnect.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectionAttemptCountdown = 0;

                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        cdt.start();
                        intentAction = ACTION_BLE_CONNECTED;
                        sendBroadcast(new Intent(intentAction));

                        Log.i(TAG, "Connected to BLE device");

                        // Queues are cleared before anything can be written on the new link. A
                        // leftover head from the old link would keep every later write from being
                        // issued.
                        descriptorWriteQueue.clear();
                        characteristicWriteQueue.clear();
                        // The discovery result arrives in onServicesDiscovered. Until it has set
                        // the characteristics, writeMLDP drops every write.
                        bluetoothGatt.discoverServices();  // start to discover GATT Services
                        MainActivity.btStateConnected = true;
                        // The first RSSI result arrives in onReadRemoteRssi. refreshTimer then
                        // fires checkRssi about 3 s later, and checkRssi keeps the poll going
                        // while connected.
                        bluetoothGatt.readRemoteRssi();
                        refreshTimer.start();
                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Connected to BLE device \r\n";
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        intentAction = ACTION_BLE_DISCONNECTED;
                        sendBroadcast(new Intent(intentAction));
                        MainActivity.btStateConnected = false;

                        Log.i(TAG, "Disconnected from BLE device");



                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Disconnected from BLE device \r\n";
                    }
                } else {
                    // Post-decrement: the comparison uses the old value. With 15 left after
                    // connect, up to 15 gatt.connect() retries are made here, and connectionTimer
                    // draws on the same counter.
                    if (connectionAttemptCountdown-- > 0) {
                        gatt.connect();
                        Log.d(TAG, "Connection attempt failed, trying again");
                    } else {
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            intentAction = ACTION_BLE_DISCONNECTED;
                            sendBroadcast(new Intent(intentAction));
                            MainActivity.btStateConnected = false;
                            if (MainActivity.currentActivity != MainActivity.theMainActivity) {
                                MainActivity.reconnectNow = true;
                                // Takes element whatSaber*2+1 of foundSabersArray as the address.
                                // For whatSaber 0 that is index 1; for 2 it is index 5.
                                MainActivity.bleService.connect(MainActivity.foundSabersArray.get(MainActivity.whatSaber * 2 + 1));
                                Log.i(TAG, "Reconnecting Now");
                                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Reconnecting to BLE device\n\r";
                                // reconnectTimer keeps calling connect with lastSaberMac about
                                // every 2 s for up to 180 s, and stops once btStateConnected
                                // becomes true.
                                reconnectTimer.start();
                            } else {
                                reconnectTimer.cancel();
                                Log.i(TAG, "Unexpectedly disconnected from BLE device");
                                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Unexpectedly disconnected from BLE device\n\r";
                            }
                        }
                    }
                }
            } catch (Exception e){
                // getStackTrace()[0] names the innermost frame where the exception was thrown,
                // which can be a framework method and not this callback.
                Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() +"Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            }
        }

        // Looks for the first service whose UUID equals UUID_MLDP_PRIVATE_SERVICE and examines
        // only its characteristics. For each one found, it enables notifications through the
        // descriptor queue and chooses the write type. Finding the MLDP data characteristic ends
        // the connection retries and broadcasts ACTION_START_CONNECT.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                // Cleared first so that a rediscovery with no match leaves writeMLDP unable to
                // write, instead of writing to characteristics of an earlier link.
                mldpDataCharacteristic = transparentTxDataCharacteristic = transparentRxDataCharacteristic = null;

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> gattServices = gatt.getServices();

                    if (gattServices == null) {
                        Log.d(TAG, "No BLE services found");
                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "No BLE services found\r\n";
                        return;
                    }

                    for (BluetoothGattService gattService : gattServices) {
                        UUID serviceUUID = gattService.getUuid();

                        if (serviceUUID.equals(UUID_MLDP_PRIVATE_SERVICE)) {
                            List<BluetoothGattCharacteristic> gattCharacteristics =
                                    gattService.getCharacteristics();

                            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                                UUID characteristicUUID = gattCharacteristic.getUuid();

                                if (characteristicUUID.equals(UUID_TRANSPARENT_TX_PRIVATE_CHAR)) {
                                    transparentTxDataCharacteristic = gattCharacteristic;

                                    int properties = gattCharacteristic.getProperties();

                                    // The notify property only says the characteristic can notify.
                                    // Enabling needs both the local setCharacteristicNotification
                                    // call and the descriptor write below.
                                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);

                                        BluetoothGattDescriptor descriptor =
                                                gattCharacteristic.getDescriptor(
                                                        UUID_CHAR_NOTIFICATION_DESCRIPTOR);
                                        // When the peripheral has no configuration descriptor,
                                        // getDescriptor returns null. The exception that follows
                                        // is caught at the end of this method, and the rest of
                                        // discovery for this callback is abandoned.
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                                        descriptorWriteQueue.add(descriptor);
                                        // Written now only when it is the sole queued descriptor;
                                        // otherwise onDescriptorWrite reaches it after the earlier
                                        // writes complete.
                                        if (descriptorWriteQueue.size() == 1)
                                            bluetoothGatt.writeDescriptor(descriptor);
                                    }

                                    // Write-without-response lets writes complete without an
                                    // acknowledgement from the peripheral.
                                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                                        gattCharacteristic.setWriteType(
                                                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    }
                                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found Transparent service Tx characteristics\r\n";

                                    Log.d(TAG, "Found Transparent service Tx characteristics");
                                }
                                if (characteristicUUID.equals(UUID_TRANSPARENT_RX_PRIVATE_CHAR)) {
                                    transparentRxDataCharacteristic = gattCharacteristic;

                                    int properties = gattCharacteristic.getProperties();

                                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                                        gattCharacteristic.setWriteType(
                                                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    }
                                    Log.d(TAG, "Found Transparent service Rx characteristics");
                                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found Transparent service Rx characteristics\r\n";
                                }

                                if (characteristicUUID.equals(UUID_MLDP_DATA_PRIVATE_CHAR)) {
                                    mldpDataCharacteristic = gattCharacteristic;

                                    int properties = gattCharacteristic.getProperties();

                                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "MLDP has notify characteristics\r\n";
                                        bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);

                                        BluetoothGattDescriptor descriptor =
                                                gattCharacteristic.getDescriptor(
                                                        UUID_CHAR_NOTIFICATION_DESCRIPTOR);
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        bluetoothGatt.writeDescriptor(descriptor);

                                        descriptorWriteQueue.add(descriptor);
                                        if (descriptorWriteQueue.size() == 1)
                                            bluetoothGatt.writeDescriptor(descriptor);
                                    }

                                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                                        gattCharacteristic.setWriteType(
                                                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "WRITE_TYPE_NO_RESPONSE\r\n";
                                    }

                                    Log.d(TAG, "Found MLDP service and characteristics");
                                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found MLDP service and characteristics\r\n";
                                    // Zeroing the count means the next connectionTimer check
                                    // fails, so that timer no longer closes and reopens this link.
                                    // The MainActivity flags reset the app's send and receive
                                    // state before the broadcast.
                                    connectionAttemptCountdown = 0;
                                    MainActivity.tryingToConnectNow = true;
                                    MainActivity.gotDataBack = false;
                                    String intentAction = ACTION_START_CONNECT;
                                    Intent i = new Intent(intentAction);
                                    i.putExtra(INTENT_START_CONNECT, "1");
                                    sendBroadcast(i);
                                }
                            }
                            // Stops after the first matching service, so any later service with
                            // the same UUID is ignored.
                            break;
                        }
                    }

                    // Failure is logged only when there is no MLDP characteristic and not both
                    // Transparent ones; a Tx characteristic alone counts as not found. Nothing
                    // else happens here; the link stays up.
                    if (mldpDataCharacteristic == null  && !(transparentTxDataCharacteristic != null && transparentRxDataCharacteristic != null)){
                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Did not find MLDP or Transparent service\r\n";
                        Log.d(TAG, "Did not find MLDP or Transparent service");

                    }

                } else {
                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Failed service discovery with status: " + status;
                    Log.w(TAG, "Failed service discovery with status: " + status);
                }
            } catch (Exception e) {
                Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            }
        }

        // Notifications from either data characteristic are decoded from offset 0 and broadcast at
        // once, one broadcast per notification. Any other characteristic that notifies only adds
        // the "Got data" log line.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Got data\r\n";
            try {
                if (UUID_MLDP_DATA_PRIVATE_CHAR.equals(characteristic.getUuid()) || UUID_TRANSPARENT_TX_PRIVATE_CHAR.equals(characteristic.getUuid())) {
                    final String response = characteristic.getStringValue(0);

                    String intentAction = ACTION_BLE_DATA_RECEIVED;
                    Intent i = new Intent(intentAction);
                    i.putExtra(INTENT_EXTRA_SERVICE_DATA, response);
                    sendBroadcast(i);
                }
            } catch (Exception e){
                Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            }
        }

        // Pops the head whatever the status, so a failed write is dropped and not retried, and the
        // next queued write still goes out.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (status != BluetoothGatt.GATT_SUCCESS) Log.w(TAG, "Error writing GATT characteristic with status: " + status);

                // remove() throws NoSuchElementException on an empty queue, for instance when a
                // write completes after a reconnect cleared the queue. The catch below logs it.
                characteristicWriteQueue.remove();  //pop the item that we just finishing writing
                //if there is more to write, do it!
                if (characteristicWriteQueue.size() > 0) bluetoothGatt.writeCharacteristic(characteristicWriteQueue.element());
            } catch (Exception e){
                Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            }
        }

        // Same pop-and-continue scheme as characteristic writes. A failed descriptor write is
        // logged and skipped, which leaves notifications off for that characteristic.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status != BluetoothGatt.GATT_SUCCESS) Log.w(TAG, "Error writing GATT descriptor with status: " + status);

                descriptorWriteQueue.remove();  //pop the item that we just finishing writing
                //if there is more to write, do it!
                if (descriptorWriteQueue.size() > 0) bluetoothGatt.writeDescriptor(descriptorWriteQueue.element());

            } catch (Exception e){
                Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Decodes the read value as a string from offset 0 and only logs it, prefixed with the
            // current debug log; nothing is broadcast.
            final String response = characteristic.getStringValue(0);

            Log.d(TAG, "" + MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + response + "\r\n" );
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "onDescriptor read!\r\n";
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "on reliable write complete!\r\n";
        }

        // Stores the value in MainActivity.rssi and broadcasts it as a decimal string. status is
        // not checked, so the rssi argument is passed on even for a failed read.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            String intentAction;
            MainActivity.rssi = rssi;
            intentAction = ACTION_RSSI_VALUE;
            Intent i = new Intent(intentAction);
            i.putExtra(INTENT_RSSI_VALUE, String.valueOf(rssi));
            sendBroadcast(i);
        }

    };

    /**
     * Scan callback for Lollipop and later, registered by scanStart with the service-UUID filter.
     * Each address is broadcast once per scan, tracked through bluetoothList.
     */
    public ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String intentAction;

            String deviceAddress = result.getDevice().getAddress();
            String name = result.getScanRecord().getDeviceName();


            // The address is added to bluetoothList after the broadcast, so repeated
            // advertisements from one device in the same scan produce a single broadcast.
            if (!bluetoothList.contains(deviceAddress)) {
                intentAction = ACTION_BLE_SCAN_RESULT;
                Intent i = new Intent(intentAction);
                i.putExtra(INTENT_EXTRA_SERVICE_ADDRESS, result.getDevice().getAddress());
                name = result.getScanRecord().getDeviceName();
                i.putExtra(INTENT_EXTRA_SERVICE_NAME, result.getScanRecord().getDeviceName());
                // Falls back to the name cached for the device when the advertisement carries
                // none; the extra can still end up null.
                if (null == name) {
                    name = result.getDevice().getName();
                    i.putExtra(INTENT_EXTRA_SERVICE_NAME, result.getDevice().getName());
                }
                sendBroadcast(i);
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found something mLE " + result.getDevice().getName();
                bluetoothList += ";" + result.getDevice().getAddress();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
    // Device scan callback.
    private final BluetoothAdapter.LeScanCallback bleScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                // Legacy scan callback, which scanStart registers only below Lollipop. Below API
                // 21 it parses the raw advertising record itself and broadcasts only on an exact
                // service match. From API 21 on, it broadcasts every device passed to it. Unlike
                // mLeScanCallback, it does not deduplicate, so one device can be broadcast once
                // per advertisement.
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    try {
                        String intentAction;


                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found something version less than 21\r\n";
                            // The record is a run of length-type-value entries. scanRecord[i]
                            // counts the type byte plus the data, so i += scanRecord[i] + 1 jumps
                            // to the next entry. For example, an entry with length 17 at index 3
                            // has its type at 4, data at 5..20, and the next entry at 21. A zero
                            // length byte in padding steps by 1.
                            for (int i = 0; i < (scanRecord.length - 1); i += scanRecord[i] + 1) {
                                // AD types 6 and 7 are the incomplete and complete lists of
                                // 128-bit service UUIDs. Any other type is skipped, and a record
                                // with neither type yields no broadcast.
                                if (scanRecord[i + 1] == 6 || scanRecord[i + 1] == 7) {
                                    // only a full 128-bit service UUID entry is checked against MLDP
                                    if (scanRecord[i] != 17) return;
                                    // Skips the length and type bytes, so i points at the first of
                                    // the 16 UUID bytes.
                                    i += 2;
                                    // The 16 bytes run from i to i+15, so i+15 must be a valid
                                    // index. With a 31-byte record and i = 5, 20 < 31 passes.
                                    if (i + 15 >= scanRecord.length) return;
                                    // i advances with each compared byte, so after the loop it
                                    // points past the UUID. A mismatch returns from onLeScan and
                                    // later entries are not examined.
                                    for (byte rb : SCAN_RECORD_MLDP_PRIVATE_SERVICE)
                                        if (rb != scanRecord[i++]) return;  // received UUID does not match MLDP UUID
                                    intentAction = ACTION_BLE_SCAN_RESULT;
                                    Intent i2 = new Intent(intentAction);
                                    i2.putExtra(INTENT_EXTRA_SERVICE_ADDRESS, device.getAddress());
                                    i2.putExtra(INTENT_EXTRA_SERVICE_NAME, device.getName());
                                    sendBroadcast(i2);

                                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found MLDP\r\n";

                                    // Ends the entry walk after the first match, so one
                                    // advertisement produces at most one broadcast.
                                    break;
                                }
                            }
                        } else {
                            intentAction = ACTION_BLE_SCAN_RESULT;
                            Intent i3 = new Intent(intentAction);
                            i3.putExtra(INTENT_EXTRA_SERVICE_ADDRESS, device.getAddress());
                            i3.putExtra(INTENT_EXTRA_SERVICE_NAME, device.getName());
                            sendBroadcast(i3);

                            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Found something version greater than 21\r\n";

                        }
                    } catch (Exception e){
                        Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
                    }
                }
            };


    /**
     * Binder for callers in the same process; getService returns this service instance directly.
     * getService is package-private, so only classes in this package can call it.
     */
    public class LocalBinder extends Binder {
       MldpBluetoothService getService() {
            return MldpBluetoothService.this;
        }
    }

    /**
     * Each bind receives a new LocalBinder, but every one of them returns the same service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }


    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * Prepares the scan filter and all timers before any Bluetooth call can fire them, then looks
     * up the manager, adapter and scanner. reconnectTimer, cdt and reSendTimer are started and
     * then cancelled at once, which leaves each created but stopped until a callback or send
     * starts it.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (null == mReceiver){
            this.registerReceiver(mReceiver, filter);
        }

        // Same UUID text as UUID_MLDP_PRIVATE_SERVICE. With this filter, startScan delivers only
        // devices advertising that service.
        ScanFilter filterNewer = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("00035b03-58e6-07dd-021a-08123a000300")).build();
        filters.add(filterNewer);


        // Runs for 180 s and ticks every second. While disconnected, btON alternates and
        // connect(lastSaberMac) runs on every second tick, about 90 attempts at most. The timer
        // cancels itself on the first tick that finds btStateConnected true, and onFinish does
        // nothing, so after 180 s reconnection stops. Each connect also resets the retry count to
        // 15 and starts a new connectionTimer.
        reconnectTimer = new CountDownTimer (180000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (!MainActivity.btStateConnected){
                    if (!btON) {
                        btON = true;
                    }
                    else {
                        btON = false;
                        MainActivity.bleService.connect(MainActivity.lastSaberMac);
                        Log.i(TAG, "Reconnecting Now");
                        MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Reconnecting to BLE device\n\r";
                    }
                    MainActivity.reconnectNow = true;
                }
                else
                {
                    reconnectTimer.cancel();
                }
            }
            public void onFinish() {
            }
        };
        reconnectTimer.start();

        reconnectTimer.cancel();

        // 50 ms one-shot timer, started on each successful connection. After it ends, the toast is
        // shown over MainActivity.currentActivity unless the alert11 dialog is showing.
        cdt = new CountDownTimer(50, 10) {


            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                if (!MainActivity.alert11.isShowing()) {
                    Toast.makeText(MainActivity.currentActivity,
                            "Connection was lost. Reconnecting now. Please wait until signal strength is back",
                            Toast.LENGTH_SHORT).show();
                }



            }
        };
        cdt.start();

        cdt.cancel();

        // A 3001 ms timer with a 3000 ms interval, used as a roughly 3 s one-shot. checkRssi
        // restarts it while connected, which forms the poll loop. Started here before any link
        // exists, its first run finds no connection, cancels itself and broadcasts "0".
        refreshTimer = new CountDownTimer (3001, 3000) {

            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                checkRssi();
            }
        };
        refreshTimer.start();


        // Fires about cdNumber ms after sendStringToSaber arms it with thisWait. While
        // MainActivity.checkForEnd is true nothing happens. Otherwise, when no new ack has
        // arrived, it resends oldCommand and counts the attempt. Trace: counts 0→1 and 1→2 only
        // resend; 2→3 resends, resets to 0 and disconnects. That makes three resends after the
        // first send. An ack that did arrive just resets the count.
        reSendTimer = new CountDownTimer (cdNumber + 1, cdNumber) {


            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                if (MainActivity.checkForEnd){} else {
                    reSendTimer.cancel();
                    if (!MainActivity.gotNewAck) {
                        // With thisWait true, this call clears gotNewAck and restarts this timer,
                        // so each resend gets its own wait of about cdNumber ms.
                        sendStringToSaber(MainActivity.oldCommand, true);
                        MainActivity.resendCount++;

                        if (MainActivity.resendCount > 2) {
                            MainActivity.resendCount = 0;
                            // reconnectNow is cleared before the disconnect, and disconnect zeroes
                            // the retry count, so this deliberate drop does not start either retry
                            // path.
                            MainActivity.reconnectNow = false;
                            MainActivity.bleService.disconnect();
                            if (MainActivity.currentActivity.equals(this)){

                            }
                            // Cancels the wait that the resend above just started, so no further
                            // resend follows the disconnect.
                            reSendTimer.cancel();
                        }
                    } else {
                        MainActivity.resendCount = 0;
                    }
                }


            }
        };
        reSendTimer.start();

        reSendTimer.cancel();

        // Lets the first scanStart go straight to starting a scan.
        firstScan = true;

        // A 100 ms timer that ticks every millisecond. weAreScanning is true from each start until
        // onFinish clears it, so it blocks scanStart re-entry for that window.
        scanTimer = new CountDownTimer(100, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                weAreScanning = true;
            }

            @Override
            public void onFinish() {
                weAreScanning = false;
            }
        };
        scanTimer.start();


        try {
            // getSystemService returns null on devices without Bluetooth. The service then keeps
            // running with a null adapter, and connect, writeMLDP and isBluetoothRadioEnabled
            // check for that.
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null){
                Log.e(TAG, "Unable to initialize the BluetoothManager");
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "No BlueTooth Manager\r\n";
            }else {
                bluetoothAdapter = bluetoothManager.getAdapter();
                // getBluetoothLeScanner returns null while the radio is off. scanStart and
                // scanStop fetch it again, so this value does not need to stay valid.
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Got BlueTooth Manager\r\n";


                if (bluetoothAdapter == null) {
                    Log.e(TAG, "Unable to obtain a BluetoothAdapter");
                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "No BlueTooth Adapter\r\n";
                }
                else
                {
                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Got BlueTooth Adapter\r\n";
                }
            }
        }catch (Exception e){
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Closing releases the GATT client. The null assignment makes writeMLDP and disconnect
            // treat the service as unconnected from then on.
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }catch (Exception e){
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
        }

        super.onDestroy();
    }

    // Polls the signal strength while connected, otherwise reports 0
    private void checkRssi() {

        // readRemoteRssi returns at once and the value arrives in onReadRemoteRssi. Restarting
        // refreshTimer schedules the next poll about 3 s later. When not connected, the loop ends
        // until a new connection or sendStringToSaber starts the timer again.
        if (MainActivity.btStateConnected){
            bluetoothGatt.readRemoteRssi();
            refreshTimer.start();
        }
        else
        {
            refreshTimer.cancel();
            String intentAction;

                intentAction = ACTION_RSSI_VALUE;
                Intent i = new Intent(intentAction);
                i.putExtra(INTENT_RSSI_VALUE, String.valueOf("0"));
                sendBroadcast(i);

        }
    }


    //middle man for sending any characters over BT LE
    public static void sendStringToSaber (String theString, boolean thisWait){
        // Keeps the full command, because theString may be replaced below by its tail, and
        // oldCommand must hold the whole text for a resend.
        String wholeCommand = theString;
        if (MainActivity.btStateConnected) {
            MainActivity.gotDataBack = false;
            // Pause after the checksum line: 90 ms for D2 devices, 10 ms otherwise.
            if (MainActivity.isD2) MainActivity.characterWaitTime = 90;
            else MainActivity.characterWaitTime = 10;
            if ((theString.contains("~")) && (!MainActivity.isD2)) {
                SystemClock.sleep(5);
            }
            // Cancel then start restarts the 3 s countdown, so the next RSSI poll comes about 3 s
            // after this send. The sleeps in this method block the calling thread, up to more than
            // 200 ms in total.
            refreshTimer.cancel();
            // When sendDummy is set, "*\n" goes out first, followed by a 100 ms pause. The flag is
            // then cleared, so this happens only once per setting.
            if (MainActivity.sendDummy) {
                MainActivity.bleService.writeMLDP("*" + "\n");
                SystemClock.sleep(100);
                MainActivity.sendDummy = false;
            }

            refreshTimer.start();
            MainActivity.lastSendToSaber = theString;

            MainActivity.cantSend = false;

            // Commands without '~' are preceded by a checksum line: '<', the sum of the UTF-16
            // char values in at least four digits, and '\n'. For "AB" the sum is 65+66 = 131,
            // giving "<0131\n". %04d only pads, so a sum above 9999 prints all its digits. The sum
            // covers the original text before any split and does not include the newline added
            // below.
            if (!theString.contains("~")) {
                int checkSum = 0;
                for (int i = 0; i < theString.length(); i++) {
                    checkSum += theString.charAt(i);
                }

                String toBeShipped;

                toBeShipped = String.format("<%04d\n", checkSum);
                MainActivity.bleService.writeMLDP(toBeShipped);
                if (MainActivity.logOn)
                    MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + " OUT:: " + toBeShipped;
                SystemClock.sleep(MainActivity.characterWaitTime);
            }
            // Commands longer than 19 characters go out as the first 8 characters with no newline,
            // a 100 ms pause, and then the rest through the normal path. For 25 characters that is
            // 8 then 17 plus the newline. Only one split is made, so a tail longer than 19 is sent
            // whole.
            if (theString.length() > 19) {
                String rest = "";

                String firstPart = "";
                for (int i = 0; i < 8; i++) {
                    firstPart += theString.charAt(i);
                }
                MainActivity.bleService.writeMLDP(firstPart);
                SystemClock.sleep(100);

                for (int i = 8; i < theString.length(); i++) {
                    rest += theString.charAt(i);
                }
                theString = rest;

            }

            String toBeSent;
            // A newline is added only if none appears anywhere in the text, not just at the end.
            if (!theString.contains("\n")) {
                toBeSent = theString + "\n";
            } else {
                toBeSent = theString;
            }
            // writeMLDP only queues when an earlier write is still in flight, so the checksum
            // line, the split parts and this part go out in call order.
            MainActivity.bleService.writeMLDP(toBeSent);
            if (MainActivity.logOn) {
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + " OUT:: " + toBeSent;
            }
            Log.d(TAG, "Data Out : " + toBeSent);

        }
        else {
            // Nothing is written while disconnected, yet the flags below are still reset. With
            // thisWait, reSendTimer is still armed, so the command is retried once its wait ends.
            MainActivity.cantSend = true;
        }
        MainActivity.gotAckBack = false;
        MainActivity.ackTimerDone = false;
        MainActivity.gotDataBack = false;
        // Arms the ack wait: gotNewAck is cleared, reSendTimer is restarted, and the command is
        // saved for reSendTimer's onFinish to resend.
        if (thisWait) {
            MainActivity.gotNewAck = false;
            if (MldpBluetoothService.reSendTimer != null) MldpBluetoothService.reSendTimer.start();
            MainActivity.oldCommand  = wholeCommand;
        }
        // For D2 devices the resend timer is always cancelled right after being armed, so those
        // commands are never resent automatically.
        if (MainActivity.isD2) MldpBluetoothService.reSendTimer.cancel();
    }


    /**
     * Returns false when there is no adapter, when the radio is off, and when the query throws.
     */
    public boolean isBluetoothRadioEnabled() {
        try {
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        }catch (Exception e){
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();

        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // scan

    public void scanStart() {
        // Cleared first so devices found in an earlier scan are broadcast again in this one.
        bluetoothList = "";

        // From the second call on: returns without scanning while weAreScanning is set. Otherwise
        // it sets the flag, restarts scanTimer, blocks 500 ms and stops any running scan before
        // starting a new one.
        if (!firstScan){
            if (weAreScanning){
                return;
            } else {
                weAreScanning = true;
                scanTimer.start();
                SystemClock.sleep(500);
                scanStop();
            }

        }
        firstScan = false;
        try {

            // Lollipop and later use BluetoothLeScanner with the service filter, balanced mode and
            // mLeScanCallback. Older versions use startLeScan with uuidScanList and
            // bleScanCallback.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build();
                // Fetched at each start because the scanner is null while the radio is off. In
                // that case startScan throws, and the catch below logs it.
                btScanner = bluetoothAdapter.getBluetoothLeScanner();
                btScanner.startScan(filters, scanSettings, mLeScanCallback);
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Starting Scan\r\n";
            } else {

                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "starting scan\r\n";
                bluetoothAdapter.startLeScan(uuidScanList, bleScanCallback);
            }
        }catch (Exception e){
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
        }


    }


    public void scanStop() {
        try{
            // Stops both scan APIs without tracking which one was started; exceptions from either
            // call are logged and swallowed.
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            bluetoothLeScanner.stopScan(mLeScanCallback);

            bluetoothAdapter.stopLeScan(bleScanCallback);
        }catch (Exception e){
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() +"Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
        }

    }

    /**
     * Returns true once a connection attempt has started, not when the link is up;
     * ACTION_BLE_CONNECTED reports that later. Any earlier GATT client is closed first, so
     * callbacks from the old one stop. The retry count is set to 15, which both retry paths share.
     */
    public boolean connect(final String address) {
        try {
            if (bluetoothAdapter == null || address == null) {
                Log.w(TAG, "BluetoothAdapter not initialized or unspecified address");
                return false;
            }

            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null) {
                Log.w(TAG, "Unable to connect because device was not found");
                return false;
            }

            if (bluetoothGatt != null) bluetoothGatt.close();

            connectionAttemptCountdown = 15;
            // autoConnect false makes this a direct connection attempt. Its outcome is delivered
            // to bleGattCallback.
            bluetoothGatt = bluetoothDevice.connectGatt(this, false, bleGattCallback);
            bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            refreshDeviceCache(bluetoothGatt);

            Log.d(TAG, "Attempting to create a new Bluetooth connection to " + address);
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() +"Attempting to create a new Bluetooth connection to " + address + "\r\n";

            // retry the connection while attempts remain
            connectionTimer = new CountDownTimer(3000, 500) {
                // Ticks are not used; only the end of each 3 s period matters.
                public void onTick(long millisUntilFinished) {

                }
                // Every 3 s while retries remain, it closes the GATT client, opens a new one and
                // restarts itself, about 45 s for 15 retries. A successful connection zeroes the
                // count, so the next check fails, leaves -1 and ends the loop. Each connect call
                // replaces the static connectionTimer reference, but an earlier timer keeps
                // running and uses the same counter.
                public void onFinish() {
                    if (connectionAttemptCountdown-- > 0) {
                        bluetoothGatt.close();
                        bluetoothGatt = bluetoothDevice.connectGatt(
                                MldpBluetoothService.this, false, bleGattCallback);
                        refreshDeviceCache(bluetoothGatt);
                        MainActivity.debugListString = MainActivity.debugListString  + MainActivity.getCurrentTimeStamp() +"Connection attempt failed, trying again" + address + "\r\n";
                        Log.d(TAG, "Connection attempt failed, trying again");
                        connectionTimer.start();
                    }
                }
            };
            connectionTimer.start();


            return true;
        }catch (Exception e){
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString  + MainActivity.getCurrentTimeStamp() +"Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            return false;
        }
    }

    /**
     * Zeroes the retry count so neither retry path reconnects, then asks the stack to drop the
     * link. The result arrives in onConnectionStateChange. The GATT client is not closed here; the
     * next connect closes it.
     */
    public void disconnect() {
        try {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() +"BluetoothAdapter not initialized\r\n";
                return;
            } else {
                connectionAttemptCountdown = 0;
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() +"BlueTooth is now disconnecting!  ";
            }
        } catch (Exception e) {
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
            return;
        }
        try {
            bluetoothGatt.disconnect();
        } catch (Exception e) {
        }
    }

    public void writeMLDP(final String characters) {
        try {
            // Uses the MLDP data characteristic when it was found, otherwise the Transparent Rx
            // one. Writes are dropped when neither exists, including before discovery ends.
            BluetoothGattCharacteristic characteristic = (mldpDataCharacteristic != null)
                    ? mldpDataCharacteristic : transparentRxDataCharacteristic;
            if (bluetoothAdapter == null || bluetoothGatt == null || characteristic == null) {
                Log.w(TAG, "Write attempted with Bluetooth uninitialized or not connected");
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Write attempted with Bluetooth uninitialized or not connected\r\n";
                return;
            }
            // The value is stored on the shared characteristic object when it is queued; the write
            // itself is issued now only when it is the sole queued item.
            characteristic.setValue(characters);

            characteristicWriteQueue.add(characteristic);
            if (characteristicWriteQueue.size() == 1) {
                if (!bluetoothGatt.writeCharacteristic(characteristic))
                    Log.d(TAG, "Failed to write characteristic");
            }
        } catch (Exception e) {
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
        }
    }

    /**
     * Same path as the String overload, for raw bytes.
     */
    public void writeMLDP(final byte[] bytes) {
        try {

            BluetoothGattCharacteristic characteristic = (mldpDataCharacteristic != null)
                    ? mldpDataCharacteristic : transparentRxDataCharacteristic;
            if (bluetoothAdapter == null || bluetoothGatt == null || characteristic == null) {
                Log.w(TAG, "Write attempted with Bluetooth uninitialized or not connected");
                MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Write attempted with Bluetooth uninitialized or not connected\r\n";
                return;
            }

            characteristic.setValue(bytes);
            characteristicWriteQueue.add(characteristic);
            if (characteristicWriteQueue.size() == 1) {
                if (!bluetoothGatt.writeCharacteristic(characteristic))
                    Log.d(TAG, "Failed to write characteristic");
            }

        } catch (Exception e) {
            Log.e(TAG, "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage());
            MainActivity.debugListString = MainActivity.debugListString + MainActivity.getCurrentTimeStamp() + "Oops, exception caught in " + e.getStackTrace()[0].getMethodName() + ": " + e.getMessage();
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection to clear the cached service table,
     * so the next discovery reads the services from the device. It returns the value refresh
     * reports, and false when lookup or invocation throws.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            bleService2.bluetoothDevice.connectGatt(this, false, bleGattCallback);
            Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt, new Object[0])).booleanValue();
            }
        } catch (Exception localException) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }



    }
