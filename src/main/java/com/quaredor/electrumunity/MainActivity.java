/*
 * Finds sabers over Bluetooth LE through the bound MldpBluetoothService, lists them, connects to
 * the one the user taps, and then turns the saber's text replies into app state. Scan results and
 * data chunks arrive as broadcasts in bleServiceReceiver. Data is cut into '\r'-ended lines and
 * each line goes to checkIncomming, which checks a checksum, acknowledges it and updates public
 * static fields, SharedPreferences and further broadcasts. A connection runs in this order: scan,
 * tap, radio off and on, a 5 s wait, connect, ACTION_START_CONNECT, getSaberSounds sending
 * "XS,"+password, and finally an "HRev:" reply that opens saberView. Most state is static,
 * including the shared dialog alert11, so other activities and the service can read it or replace
 * it.
 */
package com.quaredor.electrumunity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The many public static fields can be read or changed by any class in the app. Several of them
 * are also written by this activity's timers and by checkIncomming, so the current value depends
 * on which reply from the saber came last.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * UUID_MLDP_PRIVATE_SERVICE is also the single entry of uuidScanList; the other UUIDs are kept
     * as fixed constants next to it.
     */
    private static final UUID UUID_MLDP_PRIVATE_SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    private static final UUID UUID_MLDP_DATA_PRIVATE_CHAR = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    private static final UUID UUID_MLDP_CONTROL_PRIVATE_CHAR = UUID.fromString("00035b03-58e6-07dd-021a-08123a0003ff");

    private static final UUID UUID_TANSPARENT_PRIVATE_SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID UUID_TRANSPARENT_TX_PRIVATE_CHAR = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    private static final UUID UUID_TRANSPARENT_RX_PRIVATE_CHAR = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");

    private static final UUID UUID_CHAR_NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long CONNECT_TIME = 5000;
    public static final String INTENT_EXTRA_SCAN_ADDRESS = "BLE_SCAN_DEVICE_ADDRESS";
    public static final String INTENT_EXTRA_SCAN_AUTO_CONNECT = "BLE_SCAN_AUTO_CONNECT";
    public static final String INTENT_EXTRA_SCAN_NAME = "BLE_SCAN_DEVICE_NAME";

    public static ExtraClasses.userProfilesRowsAdapter.userProfilesHolder oldHolder = null;
    public static boolean eraseAllUserProfiles = false;
    public static boolean tempBool = false;
    public static Activity currentActivity;
    public static Activity theMainActivity;
    public static int inNumber = 0;
    public static int whatRow = 1000;
    public static int whatRow2 = 1000;
    public static boolean touchReset = false;
    public static boolean userProfileOpened = false;
    /**
     * Set to true by onResume just before it reconnects to lastSaberMac. The ACTION_START_CONNECT
     * handler reads it to skip resending the password, then sets it back to false.
     */
    public static boolean reconnectNow = false;
    /**
     * An empty string means no saber is remembered, so onResume starts a fresh scan instead of
     * reconnecting. The search button and the scan timer clear it, and the connect timer fills it
     * from foundSabersArray.
     */
    public static String lastSaberMac = "";
    public static String lastSaberName = "";
    public static boolean tryingToConnectNow = false;
    public static boolean gotDataBack = false;
    public static boolean sendDummy = false;
    public static int myCount = 0;
    /**
     * Set to true only by a list tap while the debug switch is checked. When true, checkIncomming
     * adds a second "IN::" entry to debugListString for every line.
     */
    public static Boolean logOn = false;
    public static int howManyFilesAlready = 0;

    public static int motionStart = 0;
    public static int motionEnd = 0;
    public static int motionStabDegrees = 0;
    public static int motionSwingSwitchSpeed = 0;
    public static int motionHardClash = 0;
    public static int motionSoftClash = 0;
    public static int rlSwingDetect = 0;
    public static boolean clashOnSpin = true;
    public static boolean autoLockup = true;
    public static boolean localizedLockup = true;

    public static int rssi = 0;
    public static float volume = 0;
    public static int batteryStrength = 0;

    public static int m1Update = 0;
    public static int m2Update = 0;
    public static int siUpdate = 0;
    public static int fsUpdate = 0;
    public static int smUpdate = 0;
    public static int alUpdate = 0;
    public static int csUpdate = 0;
    public static int c1Update = 0;
    public static int c2Update = 0;

    /**
     * A flat list of pairs: index 2k holds the saber name and 2k+1 its address, in the same order
     * as the rows in mainCellRowItems. For example, a tap on row 1 reads the name at index 2 and
     * the address at index 3.
     */
    public static ArrayList<String> foundSabersArray = new ArrayList<>();
    public static ArrayList<String> makeNewFont = new ArrayList<>();
    public static String allDataIn = "";
    public static boolean badPassDone = false;
    public static boolean foundString = false;
    public static boolean loadFonts = false;
    public static boolean gotAckBack = false;
    public static int numOfFontsHere = 0;
    public static String incommingFontName = "";
    /**
     * Incremented by onStart and decremented by onStop, but never below zero. When it falls to
     * zero, onStop clears rssi and disconnects.
     */
    public static int sessionDepth = 0;

    public static boolean btStateConnected = false;
    public static boolean cantSend = false;
    public static boolean ackTimerDone = false;
    public static boolean checkForEnd = false;

    /**
     * Set from the number after '>' in a "WAVEFILES" line, so "WAVEFILES>120" gives 120.
     */
    public static int downLoadSize = 0;
    /**
     * Reset to zero by a WAVEFILES line. While loadFonts is true, it rises by one for each line of
     * three or more characters and is broadcast as ACTION_PROGTESS_IN.
     */
    public static int progressIncrimentSize = 0;
    public static boolean dataSentOK = false;

    /**
     * Blade, flicker and clash colour channels are overwritten by the "b,", "f," and "c," replies.
     * Each value goes through HexToInteger, so it is 0..4095 at most and 0 for fields longer than
     * three characters.
     */
    public static float bladeColorWhite = 0;
    public static float bladeColorRed = 100;
    public static float bladeColorGreen = 0;
    public static float bladeColorBlue = 0;

    public static boolean flickerWAudio = true;
    public static boolean flickerWPulse = false;
    public static int flickerDuration = 10;
    public static float flickerColorWhite = 255;
    public static float flickerColorRed = 0;
    public static float flickerColorGreen = 0;
    public static float flickerColorBlue = 0;

    public static float clashColorWhite = 255;
    public static float clashColorRed = 0;
    public static float clashColorGreen = 0;
    public static float clashColorBlue = 0;
    public static int clashDuration = 150;

    public static boolean bladeColorOn = true;
    public static int bladeProfile = 99;
    public static String currentColorProfile ="";

    /**
     * Starts as "1234". It is replaced from SharedPreferences by readFromPrefs, from editPassword
     * by getSaberSounds, or from saberView.editName when the saber answers PASSACC.
     */
    public static String password = "1234";
    public static String selectedFont = "";
    public static String whichFileType = "";
    public static boolean settingPass = false;
    public static boolean waveDone = false;
    public static String debugListString = "";
    public static String currentVolume = "0";
    /**
     * Read from txtCharWait on each list tap. Text that does not parse as an int leaves the
     * previous value in place.
     */
    public static int characterWaitTime = 90;

    public static String currentUserProfileName = "Touch to Add";
    public static String lastSendToSaber = "";
    public static int currentUserProfile = 0;

    public static String SaberName = "ELECTRUM2";
    public static boolean startedIntents = false;

    public static String theFontName;

    public static TextView ppp;

    public static AlertDialog alertDialog;
    public static CountDownTimer buttonResetTimer;
    public static CountDownTimer checkForEndTimer;
    public static CountDownTimer checkForEndTimer2;

    public Map<String, ?> allEntries;

    public ArrayList<String> tempUserProfile = new ArrayList<>();

    /**
     * Parses the text as base 16. Text longer than three characters is read as "0", so "ff" gives
     * 255 and "1a2b" gives 0. Empty or non-hex text throws NumberFormatException, which
     * checkIncomming's catch absorbs.
     */
    public int HexToInteger(String hex) {
        if (hex.length() > 3){
            hex = "0";
        }
        return Integer.parseInt(hex,16);
    }

    /**
     * Builds a new formatter on each call and returns the local time with milliseconds. On an
     * exception it returns null, which appears as the text "null" when concatenated into
     * debugListString.
     */
    public static String getCurrentTimeStamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return dateFormat.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two BleDevice objects are equal when their addresses match, whatever their names, and
     * hashCode uses the same address. This is what lets DeviceListAdapter.addDevice drop repeats.
     * A null name becomes "SABER".
     */
    public class BleDevice {

        private String address;
        private String name;

        public BleDevice(String address, String name) {
            this.address = address;
            if (name == null) {
                this.name = "SABER";
            } else {
                this.name = name;
            }
        }

        public String getAddress() {
            return this.address;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof BleDevice && this.address.equals(((BleDevice) o).address);
        }

        @Override
        public int hashCode() {
            return this.address.hashCode();
        }

    }

    /**
     * Keeps its own bleDevices list rather than the ArrayAdapter storage, so getCount, getItem and
     * getDevice all read from bleDevices.
     */
    private class DeviceListAdapter extends ArrayAdapter<BleDevice> {
        private ArrayList<BleDevice> bleDevices;
        private int layoutResourceId;
        private Context context;

        public DeviceListAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            bleDevices = new ArrayList<>();
        }

        /**
         * contains relies on BleDevice.equals, so a second scan hit from the same address is
         * ignored even if its name differs.
         */
        public void addDevice(BleDevice device) {
            if (!bleDevices.contains(device)) {
                bleDevices.add(device);
            }
        }

        public BleDevice getDevice(int position) {
            return bleDevices.get(position);
        }

        @Override
        public void clear() {
            // getCount and getItem both read bleDevices, so clearing it empties the list view's
            // data.
            bleDevices.clear();
        }

        @Override
        public int getCount() {
            return bleDevices.size();
        }

        @Override
        public BleDevice getItem(int position) {
            return bleDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // Reuses convertView when the ListView supplies one, and inflates layoutResourceId
                // only when it does not.
                rowView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            }
            BleDevice device = bleDevices.get(position);
            return rowView;
        }
    }

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Each action is checked in its own independent if. Only actions in the filter given to
     * registerOwnReceiver reach this receiver, and that registration happens in scanStartTimer and
     * in the tap timer.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Deduplication uses the address. Addresses sit at odd indices of foundSabersArray, so
            // contains finds them even though names share the same list.
            if ("ACTION_BLE_SCAN_RESULT".equals(action)) {
                String deviceAddress = intent.getStringExtra("BLE_SERVICE_DEVICE_ADDRESS");
                String deviceName = intent.getStringExtra("BLE_SERVICE_DEVICE_NAME");
                BleDevice device = new BleDevice(deviceAddress, deviceName);

                if (!foundSabersArray.contains(device.getAddress())) {
                    // Defaults to 99, which is used when no type can be read from the name.
                    // saberType is static, so the most recent scan result sets it.
                    saberType = 99;

                    if (deviceName == null) {
                        // A null advertised name is treated as "SABER_0". It is therefore shown as
                        // "SABER" with type 0 and the blankbox icon.
                        deviceName = "SABER_0";
                    }

                    // Advertised names look like "NAME_TYPE"
                    if (deviceName.contains("_")) {
                        String[] nameParts = deviceName.split("_");
                        if (nameParts.length > 1) {
                            try {
                                // For example, "ELECTRUM_3" gives type 3 and the name "ELECTRUM".
                                // "ELECTRUM_x" fails to parse and falls back to 99. With more
                                // underscores, such as "A_5_B", only the second part, 5, is used.
                                saberType = Integer.valueOf(nameParts[1]);
                            } catch (NumberFormatException e) {
                                saberType = 99;
                            }
                        }
                        currentSaberName = nameParts.length > 0 ? nameParts[0] : deviceName;
                    } else {
                        currentSaberName = deviceName;
                    }

                    int icon = 0;
                    // Types 0 to 9 and 99 each choose a drawable. Any other number leaves icon at
                    // 0.
                    switch (saberType) {
                        case 0:
                        case 1:
                            icon = R.drawable.blankbox;
                            break;
                        case 2:
                            icon = R.drawable.torrent_box;
                            break;
                        case 3:
                            icon = R.drawable.aegis_box;
                            break;
                        case 4:
                            icon = R.drawable.remnant_box;
                            break;
                        case 5:
                            icon = R.drawable.evoflex_box;
                            break;
                        case 6:
                            icon = R.drawable.aurora_text;
                            break;
                        case 7:
                            icon = R.drawable.neophytetext;
                            break;
                        case 8:
                            icon = R.drawable.allegianttext;
                            break;
                        case 9:
                            icon = R.drawable.scion_tab;
                            break;
                        case 99:
                            icon = R.drawable.d2legacybox;
                            break;
                    }

                    // The row and its name/address pair are appended in the same step. This keeps
                    // row k of mainCellRowItems matched to pair k in foundSabersArray, which the
                    // tap handler depends on.
                    mainCellRowItems.add(new ExtraClasses.mainSaberRows(icon, currentSaberName));
                    foundSabersList.setAdapter(mainSaberRowsAdapter);

                    // The name saved here is the part before the underscore, not the full
                    // advertised name.
                    foundSabersArray.add(currentSaberName);
                    foundSabersArray.add(device.getAddress());
                }
            }

            if ("ACTION_RSSI_RESULT".equals(action)) {
                intent.getStringExtra("BLE_RSSI_VALUE");
            }


            // Chunks can split or join lines, so characters collect in allNewData across
            // broadcasts until a '\r' ends a line. For example, the chunk "Vol:5>416\rBa" sends
            // "Vol:5>416\r" to checkIncomming and keeps "Ba" for the next chunk.
            if ("ACTION_BLE_DATA_RECEIVED".equals(action)) {
                String data = intent.getStringExtra("BLE_SERVICE_DATA");
                for (int i=0; i<data.length();i++){
                    allNewData += data.charAt(i);
                    if (data.charAt(i)=='\r'){
                        checkIncomming(allNewData);
                        allNewData ="";
                    }
                }
            }

            // A saber rename ends the connection. The dialog stays for 10 s, then the saber lists
            // are emptied and scanStart runs a new scan, which only starts if areScanning is
            // false.
            if ("ACTION_CHANGE_NAME".equals(action)) {
                intent.getStringExtra("INTENT_CHANGE_NAME");
                builder1 = new AlertDialog.Builder(MainActivity.this);
                builder1.setCancelable(false);

                alert11 = builder1.create();
                alert11.setTitle("Saving new name.");
                alert11.setMessage("The saber has disconnected. If the name does not change please " +
                                    "toggle your bluetooth on and off on the phone. Then reconnect to the saber. " +
                                    "It may take 2 times changing the name to take effect.");
                alert11.show();

                new CountDownTimer(10000, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (alert11.isShowing()){
                            alert11.cancel();
                        }
                        foundSabersArray.clear();
                        mainCellRowItems.clear();
                        mainSaberRowsAdapter.notifyDataSetChanged();

                        scanStart();
                    }
                }.start();

            }

            // A null extra is ignored. On a first connection, the password is sent after a 1 s
            // delay by getSaberSounds. On a reconnect from onResume, that step is skipped. In both
            // cases reconnectNow is then reset.
            if ("ACTION_START_CONNECT".equals(action)) {
                String temp = intent.getStringExtra("INTENT_START_CONNECT");
                if (temp!=null) {
                    if (!reconnectNow){
                        new CountDownTimer(1000, 500) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {

                                getSaberSounds();
                            }
                        }.start();
                    }
                    reconnectNow = false;
                }
            }

        }//end of onReceive
    };

    private boolean bleAutoConnect;
    private String bleDeviceName;
    private String bleDeviceAddress;
    private DeviceListAdapter bleDeviceListAdapter;
    public static MldpBluetoothService bleService;
    private SharedPreferences prefs;
    public BluetoothGattServer btgattServer;
    private static final String PREFS = "PREFS";
    private static final String PREFS_NAME = "NAME";
    private static final String PREFS_ADDRESS = "ADDR";
    private static final String PREFS_AUTO_CONNECT = "AUTO";

    private BluetoothManager bluetoothManager;
    private BluetoothLeScanner btScanner;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic transparentTxDataCharacteristic;
    private BluetoothGattCharacteristic transparentRxDataCharacteristic;
    private BluetoothGattCharacteristic mldpDataCharacteristic;

    /**
     * Queues for descriptor and characteristic writes.
     */
    private final Queue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedList<BluetoothGattDescriptor>();
    private final Queue<BluetoothGattCharacteristic> characteristicWriteQueue = new LinkedList<BluetoothGattCharacteristic>();

    private ExtraClasses.allCellRowsAdapter allCells_rows_adapter;
    private ArrayList<ExtraClasses.allCellRows> allCellsRowsItems = new ArrayList<ExtraClasses.allCellRows>();

    private ExtraClasses.mainSaberRowsAdapter mainSaberRowsAdapter;
    private ArrayList<ExtraClasses.mainSaberRows> mainCellRowItems = new ArrayList<ExtraClasses.mainSaberRows>();

    private TextView textDeviceNameAndAddress;
    private TextView textConnectionState;
    private TextView textIncoming;
    private EditText textOutgoing;
    private Button buttonClearIncoming;
    private Button buttonClearOutgoing;
    private boolean attemptingAutoConnect = false;
    public TextView txtVersion;
    public EditText txtCharWait;
    public Button settingsButton;
    public Button searchAgainButton;

    public boolean doneScan = false;

    public boolean updateProgress = false;
    private static final int REQ_CODE_SCAN_ACTIVITY = 1;
    private static final int REQ_CODE_ENABLE_BT = 2;

    public String versionNumber = "x.xxxxx";
    private ListView foundSabersList;
    public Switch debugSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The adapter fetched here is the one the list tap turns off and on, and the one onStart
        // switches on if it is disabled.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        apps = getPackageManager().getInstalledPackages(PackageManager.MATCH_SYSTEM_ONLY);

        // The adapter wraps mainCellRowItems itself, so any change to that list shows up once
        // notifyDataSetChanged is called or the adapter is set again.
        mainSaberRowsAdapter = new ExtraClasses.mainSaberRowsAdapter(this, R.layout.main_saber, mainCellRowItems);
        searchAgainButton = (Button) findViewById(R.id.btnSearchAgain);
        foundSabersList = (ListView) findViewById(R.id.foundSabersList);
        settingsButton = (Button) findViewById(R.id.settingsButton);
        editPassword = (EditText) findViewById(R.id.editName);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtCharWait = (EditText) findViewById(R.id.editCharWait);
        debugSwitch = (Switch) findViewById(R.id.debugSwitch);

        // Hidden until a BADPASS reply or a rejected password entry makes it visible.
        editPassword.setVisibility(View.INVISIBLE);

        ppp = (TextView) findViewById(R.id.textView3);

        allCellsRowsItems.clear();
        foundSabersArray.clear();

        foundSabersList.setAdapter(mainSaberRowsAdapter);


        txtCharWait.setText(Integer.toString(characterWaitTime));

        // Lifts StrictMode's thread checks, so disk and network work on the main thread raises no
        // StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // bleService stays null until onServiceConnected runs. scanStartTimer checks for null
        // before using it.
        Intent gattServiceIntent = new Intent(this, MldpBluetoothService.class);
        bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
        bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);



        // Used only to post stopScan, which ends a scan SCAN_TIME after scanStart began it.
        scanStopHandler = new Handler();


        //Location services
        loadPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
        loadPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_COARSE_LOCATION);


        try {
            // If the package lookup fails, the "x.xxxxx" placeholder is shown instead.
            versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        txtVersion.setText("Ver: " + versionNumber);


        searchAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        // On finger release, forgets the last saber, disconnects, empties both lists and calls the
        // service's scanStart directly. This skips the activity's areScanning flag and stop timer.
        // Returning false leaves the event for other handlers.
        searchAgainButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) return false;

                lastSaberMac = "";
                lastSaberName = "";
                bleService.disconnect();

                foundSabersArray.clear();

                mainCellRowItems.clear();
                mainSaberRowsAdapter.notifyDataSetChanged();

                bleService.scanStart();

            return false;}
        });



        // Opens saberView on finger release, whether or not a saber is connected.
        settingsButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) return false;

                Intent intent = new Intent(getApplicationContext(), saberView.class);
                startActivity(intent);

                return false;
            }
        });


        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        ///////////////////////////////////////////
        //Debug Switch
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        ///////////////////////////////////////////
        //List of found sabers
        foundSabersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                try {
                    characterWaitTime = Integer.parseInt(txtCharWait.getText().toString());
                } catch (NumberFormatException e) {
                }

                // Clears the SD folder list held from any earlier connection before a new one
                // starts.
                sdDirectories.clear();

                if (debugSwitch.isChecked()){
                    logOn = true;

                }

                // Kept in a static field so the timer below can find the tapped row after 5 s,
                // using whatSaber*2 for the name and whatSaber*2+1 for the address.
                whatSaber = position;
                // Lets a BADPASS reply be handled again for this new attempt.
                badPassDone = false;

                bleService.scanStop();

                currentActivity = MainActivity.this;

                // The dialog runs for 22000 ms. If it is still showing with less than 2 s left,
                // about 20 s in, setAlert opens the Bluetooth help dialog and cancels the
                // service's timers.
                setAlert(MainActivity.this, "Connecting to " + foundSabersArray.get(position * 2),"The Unity App is now connecting to your Electrum Smart Saber.",22000);

                int spinner =0;
                // Pauses the UI thread for roughly 100 ms in 1 ms steps, once before disabling the
                // radio and once before enabling it.
                while (spinner<100){
                    SystemClock.sleep(1);
                    spinner++;
                }

                // enable and disable return before the radio has changed state, so the 5 s timer
                // below gives the radio time to come back before connect is called.
                bluetoothAdapter.disable();

                int spinner2 =0;
                while (spinner2<100){
                    SystemClock.sleep(1);
                    spinner2++;
                }

                bluetoothAdapter.enable();


                sendTimer = new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }
                    public void onFinish() {

                        final IntentFilter bleServiceFilter = new IntentFilter();
                        bleServiceFilter.addAction("ACTION_BLE_SCAN_RESULT");
                        bleServiceFilter.addAction("ACTION_BLE_DATA_RECEIVED");
                        bleServiceFilter.addAction("ACTION_START_CONNECT");
                        bleServiceFilter.addAction("ACTION_CHANGE_NAME");
                        // Unregistering first, and ignoring a receiver that is not registered,
                        // means the receiver holds only one registration after this call.
                        unRegRec();
                        try {
                            registerOwnReceiver(MainActivity.this, bleServiceReceiver, bleServiceFilter);
                        } catch (Exception e) {
                        }


                        sdDirectories.clear();

                        // foundSabersArray holds name, address pairs
                        currentSaberName = foundSabersArray.get(whatSaber*2+0);
                        reconnectNow = false;
                        bleService.connect(foundSabersArray.get(whatSaber*2+1));

                        lastSaberName = currentSaberName;
                        lastSaberMac = foundSabersArray.get(whatSaber*2+1);

                        // The d2legacybox icon comes from saberType 99, meaning a name with no
                        // readable type. That makes the saber a D2 until an "HRev:" reply sets
                        // isD2 again.
                        if (mainCellRowItems.get(whatSaber).frontIcon != R.drawable.d2legacybox){
                            isD2 = false;
                        }
                        else{
                            isD2 = true;
                        }



                    }
                };

                sendTimer.start();

            }
        });

        txtCharWait.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;}
        });



        editPassword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;}
        });


        // A one-shot 500 ms timer, started here, in onStart and in onResume. If the service is
        // bound and no scan has finished (doneScan false), it resets the lists and starts a scan.
        // In every case it then re-registers the receiver.
        scanStartTimer = new CountDownTimer(500, 500) {
            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                scanStartTimer.cancel();

                if (bleService != null && !doneScan) {
                    lastSaberMac = "";
                    lastSaberName = "";
                    bleService.disconnect();

                    foundSabersArray.clear();

                    mainCellRowItems.clear();
                    mainSaberRowsAdapter.notifyDataSetChanged();
                    bleService.scanStart();

                }

                final IntentFilter bleServiceFilter = new IntentFilter();
                bleServiceFilter.addAction("ACTION_BLE_SCAN_RESULT");
                bleServiceFilter.addAction("ACTION_BLE_DATA_RECEIVED");
                bleServiceFilter.addAction("ACTION_START_CONNECT");
                bleServiceFilter.addAction("ACTION_CHANGE_NAME");

                unRegRec();
                try {
                    registerOwnReceiver(MainActivity.this, bleServiceReceiver, bleServiceFilter);

                } catch (Exception e) {

                    // If registration throws, the user is asked to enable Bluetooth, and the
                    // answer returns under REQ_CODE_ENABLE_BT.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQ_CODE_ENABLE_BT);

                }


            }
        }.start();

    }//end of onCreate

    /**
     * Requests the permission only when it is not granted and no rationale is due. When Android
     * says a rationale should be shown, nothing is requested.
     */
    private void loadPermissions(String perm,int requestCode) {
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {

            } else {
                ActivityCompat.requestPermissions(this, new String[]{perm},requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result of the location requests is not acted on.
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only when btStateConnected is set. unRegRec ignores a receiver that is not
        // registered, so these steps can run in any state.
        if (btStateConnected)
            bleService.disconnect();
        unRegRec();
        unbindService(bleServiceConnection);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        // rssi is cleared so the next session treats the saber as not yet detected.
        if (sessionDepth == 0) {
            rssi = 0; //clear this so it can detect saber again

            if (btStateConnected) {
                bleService.disconnect();
            }

            dismissKeyboard();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        sessionDepth++;

        // Switches the radio on at every start if it is off, without asking the user.
        if (!bluetoothAdapter.isEnabled())
            bluetoothAdapter.enable();

        // This block runs only when this activity was already the current one, that is, when
        // returning to it. It empties the lists, sets the service's cdNumber to 5000, clears
        // areScanning so scanStart can run again, and starts the scan timer.
        if (currentActivity == this) {
            currentActivity = this;
            theMainActivity = this;
            touchReset = false;

            doneScan = false;

            foundSabersArray.clear();
            mainSaberRowsAdapter.clear();
            mainSaberRowsAdapter.notifyDataSetChanged();

            startedIntents = false;

            MldpBluetoothService.cdNumber = 5000;

            areScanning =false;

            scanStartTimer.start();

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // currentActivity is identified by its toString text. If it still names saberView and a
        // saber name is remembered, saberView is opened again; otherwise this activity becomes
        // current.
        if (currentActivity != null) {
            if (currentActivity.toString().contains("saberView")) {

                if (lastSaberName != "") {
                    Intent intent = new Intent(this, saberView.class);
                    startActivity(intent);
                }
            }
            else {
                currentActivity = this;
            }
        }
        else {
            currentActivity = this;
        }
        // When not connected, a remembered address is reconnected with reconnectNow set, so the
        // password is not sent again. With no address, a fresh scan is started instead.
        if (!btStateConnected){

            if (lastSaberMac.equals("")) {
                scanStartTimer.start();
            }
            else{
                reconnectNow = true;
                bleService.connect(lastSaberMac);
            }

        }
    }


    /**
     * Lists the connected, disconnected and enable-request actions. The filters built inline list
     * the scan-result and start-connect actions instead.
     */
    private static IntentFilter bleServiceIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_BLE_REQ_ENABLE_BT");
        intentFilter.addAction("ACTION_BLE_CONNECTED");
        intentFilter.addAction("ACTION_BLE_DISCONNECTED");
        intentFilter.addAction("ACTION_BLE_DATA_RECEIVED");
        intentFilter.addAction("ACTION_CHANGE_NAME");

        return intentFilter;
    }



    /**
     * onServiceConnected stores the binder's service in the static bleService and starts the first
     * scan. onServiceDisconnected sets it to null and clears rssi.
     */
    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((MldpBluetoothService.LocalBinder) service).getService();

            scanStart();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
            rssi = 0;

        }
    };

    /**
     * Prevents a second scanStart while a scan runs. scanStop clears it, and onStart resets it to
     * false.
     */
    private boolean areScanning;
    private Handler scanStopHandler;
    private static final long SCAN_TIME = 10000;

    public Set<BluetoothDevice> poopee = new HashSet<BluetoothDevice>();
    public List<PackageInfo> apps;

    private UUID[] uuidScanList = {UUID_MLDP_PRIVATE_SERVICE};

    List<ScanFilter> filters = new ArrayList<ScanFilter>();

    /**
     * Needs bleService to be bound. While a scan runs it does nothing. With the radio on, it
     * starts a scan that stopScan ends after SCAN_TIME; with the radio off, it asks the user to
     * enable Bluetooth.
     */
    private void scanStart() {

        if (!areScanning) {
                if (bleService.isBluetoothRadioEnabled()){

                    areScanning = true;
                    setProgressBarIndeterminateVisibility(true);
                    invalidateOptionsMenu();
                    bleService.scanStart();
                    scanStopHandler.postDelayed(stopScan, SCAN_TIME);
                }
                else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQ_CODE_ENABLE_BT);
                }

        }
    }

    /**
     * Also sets doneScan, so scanStartTimer does not start another scan until onStart clears it.
     */
    private void scanStop() {
        if (areScanning) {
            bleService.scanStop();
            doneScan = true;
            areScanning = false;
            setProgressBarIndeterminateVisibility(false);
            invalidateOptionsMenu();
        }
    }

    ///////////////////////////////
    //stops the scan once SCAN_TIME has passed
    private Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            scanStop();
        }
    };


    private Handler connectTimeoutHandler;

    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it lets callers call this without tracking registration.
     */
    public void unRegRec(){
        try {
            unregisterReceiver(bleServiceReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /** Registers a receiver for the app's own broadcasts, out of other apps' reach. */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to this app. On older versions,
        // only senders holding the permission named from the package name can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".OWN_BROADCAST", null);
        }
    }

    /**
     * Replaces the shared builder1 and alert11, then shows the dialog for up to duration ms with 1
     * s ticks. Once less than 2 s remain and the dialog still shows, the connection is treated as
     * stalled. When checkForEnd is set, a save is running, and its own timer closes the dialog
     * instead.
     */
    public static void setAlert(Context context,String title,String text,int duration){
        builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(text);
        builder1.setCancelable(false);

        alert11 = builder1.create();
        alert11.show();

        checkForEndTimer2 = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {



                if (millisUntilFinished<2000){
                    if (alert11.isShowing()){
                        // openBluetoothSystemApp cancels alert11 itself before showing its help
                        // dialog. Other activities only cancel the dialog. In both cases the
                        // service's reconnect, refresh and resend timers are cancelled.
                        if (currentActivity instanceof MainActivity) ((MainActivity) currentActivity).openBluetoothSystemApp();
                        else alert11.cancel();
                        MldpBluetoothService.reconnectTimer.cancel();
                        MldpBluetoothService.refreshTimer.cancel();
                        MldpBluetoothService.reSendTimer.cancel();
                    }
                }
            }

            public void onFinish() {

                if (!checkForEnd) {
                    if (alert11.isShowing()) {
                        alert11.setTitle("");
                        alert11.setMessage("");
                        alert11.dismiss();
                        alert11.cancel();
                        checkForEndTimer2.cancel();
                    }
                }

            }
        }.start();
    }


    public void checkIncomming(String textIn){
        // Every line is logged with its '\r', whether or not logOn is set.
        debugListString += getCurrentTimeStamp() + " EachIncomming: " + textIn + "\r\n";
        // Any parse failure on a line, such as a missing field or a non-numeric number, throws a
        // RuntimeException. The final catch absorbs it, so every later check for that line is
        // skipped.
        try {

            if (logOn) {
                debugListString += getCurrentTimeStamp() + " IN:: " + textIn;
            }
            String[] separated;
            int mSum = 0;
            textIn = textIn.replace("\r","");
            Log.d(TAG, textIn);
            // Set to true while a line is parsed. It is false again only after a full pass, not
            // after the early return for a bare '~' or an exception.
            foundString = true;

            if (textIn.length() > 2) {

                // Checksum: sum of the characters before '>' except '+' and '-'
                for (int i = 0; i < (textIn.length() - 1); i++) {
                    // The loop stops before the last character and at the first '>'. For
                    // "Vol:5>416", it sums 'V','o','l',':','5' as 86+111+108+58+53 = 416.
                    char c = textIn.charAt(i);
                    if (c != '>') {
                        if ((c != '+')&&(c != '-')) {
                            mSum += c;
                        }
                    } else {
                        break;
                    }
                }

                int sentSum = 0;
                // During a sound load, each line of three or more characters advances the progress
                // count and broadcasts it.
                if (loadFonts) {
                    updateProgress = true;
                    progressIncrimentSize++;
                    Intent intent = new Intent("ACTION_PROGTESS_IN");
                    intent.putExtra("INTENT_PROGRESS_IN", String.valueOf(progressIncrimentSize));
                    sendBroadcast(intent);
                }


                separated = textIn.split(">");

                    if (textIn.contains("+")){
                        sentSum = Integer.valueOf(separated[1]);
                    }


                // The number after the first '>' is the sum the saber sent. A line with no '>'
                // keeps sentSum at 0.
                if (separated.length>=2) {
                    sentSum = Integer.valueOf(separated[1]);
                }

                // A WAVEFILES line forces both sums to 0, so it always counts as matched and is
                // acknowledged. It also clears the SD folder list.
                if (textIn.contains("WAVEFILES")){
                    mSum = 0;
                    sentSum = 0;
                    sdDirectories.clear();
                }

                    // A match is acknowledged with "~\n". During a sound load, a line starting
                    // with '+' or '-' starts a new font: "+Blue>n" stores "+Blue" and sets
                    // incommingFontName to "Blue". A following "hum.wav>n" is then stored as
                    // "Blue;hum.wav".
                    if (mSum == sentSum) {
                        gotDataBack = true;
                        MldpBluetoothService.sendStringToSaber("~\n", false);
                        if (loadFonts && !textIn.contains("Batt:") && !textIn.contains("DONE")) {
                            if (textIn.startsWith("+") || textIn.startsWith("-")) {
                                waveDone = false;
                                numOfFontsHere++;
                                incommingFontName = separated[0].substring(1);
                                allSounds.add(separated[0]);
                            } else {
                                allSounds.add(incommingFontName + ";" + separated[0]);
                            }

                        }

                    }

            }

            // A one-character line "~" is only an acknowledgement. It sets both ack flags and
            // returns before any other check.
            if (textIn.length()<2 && textIn.length()>0) {
                if (textIn.charAt(0) == '~'){
                    gotAckBack = true;
                    gotNewAck = true;
                    return;
                }

            }

            // Handled once per tap, because badPassDone is reset on each list tap. It sends three
            // "~", disconnects, replaces the connecting dialog, and after 5 s shows the password
            // field with the keyboard. ACTION_BADD_PASS tells other screens.
            if (textIn.contains("BADPASS")) {

                if (!badPassDone) {
                    badPassDone = true;
                    MldpBluetoothService.sendStringToSaber("~", false);
                    MldpBluetoothService.sendStringToSaber("~", false);
                    MldpBluetoothService.sendStringToSaber("~", false);

                    if (btStateConnected){
                        bleService.disconnect();
                    }

                    alert11.dismiss();
                    checkForEndTimer2.cancel();

                    builder1 = new AlertDialog.Builder(MainActivity.this);
                    builder1.setCancelable(false);

                    alert11 = builder1.create();
                    alert11.setTitle("Password Incorrect!");
                    alert11.setMessage("Please input the proper password.");
                    alert11.show();

                    checkForEndTimer = new CountDownTimer(5000, 500) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            if (alert11.isShowing()) {
                                alert11.dismiss();
                                alert11.cancel();
                            }

                            editPassword.setVisibility(View.VISIBLE);
                            editPassword.requestFocus();
                            getBaseContext();
                            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }.start();

                    Intent intent = new Intent("ACTION_BADD_PASS");
                    intent.putExtra("INTENT_BADD_PASS", "");
                    sendBroadcast(intent);
                }
            }

            // The accepted password is read from saberView.editName. It is stored under the saber
            // name plus "password" only when settingPass is set.
            if (textIn.contains("PASSACC")) {
                Toast.makeText(currentActivity, "        Accepted       ", Toast.LENGTH_LONG).show();
                password = saberView.editName.getText().toString();
                if (settingPass) {
                    SharedPreferences.Editor editor = soundsFile.edit();
                    editor.putString(currentSaberName + "password", password);
                    editor.commit();
                    saberView.editName.setText("");
                }


                settingPass = false;
            }

            if (textIn.contains("PASSDEC")) {
                settingPass = false;
                Toast.makeText(currentActivity, "       NOT Accepted       ", Toast.LENGTH_LONG).show();
                saberView.editName.setText("");
            }

            // An "XXX" reply resends the last command saved in lastSendToSaber.
            if (textIn.contains("XXX")) {
                MldpBluetoothService.sendStringToSaber(lastSendToSaber, true);
            }

            if (textIn.contains("saved")) {
                // Setting checkForEnd stops setAlert's timer from dismissing the dialog. This
                // timer shows "Saved!" and then closes it after 1 s.
                checkForEnd = true;

                checkForEndTimer = new CountDownTimer(1000, 500) {


                    public void onTick(long millisUntilFinished) {

                        if (millisUntilFinished<1000){
                            alert11.setTitle("Saved!");
                            alert11.setMessage("");
                        }
                    }

                    public void onFinish() {
                        if (alert11.isShowing()) {
                            alert11.dismiss();
                            alert11.cancel();
                        }


                    }
                }.start();


            }


            // waveDone lets only the first WAVEFILES line of a load reset the counters. Vol:, END
            // and DONE clear it again.
            if (textIn.contains("WAVEFILES") && !waveDone) {
                waveDone = true;
                loadFonts = true;
                numOfFontsHere = 0;
                String[] separted2 = textIn.split(">");
                downLoadSize = Integer.valueOf(separted2[1]);
                progressIncrimentSize = 0;
            }


            if (textIn.contains("Vol:")) {
                Intent intent = new Intent("ACTION_VOLUME_IN");
                // substring(4) drops the first four characters, so the value is read correctly
                // when the line begins with "Vol:". For example, "Vol:5>416" gives "5".
                String outVal = textIn.substring(4);

                String[] volBraacket = outVal.split(">");
                // A D2 saber reports tenths of the volume that SL and the slider take
                volume = Float.valueOf(volBraacket[0]) * (isD2 ? 10 : 1);
                intent.putExtra("SABER_VOLUME_IN", volBraacket[0]);

                sendBroadcast(intent);

                // A volume reply also ends any sound load in progress.
                loadFonts = false;
                waveDone = false;
            }


            if (textIn.contains("Batt:")) {
                // A battery reply stores the current password for this saber and stops the
                // service's resend timer.
                SharedPreferences.Editor editor = soundsFile.edit();

                editor.putString(currentSaberName + "password", password);
                editor.commit();

                MldpBluetoothService.reSendTimer.cancel();

                String outVal = textIn.substring(5);

                String[] battBracket = outVal.split(">");
                float battery = Float.valueOf(battBracket[0]);

                // Map the raw reading (330..400) to a percentage
                battery -= 330;
                battery /=70;
                battery *= 100;
                // For example, a raw 365 gives (365-330)/70*100 = 50. Readings of 400 or more
                // clamp to 100, and readings below 330 clamp to 0.
                batteryStrength = (int)(battery);

                if (batteryStrength > 100){
                    batteryStrength = 100;
                }
                if (batteryStrength < 0){
                    batteryStrength = 0;
                }


                Intent intent = new Intent("ACTION_BATTERY_IN");
                intent.putExtra("SABER_BATTERY_IN", String.valueOf(batteryStrength));

                sendBroadcast(intent);
            }


            if (textIn.contains("HRev:")) {

                String[] hRevBracket = textIn.split(">");
                String[] hRevColon = hRevBracket[0].split(":");
                // For "HRev:1.0>n", the text between ':' and '>' is 1.0. That is at most 1, so the
                // saber is a D2 and the service's cdNumber becomes 10000.
                hardwareRev = Float.valueOf(hRevColon[1]);
                if (hardwareRev<=1){
                    isD2 = true;
                    MldpBluetoothService.cdNumber = 10000;
                    MldpBluetoothService.reSendTimer.cancel();
                }
                else{
                    isD2 = false;

                }


                // This reply is what moves the app from the scan screen to saberView after
                // connecting.
                Intent intent = new Intent(this, saberView.class);
                startActivity(intent);
            }

            if (textIn.contains("SRev:")) {

                String[] sRevBracket = textIn.split(">");
                String[] sRevColon = sRevBracket[0].split(":");
                firmwareRev = Float.valueOf(sRevColon[1]);
            }


            // Each two-letter key works the same way: "m1,40>n" puts 40, the number between the
            // first comma and '>', into the matching static field. Only the "c2," reply broadcasts
            // ACTION_MOTION_UPDATE, with "c2:" and its value.
            if (textIn.contains("m1,")) {

                String[] fields = textIn.split(",");

                m1Update = Integer.valueOf(fields[1].split(">")[0]);

            }

            if (textIn.contains("m2,")) {

                String[] fields = textIn.split(",");

                m2Update = Integer.valueOf(fields[1].split(">")[0]);

            }

            if (textIn.contains("si,")) {

                String[] fields = textIn.split(",");

                siUpdate = Integer.valueOf(fields[1].split(">")[0]);

            }

            if (textIn.contains("fs,")) {

                String[] fields = textIn.split(",");

                fsUpdate = Integer.valueOf(fields[1].split(">")[0]);

            }

            if (textIn.contains("sm,")) {

                String[] fields = textIn.split(",");

                smUpdate = Integer.valueOf(fields[1].split(">")[0]);

            }

            if (textIn.contains("al,")) {

                String[] fields = textIn.split(",");

                alUpdate = Integer.valueOf(fields[1].split(">")[0]);

            }

            if (textIn.contains("cs,")) {

                String[] fields = textIn.split(",");

                csUpdate = Integer.valueOf(fields[1].split(">")[0]);
            }

            if (textIn.contains("c1,")) {

                String[] fields = textIn.split(",");

                c1Update = Integer.valueOf(fields[1].split(">")[0]);
            }

            if (textIn.contains("c2,")) {

                String[] fields = textIn.split(",");

                c2Update = Integer.valueOf(fields[1].split(">")[0]);

                Intent intent = new Intent("ACTION_MOTION_UPDATE");
                intent.putExtra("INTENT_MOTION_UPDATE", "c2:" + c2Update);
                sendBroadcast(intent);
            }

            // Works like "saved": checkForEnd is set, and the dialog shows "Saved!" before it is
            // cancelled after 1 s.
            if (textIn.contains("END")) {

                checkForEnd = true;
                waveDone = false;

                checkForEndTimer = new CountDownTimer(1000, 500) {


                    public void onTick(long millisUntilFinished) {

                        if (millisUntilFinished<1000){
                            alert11.setTitle("Saved!");
                            alert11.setMessage("");

                        }
                    }

                    public void onFinish() {
                        if (alert11.isShowing()) {
                            alert11.cancel();
                        }

                    }
                }.start();


            }

            // Ends the sound load and writes allSounds and the password under the current saber
            // name.
            if (textIn.contains("DONE")) {
                waveDone = false;
                loadFonts = false;

                soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
                saveToPrefs(currentSaberName);
            }


            // Fields are hex red, green, blue and white. For example, "b,ff,0,80,0>n" gives 255,
            // 0, 128 and 0.
            if (textIn.contains("b,")) {
                String[] str1 = textIn.split(",");
                bladeColorRed = HexToInteger(str1[1]);
                bladeColorGreen = HexToInteger(str1[2]);
                bladeColorBlue = HexToInteger(str1[3]);

                String[] str12 = str1[4].split(">");
                bladeColorWhite = HexToInteger(str12[0]);
            }

            if (textIn.contains("f,")) {
                String[] str1 = textIn.split(",");

                // The flicker red field allows only two characters; a longer one becomes "0". The
                // other fields keep HexToInteger's three-character limit.
                if (str1[1].length()>2){
                    str1[1] = "0";
                }
                flickerColorRed = HexToInteger(str1[1]);
                flickerColorGreen = HexToInteger(str1[2]);
                flickerColorBlue = HexToInteger(str1[3]);

                String[] str12 = str1[4].split(">");
                flickerColorWhite = HexToInteger(str12[0]);
            }

            if (textIn.contains("c,")) {
                String[] str1 = textIn.split(",");
                clashColorRed = HexToInteger(str1[1]);
                clashColorGreen = HexToInteger(str1[2]);
                clashColorBlue = HexToInteger(str1[3]);

                String[] str12 = str1[4].split(">");
                clashColorWhite = HexToInteger(str12[0]);
            }

            // Fields are audio flag, flicker duration, clash duration, blade-on flag and profile,
            // all hex. For example, "x,1,a,96,1,3>n" gives audio on, pulse off, 10, 150, blade on
            // and profile 3. flickerWPulse is always the opposite of flickerWAudio.
            if (textIn.contains("x,")) {
                String[] str1 = textIn.split(",");
                flickerWAudio = false;
                if (HexToInteger(str1[1])==1) {
                    flickerWAudio = true;
                }
                if (flickerWAudio){
                    flickerWPulse = false;
                }
                else {
                    flickerWPulse = true;
                }

                flickerDuration = HexToInteger(str1[2]);
                clashDuration = HexToInteger(str1[3]);


                bladeColorOn = false;
                if (HexToInteger(str1[4])==1) {
                    bladeColorOn = true;
                }

                String[] str12 = str1[5].split(">");
                bladeProfile = HexToInteger(str12[0]);

                Intent intent = new Intent("ACTION_COLOR_UPDATE");
                intent.putExtra("INTENT_COLOR_UPDATE", "DONE");

                sendBroadcast(intent);
            }

            // Any line containing '~' counts as an acknowledgement, not only a bare "~".
            if (textIn.contains("~")) {
                gotAckBack = true;
            }



            if (textIn.contains("PP,")) {

                String[] PPAir = textIn.split(",");

                String[] str12 = PPAir[1].split(">");

                pixelProfile = Integer.valueOf(str12[0]);

                Intent intent = new Intent("ACTION_COLOR_UPDATE");
                intent.putExtra("INTENT_COLOR_UPDATE", "DONE");

                sendBroadcast(intent);

            }


            // The second and third characters choose the group: "?B," is a button, "?C," motion
            // and "?E," EQ, with any first character. For example, "1B,5>n" broadcasts "1B,5" as
            // ACTION_BUTTON_UPDATE.
            if (textIn.length()>2) {

                char tempC1 = textIn.charAt(1);
                char tempC2 = textIn.charAt(2);

                if (tempC1 == 'B' && tempC2 == ',') {

                    String[] str1 = textIn.split(",");
                    String[] str12 = str1[1].split(">");
                    whatButtonVariable = str1[0];

                    whatButtonValue = Integer.valueOf(str12[0]);

                    Intent intent = new Intent("ACTION_BUTTON_UPDATE");
                    intent.putExtra("INTENT_BUTTON_UPDATE", whatButtonVariable + "," + whatButtonValue);

                    sendBroadcast(intent);


                }

                if (tempC1 == 'C' && tempC2 == ',') {

                    String[] str1 = textIn.split(",");
                    String[] str12 = str1[1].split(">");
                    whatButtonVariable = str1[0];

                    whatButtonValue = Integer.valueOf(str12[0]);

                    Intent intent = new Intent("ACTION_MOTION_UPDATE");
                    intent.putExtra("INTENT_MOTION_UPDATE", whatButtonVariable + "," + whatButtonValue);

                    sendBroadcast(intent);


                }

                if (tempC1 == 'E' && tempC2 == ',') {

                    String[] str1 = textIn.split(",");
                    String[] str12 = str1[1].split(">");
                    whatButtonVariable = str1[0];

                    whatButtonValue = Integer.valueOf(str12[0]);

                    Intent intent = new Intent("ACTION_EQ_UPDATE");
                    intent.putExtra("INTENT_EQ_UPDATE", whatButtonVariable + "," + whatButtonValue);

                    sendBroadcast(intent);


                }
            }

           if (textIn.contains("NewSMOOTH")) {


               // Marks the font at index currentFont, set by the last "Fonty:" line, by changing
               // its "name,flag" entry to "name,1".
               String[] str33 = sdDirectories.get(currentFont).split(",");

               sdDirectories.set(currentFont,(str33[0]+",1"));

           }


            // "SD,0,Blue>n" adds "Blue,0", unless Blue is already present with flag 0 or 1. It
            // also stops the service's resend timer.
            if (textIn.contains("SD,")) {


                String[] str18 = textIn.split(",");
                String[] str12 = str18[2].split(">");

                MldpBluetoothService.reSendTimer.cancel();

                String fontName = str12[0];

                if (!sdDirectories.contains(fontName + ",0") && !sdDirectories.contains(fontName + ",1")) {
                    sdDirectories.add(str12[0] + "," + Integer.valueOf(str18[1]));
                }

            }


            if (textIn.contains("Fonty:")) {


                String[] str12 = textIn.split(":");
                String[] str13 = str12[1].split(">");

                currentFont = Integer.valueOf(str13[0]);

            }

            // The '^' marks are removed, and the text before '>' is added to the current font's
            // file list.
            if (textIn.contains("^")) {

                textIn = textIn.replace("^","");

                String[] str1 = textIn.split(">");
                soundIn = str1[0];

                currentFontFiles.add(soundIn);


            }

            if (textIn.length()>0) {
                // A line starting with '[' is stored as a blade colour entry and broadcast as it
                // arrives.
                if (textIn.charAt(0) == '[') {
                    String[] str1 = textIn.split(">");
                    soundIn = str1[0];

                    allBladeColors.add(soundIn);

                    Intent intent = new Intent("ACTION_BLADE_COLOR_IN_UPDATE");
                    intent.putExtra("INTENT_BLADE_COLOR_IN_UPDATE", soundIn);

                    sendBroadcast(intent);

                }


                // Profile lines build up in tempUserProfile. "_a3,x,y>n" starts profile 3 with
                // ["3","PROFILE 3","x","y"], later '_' lines add their fields after the first
                // comma, and a "_k" line saves the whole list.
                if (textIn.charAt(0) == '_') {

                    String[] str1 = textIn.split(">");


                    String uprofileName = str1[0];
                    int currentProfileNumber;

                    if (uprofileName.contains("_a")) {
                        uprofileName = str1[0].split(",")[0];

                        currentProfileNumber = uprofileName.charAt(2) - '0';
                        tempUserProfile.add(String.valueOf(currentProfileNumber));

                        tempUserProfile.add("PROFILE " + currentProfileNumber);

                    }

                    String[] str2 = str1[0].split(",");

                    for (int i= 1;i<str2.length;i++) {
                        tempUserProfile.add(str2[i]);
                    }

                    if (uprofileName.contains("_k")) {
                        // The first element is the profile number taken from the "_a" line, so for
                        // profile 3 the name is "3".
                        currentUserProfileName = tempUserProfile.get(0);

                        alert11.setMessage("Got profile info " + currentUserProfileName);

                        soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
                        SharedPreferences.Editor editor = soundsFile.edit();

                        allEntries = soundsFile.getAll();
                        boolean notFound = true;
                        // Whether or not a saved entry exists, the end result is one JSON array
                        // stored under the saber name, "_", the profile name and "_userProfile".
                        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                            if (entry.getKey().toString().equals(currentSaberName + "_" + currentUserProfileName + "_userProfile")) {

                                editor.remove(currentSaberName + "_" + currentUserProfileName + "_userProfile");
                                editor.apply();

                                editor.putString(currentSaberName + "_" + currentUserProfileName + "_userProfile", new JSONArray(tempUserProfile).toString());
                                editor.commit();
                                notFound = false;
                                break;
                            }
                        }
                        if (notFound) {
                            editor.putString(currentSaberName + "_" + currentUserProfileName + "_userProfile", new JSONArray(tempUserProfile).toString());
                            editor.commit();
                        }

                        tempUserProfile.clear();

                        // Profile "7" ends the set. The connecting dialog closes and
                        // ACTION_USER_PROFILES_DONE_UPDATE is sent.
                        if (currentUserProfileName.equals("7")){
                            if (alert11.isShowing()){
                                alert11.cancel();
                                checkForEndTimer2.cancel();
                            }
                            Intent intent = new Intent("ACTION_USER_PROFILES_DONE_UPDATE");
                            intent.putExtra("INTENT_USER_PROFILES_DONE_UPDATE", soundIn);

                            sendBroadcast(intent);

                        }

                    }

                }
            }



            if (textIn.contains("UPC_")) {
            }



            // The text after the first '|' and before '>' is a font file name, added unless it
            // contains "curt0".
            if (textIn.contains("|")) {
                String[] str1 = textIn.split("\\|");
                if (str1.length > 1) {
                    str1 = str1[1].split(">");
                    soundIn = str1[0];

                    if (!soundIn.contains("curt0")){
                        allFontFiles.add(soundIn);
                    }
                }

            }


            // "AllFilesSENT" also contains "FilesSENT", so it sends this broadcast and bumps
            // fontCounter too.
            if (textIn.contains("FilesSENT")) {

                Intent intent = new Intent("ACTION_FILES_IN");

                sendBroadcast(intent);
                fontCounter++;

            }

            if (textIn.contains("AllFilesSENT")) {
            }


            // Each SD status text sets its own whatSdUpdate code and broadcasts ACTION_SD_UPDATE
            // with soundIn. The codes are >>> 5, Dir Success 1, SAME_DIR 12, FONT CREATED 13, FONT
            // ERR 14, Copy success 15, ComDone 2, Error or ERROR 9, and Start Copy 4. If a line
            // matches several texts, the last match sets the code.
            if (textIn.contains(">>>")) {

                whatSdUpdate = 5;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }



            if (textIn.contains("Dir Success")) {

                whatSdUpdate = 1;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }


            if (textIn.contains("SAME_DIR")) {

                whatSdUpdate = 12;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }

            if (textIn.contains("FONT CREATED")) {

                whatSdUpdate = 13;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }

            if (textIn.contains("FONT ERR")) {

                whatSdUpdate = 14;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }

            if (textIn.contains("Copy success")) {

                whatSdUpdate = 15;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }



            if (textIn.contains("ComDone")) {

                whatSdUpdate = 2;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);


            }
            if (textIn.contains("Error") || textIn.contains("ERROR")) {

                whatSdUpdate = 9;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);
                sendBroadcast(intent);

            }

            if (textIn.contains("Start Copy")) {

                whatSdUpdate = 4;

                Intent intent = new Intent("ACTION_SD_UPDATE");
                intent.putExtra("INTENT_SD_UPDATE", soundIn);

                sendBroadcast(intent);

            }


            foundString = false;
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
    }


    /**
     * Holds font markers such as "+Blue" and file entries such as "Blue;hum.wav", in the order
     * they arrived.
     */
    public static ArrayList<String> allSounds = new ArrayList<>();

    /**
     * commit writes synchronously, so the data is on disk when this method returns.
     */
    public void saveToPrefs(String saberName) {

        soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
        SharedPreferences.Editor editor = soundsFile.edit();

        editor.putString(saberName + "_allSounds", new JSONArray(allSounds).toString());

        editor.putString(saberName + "password", password);

        editor.commit();

    }

    /**
     * Name of the SharedPreferences file. Keys in it start with the saber name, for example
     * "ELECTRUM_allSounds" and "ELECTRUMpassword".
     */
    public static String LOC_ALL_SOUNDS = "MyAllSounds";
    public static String MYSETTINGS = "MySettings";

    public static SharedPreferences soundsFile;

    /**
     * A missing or non-numeric profile number is swallowed by the inner catch. A missing sounds
     * key makes the JSON parse fail before the password is read, which leaves allSounds empty and
     * the password unchanged.
     */
    public void readFromPrefs(String saberName) {
        try {

            allSounds.clear();

            soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
            try {

                currentUserProfileName = soundsFile.getString(saberName + "_currentUserProfileName", null);

                currentUserProfile = Integer.valueOf(soundsFile.getString(saberName + "_currentUserProfileNumber", null));
            } catch (RuntimeException e) {
            }

            JSONArray test = new JSONArray(soundsFile.getString(saberName + "_allSounds", null));

            password = soundsFile.getString(saberName + "password", null);

            for (int i = 0; i < test.length(); i++) {
                allSounds.add(test.getString(i));
            }


        } catch (JSONException | RuntimeException e) {}

    }


    public void readSoundsPlist(String saberName) {
        //Load previously saved
        readFromPrefs(saberName);
        // With fewer than two stored entries, the list is replaced by a new empty one and the
        // stored password for this saber is reset to "1234". The password field itself is not
        // changed.
        if (allSounds.size() < 2){

            allSounds = new ArrayList<>();
            SharedPreferences.Editor editor = soundsFile.edit();
            editor.putString(saberName + "password", "1234");
            editor.commit();
        }



    }


    public EditText editPassword;
    public static AlertDialog.Builder builder1;
    public static AlertDialog alert11;
    public static AlertDialog alertApp;

    /**
     * Runs after ACTION_START_CONNECT. It loads the saber's saved sounds and password. If the user
     * typed a password, it must be exactly four digits; otherwise an error shows for 3 s and
     * nothing is sent. Then "XS,"+password is sent.
     */
    public void getSaberSounds() {

        readSoundsPlist(currentSaberName);

        if (editPassword.getText().length()>0 ){
            password = editPassword.getText().toString();
            if (editPassword.getText().length()!=4){
                alert11.dismiss();
                checkForEndTimer2.cancel();
                builder1 = new AlertDialog.Builder(this);
                builder1.setCancelable(false);

                alert11 = builder1.create();
                alert11.setTitle("Password is 4 number long only.");
                alert11.setMessage("");
                alert11.show();

                checkForEndTimer = new CountDownTimer(3000, 500) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        if (alert11.isShowing()) {
                            alert11.cancel();
                        }
                        editPassword.setText("");
                        editPassword.setVisibility(View.VISIBLE);
                        editPassword.requestFocus();
                        getBaseContext();
                        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                    }
                }.start();



                return;

            }
            else {

                String temp = editPassword.getText().toString();

                boolean numberOnly = true;

                // Every character is checked, so "12a4" is rejected even though its length is 4.
                for (int ig = 0; ig < (editPassword.getText().length()); ig++) {
                    char c = temp.charAt(ig);
                    if (!Character.isDigit(c)) {
                        numberOnly = false;

                    }
                }

                if (!numberOnly){

                    alert11.dismiss();
                    checkForEndTimer2.cancel();
                    builder1 = new AlertDialog.Builder(this);
                    builder1.setCancelable(false);

                    alert11 = builder1.create();
                    alert11.setTitle("Password can only be numbers.");
                    alert11.setMessage("");
                    alert11.show();

                    checkForEndTimer = new CountDownTimer(3000, 500) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            if (alert11.isShowing()) {
                                alert11.cancel();
                            }
                            editPassword.setText("");
                            editPassword.setVisibility(View.VISIBLE);
                            editPassword.requestFocus();
                            getBaseContext();
                            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                        }
                    }.start();


                    return;

                }

            }
        }


        // With saved sounds, the '+' and '-' font markers are counted first. For example,
        // ["+Blue","Blue;hum.wav","-Red"] gives 2. Both branches then send the same connect
        // command.
        if (allSounds != null && allSounds.size() != 0) {

            myCount = 0;

            numOfFontsHere = 0;

            for (int i = 0; i < allSounds.size(); i++) {

                if (allSounds.get(i).startsWith("+") || allSounds.get(i).startsWith("-")) {
                    numOfFontsHere++;
                }


            }

            waveDone = false;


            debugListString += getCurrentTimeStamp() + " Sending Connection \r\n";

            if (isD2){
                MldpBluetoothService.sendStringToSaber("XS," + password, true);
            }
            else {
                // Only non-D2 sabers set sendDummy before the connect command is sent.
                sendDummy = true;
                MldpBluetoothService.sendStringToSaber("XS," + password, true);
            }

        }
        else{
            waveDone = false;
            myCount = 0;

            debugListString += getCurrentTimeStamp() + " Sending Connection \r\n";

            if (isD2){
                MldpBluetoothService.sendStringToSaber("XS," + password, true);
            }
            else {
                sendDummy = true;
                MldpBluetoothService.sendStringToSaber("XS," + password, true);
            }

        }

        editPassword.setVisibility(View.INVISIBLE);

    }


    /**
     * Returns the result of enable or disable when a change is needed, and true when the radio is
     * already in the requested state.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = defaultAdapter.isEnabled();
        if (enable && !isEnabled) {
            return defaultAdapter.enable();
        }
        else if (!enable && isEnabled) {
            return defaultAdapter.disable();
        }
        return true;
    }


    public void dismissKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }


    // Calls the hidden BluetoothGatt.refresh() to clear the cached services
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean result = (Boolean) localMethod.invoke(gatt);
                SystemClock.sleep(1500);
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }


    public static String lastCommandSent1 = "";


    public static int noCommsCount = 0;

    public static ArrayList<String> allBladeColors = new ArrayList<>();

    public static ArrayList<String> customFont = new ArrayList<>();
    public static String whatCustomFontSound = "";

    public static boolean alreadyGotFiles = false;

    public static int whatSdUpdate = 0;

    public static boolean success = false;

    public static int errorCounter = 0;

    public static int totalFilesToSend = 0;

    public static int successCount = 0;

    public static int whatProfile = 2;

    public static int swingType = 0;

    public static int curtBassMax = 0;
    public static int curtBassInt = 0;
    public static int curtMidMax = 0;
    public static int curtMidInt = 0;
    public static int curtReverbMax = 0;
    public static int curtReverbInt = 0;
    public static int classicAddInt = 0;
    public static int clashSensitivity = 0;
    public static int curtMotionStart = 0;
    public static int curtMotionSpeed = 0;

    public static int saberType = 0;

    public static boolean isD2 = false;


    /**
     * Holds the part of a line received so far, until its '\r' arrives.
     */
    public String allNewData = "";
    public String newData = "";

    public boolean dontReadRSSI = false;


    public static int pixelProfile = 0;


    public static boolean gotNewAck = false;


    public static int trebleGain = 0;
    public static int bassGain = 0;
    public static int midGain = 0;
    public static int hiFreq1 = 0;
    public static int hiFreq2 = 0;
    public static int hiFreq3 = 0;
    public static int hiFreq4 = 0;
    public static int loFreq1 = 0;
    public static int loFreq2 = 0;
    public static int loFreq3 = 0;
    public static int loFreq4 = 0;

    public static int buttonMotionOff = 0;
    public static int buttonSensitivity = 0;

    public static int bottonHold1ON = 0;
    public static int bottonHold1OFF = 0;

    public static int bottonHold2ON = 0;
    public static int bottonHold2OFF = 0;

    public static int blasterHoldTime = 0;

    public static int blasterMinAngle = 0;

    public static int sleepWaitTime = 0;

    public static int manualBlaster = 0;

    public static int udSwingDetect;


    /**
     * Entries have the form "folder,flag", with flag 0 or 1. The "SD," replies add them and
     * "NewSMOOTH" sets the flag to 1.
     */
    public static ArrayList<String> sdDirectories = new ArrayList<>();

    /**
     * Both start at 1 and are replaced by the "HRev:" and "SRev:" replies. A hardware revision of
     * 1 or less makes the saber a D2.
     */
    public static float hardwareRev = 1;
    public static float firmwareRev = 1;


    /**
     * The last item parsed from a sound, colour or file line. The SD status broadcasts also send
     * it along.
     */
    public static String soundIn = "";


    public static String currentSaberName = "";

    public static int whatSaber;


    public static CountDownTimer sendTimer;

    public static CountDownTimer scanStartTimer;


    private final static int REQUEST_FINE_LOCATION = 0;
    private final static int REQUEST_COARSE_LOCATION = 1;

    /**
     * Cancels the shared dialog. Only when this activity is current does it offer two choices:
     * open the system Bluetooth app's settings page and disconnect, or just close the message.
     */
    public void openBluetoothSystemApp(){

        if (alert11.isShowing()) {
            alert11.cancel();
        }

        if (currentActivity == this) {


            alertDialog = new AlertDialog.Builder(currentActivity).create();
            alertDialog.setTitle("Communication ERROR!");
            alertDialog.setMessage("Some phones it may be required to clear Bluetooth Data. We can " +
                    "redirect you there." + "\r\n\r\n1. Press CLEAR BLUETOOTH DATA below"
                    + "\r\n2. Once redirected CLICK on STORAGE" + "\r\n3. Then CLICK on CLEAR DATA"
                    + "\r\n4. CLICK the < (BACK) until you are back at the Unity App.");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "CLEAR BLUETOOTH DATA", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Targets the package com.android.bluetooth. If no activity can open it,
                        // the exception is caught and a toast is shown instead.
                        intent.setData(Uri.parse("package:com.android.bluetooth"));
                        currentActivity.startActivity(intent);

                        reconnectNow = false;
                        bleService.disconnect();

                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Cound not open the System Bluetooth App", Toast.LENGTH_LONG).show();
                    }
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "EXIT AND TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            alertDialog.show();

        }

    }


    public static String whatButtonVariable = "";
    public static int whatButtonValue = 0;


    public static ArrayList<String> allFontFiles = new ArrayList<>();
    public static int fontCounter = 0;
    public static ArrayList<String> currentFontFiles = new ArrayList<>();
    /**
     * Stays -1 until a "Fonty:" line sets it, so a "NewSMOOTH" line before then fails and the
     * catch absorbs it.
     */
    public static int currentFont = -1;
    public static String currentFontName = "No Font";


    public static boolean noAck = false;


    public static int resendCount = 0;
    public static String oldCommand = "";
}
