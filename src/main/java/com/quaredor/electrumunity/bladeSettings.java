/*
 * Shows and edits the blade, flicker and clash color settings of the device reached through
 * MldpBluetoothService, keeping all live values in static fields of MainActivity. onCreate builds
 * a fixed 13-row settings list and a strip of 12 profile swatches, and wires their touch, click,
 * scroll and save handlers. onStart asks the device for profile data with a WCP command, and the
 * broadcast receiver registered in onResume passes each reply to setBladePickers, which paints one
 * swatch, or to reloadBladeList, which redraws the rows from MainActivity state. Row clicks open
 * colorSettings or change a setting and send it at once. The save button sends every value after a
 * short delay and then watches MainActivity.checkForEnd for confirmation.
 */
package com.quaredor.electrumunity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class bladeSettings extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance; onCreate replaces it each time the screen is
     * built, and it always reads from expandCellsRowsItems.
     */
    public static ExtraClasses.expandCellRowsAdapter expandCells_rows_adapter;
    /**
     * Rows are addressed by fixed position throughout: 0 blade color, 1 pixel profile, 3 with
     * audio, 4 with pulse, 5 flicker duration, 6 flicker color, 8 clash color, 9 clash duration,
     * 10 use profile. reloadBladeList and the click handler depend on this order, so inserting or
     * removing a row shifts every one of those indexes.
     */
    public static ArrayList<ExtraClasses.expandCellRows> expandCellsRowsItems = new ArrayList<ExtraClasses.expandCellRows>();
    public ListView bladeList;
    public RelativeLayout layout;
    public TextView txtTitle;
    public View thisView;
    public Button saveButton;
    /**
     * checkForEndTimer waits 200 ms before the save commands go out; checkForEndTimer2 then spends
     * 5 seconds watching for the save to be confirmed.
     */
    public static CountDownTimer checkForEndTimer, checkForEndTimer2;
    private Button btnBack;
    private ImageView imgBlade1, imgBlade2, imgBlade3, imgBlade4, imgBlade5, imgBlade6, imgBlade7, imgBlade8, imgBlade9, imgBlade10, imgBlade11, imgBlade12;
    private HorizontalScrollView hsView;
    /**
     * 99 is the sentinel for "no row is expanded"; oldRow and oldCellView together record which
     * row the default click case expanded so it can be collapsed on the next click or scroll.
     */
    private int oldRow = 99, whatPos = 99;
    private View oldCellView;

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(bleServiceReceiver);
        // The guard keeps the count from going negative if onStop runs more often than onStart.
        if (MainActivity.sessionDepth > 0) MainActivity.sessionDepth -= 1;
        // A depth of zero means no screen that counts itself is in the foreground, so the
        // Bluetooth link is dropped and this activity closes instead of staying in the back stack.
        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected)
                MainActivity.bleService.disconnect();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        MainActivity.sessionDepth += 1;
        if (MainActivity.isD2) {
            MainActivity.sendDummy = true;
            MldpBluetoothService.sendStringToSaber("WCP", true);
            MainActivity.noAck = false;
        } else {
            MainActivity.setAlert(bladeSettings.this, "Retrieving info.", "Getting all the page info.", 25000);

            // Recorded so code elsewhere that works through MainActivity.currentActivity acts on
            // this screen while the replies arrive.
            MainActivity.currentActivity = this;
            MainActivity.sendDummy = true;
            MainActivity.noAck = true;
            // The cache is considered complete only with exactly 12 entries, one per swatch; in
            // that case the swatches are painted from it right away and WCP0 is sent, otherwise
            // WCP1 is sent and the swatches wait for broadcast replies.
            if (MainActivity.allBladeColors.size() != 12) {
                MldpBluetoothService.sendStringToSaber("WCP1", true);
            } else {
                for (int i = 0; i < MainActivity.allBladeColors.size(); i++) {
                    setBladePickers(MainActivity.allBladeColors.get(i));
                }
                MldpBluetoothService.sendStringToSaber("WCP0", true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_COLOR_UPDATE");
        filter.addAction("ACTION_BLADE_COLOR_IN_UPDATE");
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, filter);

        // An empty lastSaberMac means no device was ever connected, so no reconnect is tried.
        if (!MainActivity.btStateConnected && !MainActivity.lastSaberMac.equals("")) {
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }
    }

    /**
     * Handles two broadcasts: ACTION_COLOR_UPDATE redraws the rows, and
     * ACTION_BLADE_COLOR_IN_UPDATE carries one profile's color string for setBladePickers.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_COLOR_UPDATE".equals(action)) {
                // The extra's content is not read; its presence alone triggers the redraw.
                if (intent.getStringExtra("INTENT_COLOR_UPDATE") != null) {
                    reloadBladeList();
                    // No space is inserted and the index is shown one-based, so bladeProfile 0
                    // displays as "Blade Profile1".
                    txtTitle.setText("Blade Profile" + (MainActivity.bladeProfile + 1));
                }
            }
            if ("ACTION_BLADE_COLOR_IN_UPDATE".equals(action)) {
                final String gotColors = intent.getStringExtra("INTENT_BLADE_COLOR_IN_UPDATE");
                if (gotColors != null) setBladePickers(gotColors);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swatch views, list and buttons below must be looked up after setContentView or
        // findViewById returns null.
        setContentView(R.layout.activity_blade_settings);

        bladeList = (ListView) findViewById(R.id.bladeList);
        saveButton = (Button) findViewById(R.id.btnSave);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnBack = (Button) findViewById(R.id.btnBack);
        imgBlade1 = (ImageView) findViewById(R.id.imgBlade1);
        imgBlade2 = (ImageView) findViewById(R.id.imgBlade2);
        imgBlade3 = (ImageView) findViewById(R.id.imgBlade3);
        imgBlade4 = (ImageView) findViewById(R.id.imgBlade4);
        imgBlade5 = (ImageView) findViewById(R.id.imgBlade5);
        imgBlade6 = (ImageView) findViewById(R.id.imgBlade6);
        imgBlade7 = (ImageView) findViewById(R.id.imgBlade7);
        imgBlade8 = (ImageView) findViewById(R.id.imgBlade8);
        imgBlade9 = (ImageView) findViewById(R.id.imgBlade9);
        imgBlade10 = (ImageView) findViewById(R.id.imgBlade10);
        imgBlade11 = (ImageView) findViewById(R.id.imgBlade11);
        imgBlade12 = (ImageView) findViewById(R.id.imgBlade12);
        hsView = (HorizontalScrollView) findViewById(R.id.scrollBladeColor);

        // Saving is only offered on D2 devices; elsewhere the button stays in the layout but
        // cannot be seen or tapped.
        if (!MainActivity.isD2) saveButton.setVisibility(View.INVISIBLE);

        layout = (RelativeLayout) findViewById(R.id.fullScreenLayout);

        //build the settings list
        expandCells_rows_adapter = new ExtraClasses.expandCellRowsAdapter(this, R.layout.expand_view_cell, expandCellsRowsItems);
        // The row list is static, so without clearing it a second onCreate would append another 13
        // rows after the old ones and every fixed index would point at stale data.
        expandCellsRowsItems.clear();
        // The icon and label values here are only a starting state; reloadBladeList rewrites rows
        // 1, 3 through 6 and 8 through 10 from MainActivity state after clicks and color updates.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline_config, R.drawable.blank, 0, "BLADE COLOR", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0, "PIXEL PROFILE", "", "FLICKER", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "FLICKER SETUP", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, R.drawable.check, R.drawable.checkbox, 0, 0, "WITH AUDIO", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "WITH PULSE", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "DURATION", "", String.valueOf(MainActivity.flickerDuration) + "ms", "", 2, false, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline_config, R.drawable.blank, 0, "COLOR", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, R.drawable.test, 0, 0, 0, "CLASH SETUP", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline_config, R.drawable.blank, 0, "COLOR", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "DURATION", "", String.valueOf(MainActivity.clashDuration) + "ms", "", 2, false, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.checkbox, 0, 0, "USE PROFILE", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        // The two trailing rows have no labels and use the same flag values as the FLICKER SETUP
        // and CLASH SETUP header rows.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        bladeList.setAdapter(expandCells_rows_adapter);

        //setup color image pickers
        imgBlade1.setOnTouchListener(new View.OnTouchListener() {
            // Selects profile 0 and sends its index zero-padded to three digits, here "NCP000".
            // onTouch runs for each touch event the swatch receives, not once per tap, and
            // returning false lets the event continue to the scroll view.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 0;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });
        imgBlade2.setOnTouchListener(new View.OnTouchListener() {
            // Same as the first swatch with index 1, sending "NCP001"; each of the 12 swatches
            // maps to index 0 through 11 in order.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 1;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });
        imgBlade3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 2;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 3;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade5.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 4;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade6.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 5;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade7.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 6;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade8.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 7;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade9.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 8;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade10.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 9;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade11.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 10;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });

        imgBlade12.setOnTouchListener(new View.OnTouchListener() {
            // Last swatch, index 11, sending "NCP011".
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.bladeProfile = 11;
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", MainActivity.bladeProfile), true);
                return false;
            }
        });
        //reload if swiping left or right.
        hsView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the swatch strip repaints all swatches from the cached profile strings,
            // so colors stay current while scrolling; returning false keeps the scroll itself
            // working.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                for (int i = 0; i < MainActivity.allBladeColors.size(); i++) {
                    setBladePickers(MainActivity.allBladeColors.get(i));
                }
                return false;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Go back to the main activity
                finish();
            }
        });
        //cancel expandable view if scrolling
        bladeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (oldRow != 99) {
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();
                    if (holder.alwaysExpanded) {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), true, holder.showEQ3, true,false,"","","","","",""));
                    } else {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, false, false,"","","","","",""));
                    }
                    // Reset before notifying so a second scroll event does not collapse the same
                    // row again.
                    oldRow = 99;
                    expandCells_rows_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2,
                                 int arg3) {
            }
        });
        //expandable list items
        bladeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos,
                                    long id) {
                ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) view.getTag();

                if (holder.isTitle3) return;

                holder.frontIcon3.getId();
                if (oldRow != 99) {
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder2 = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();
                    if (holder2.alwaysExpanded) {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, holder2.frontLabel3.getText().toString(), holder2.middleLabel3.getText().toString(), holder2.backLabel3.getText().toString(), holder2.extraLabel3.getText().toString(), 2, false, true, holder2.soundType3.getText().toString(), true, holder2.showEQ3, true,false,"","","","","",""));
                    } else {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, holder2.frontLabel3.getText().toString(), holder2.middleLabel3.getText().toString(), holder2.backLabel3.getText().toString(), holder2.extraLabel3.getText().toString(), 2, false, true, holder2.soundType3.getText().toString(), false, holder2.showEQ3, false, false,"","","","","",""));
                    }
                    expandCells_rows_adapter.notifyDataSetChanged();
                }
                Intent settingsIntentColor = new Intent(bladeSettings.this, colorSettings.class);
                whatPos = pos;
                // Dispatch is by visible label, so renaming a label in onCreate moves that row to
                // the default expand behavior.
                switch (holder.frontLabel3.getText().toString()) {
                    case "BLADE COLOR":
                        MainActivity.currentColorProfile = "BLADE";
                        startActivity(settingsIntentColor);
                        oldRow = 99;
                        break;
                    // Two rows share the label COLOR, so position decides which color profile
                    // colorSettings edits: 6 is flicker and 8 is clash; any other position opens
                    // nothing.
                    case "COLOR":
                        if (pos == 6) {
                            MainActivity.currentColorProfile = "FLICKER";
                            startActivity(settingsIntentColor);
                        }
                        if (pos == 8) {
                            MainActivity.currentColorProfile = "CLASH";
                            startActivity(settingsIntentColor);
                        }
                        oldRow = 99;
                        break;
                    case "PIXEL PROFILE":
                        // Cycles through the six profiles 0 to 5 and wraps, e.g. 5 becomes 6, is
                        // reset to 0, and "BPP000" is sent.
                        MainActivity.pixelProfile++;
                        if (MainActivity.pixelProfile > 5) MainActivity.pixelProfile = 0;
                        MainActivity.sendDummy = true;
                        MldpBluetoothService.sendStringToSaber(String.format("BPP%03d", MainActivity.pixelProfile), true);

                        oldRow = 99;
                        break;
                    // Audio and pulse are mutually exclusive. Only the audio flag is sent, so
                    // choosing audio sends "FWA001" and choosing pulse sends "FWA000". Each is
                    // sent three times without the acknowledgement flag.
                    case "WITH AUDIO":
                        MainActivity.flickerWAudio = true;
                        MainActivity.flickerWPulse = false;
                        oldRow = 99;
                        String command = String.format("FWA%03d", (MainActivity.flickerWAudio ? 1 : 0));
                        MldpBluetoothService.sendStringToSaber(command, false);
                        MldpBluetoothService.sendStringToSaber(command, false);
                        MldpBluetoothService.sendStringToSaber(command, false);
                        break;
                    case "WITH PULSE":
                        MainActivity.flickerWAudio = false;
                        MainActivity.flickerWPulse = true;
                        oldRow = 99;
                        String command2 = String.format("FWA%03d", (MainActivity.flickerWAudio ? 1 : 0));
                        MldpBluetoothService.sendStringToSaber(command2, false);
                        MldpBluetoothService.sendStringToSaber(command2, false);
                        MldpBluetoothService.sendStringToSaber(command2, false);
                        break;
                    // Rows with other labels, such as DURATION and USE PROFILE, are replaced with
                    // an expanded copy and remembered in oldRow and oldCellView so the next click
                    // or scroll can collapse them.
                    default:
                        expandCellsRowsItems.set(pos, new ExtraClasses.expandCellRows(holder.frontIcon3.getId(), holder.backIcon3.getId(), 0, holder.plusIcon3.getId(), holder.colorIcon3.getId(), holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), true, holder.showEQ3, holder.alwaysExpanded,false,"","","","","",""));
                        oldRow = pos;
                        oldCellView = view;
                        break;
                }
                // Runs after every non-header click so labels and checkboxes reflect the
                // MainActivity flags just changed.
                reloadBladeList();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent while disconnected, so no dialog or timer starts.
                if (!MainActivity.btStateConnected) {
                    Toast.makeText(bladeSettings.this, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                } else {
                    new saberView();
                    // The dialog is stored in MainActivity.alert11 so the timers below can later
                    // retitle it or close it. It cannot be dismissed by the user, so only the
                    // timer or other code can close it.
                    MainActivity.builder1 = new AlertDialog.Builder(bladeSettings.this);
                    MainActivity.builder1.setTitle("Saving Now");
                    MainActivity.builder1.setMessage("Saving color settings.");
                    MainActivity.builder1.setCancelable(false);
                    MainActivity.alert11 = MainActivity.builder1.create();
                    MainActivity.alert11.show();
                    checkForEndTimer = new CountDownTimer(200, 200) {
                        public void onTick(long millisUntilFinished) {
                        }

                        // Sends 16 commands covering blade color, flicker audio, duration and
                        // color, clash duration and color, and the use-profile flag. Colors are
                        // truncated to int and padded to three digits, e.g. a red of 255.0 becomes
                        // "BCR255" and 7.9 becomes "BCR007"; %03d only sets a minimum width, so a
                        // duration of 1500 is sent as "FD1500".
                        public void onFinish() {
                            MldpBluetoothService.sendStringToSaber(String.format("BCR%03d", (int) MainActivity.bladeColorRed), false);
                            MldpBluetoothService.sendStringToSaber(String.format("BCG%03d", (int) MainActivity.bladeColorGreen), false);
                            MldpBluetoothService.sendStringToSaber(String.format("BCB%03d", (int) MainActivity.bladeColorBlue), false);
                            MldpBluetoothService.sendStringToSaber(String.format("BCW%03d", (int) MainActivity.bladeColorWhite), false);

                            MldpBluetoothService.sendStringToSaber(String.format("FWA%03d", (MainActivity.flickerWAudio ? 1 : 0)), false);
                            MldpBluetoothService.sendStringToSaber(String.format("FD%03d", MainActivity.flickerDuration), false);
                            MldpBluetoothService.sendStringToSaber(String.format("FCR%03d", (int) MainActivity.flickerColorRed), false);
                            MldpBluetoothService.sendStringToSaber(String.format("FCG%03d", (int) MainActivity.flickerColorGreen), false);
                            MldpBluetoothService.sendStringToSaber(String.format("FCB%03d", (int) MainActivity.flickerColorBlue), false);
                            MldpBluetoothService.sendStringToSaber(String.format("FCW%03d", (int) MainActivity.flickerColorWhite), false);

                            MldpBluetoothService.sendStringToSaber(String.format("CD%03d", MainActivity.clashDuration), false);
                            MldpBluetoothService.sendStringToSaber(String.format("CCR%03d", (int) MainActivity.clashColorRed), false);
                            MldpBluetoothService.sendStringToSaber(String.format("CCG%03d", (int) MainActivity.clashColorGreen), false);
                            MldpBluetoothService.sendStringToSaber(String.format("CCB%03d", (int) MainActivity.clashColorBlue), false);
                            MldpBluetoothService.sendStringToSaber(String.format("CCW%03d", (int) MainActivity.clashColorWhite), false);
                            MldpBluetoothService.sendStringToSaber(String.format("BCO%03d", (MainActivity.bladeColorOn ? 1 : 0)), false);

                            // The first tick arrives at about 5000 ms left, the next at about 3000
                            // and then about 1000. The 3100 threshold skips the first tick, so if
                            // checkForEnd is still false about 2 seconds in, the dialog changes to
                            // "Save FAILED".
                            checkForEndTimer2 = new CountDownTimer(5000, 2000) {
                                public void onTick(long millisUntilFinished) {
                                    //no end confirmation in time means the save failed.
                                    if (millisUntilFinished < 3100 && !MainActivity.checkForEnd) {
                                        MainActivity.alert11.setTitle("Save FAILED");
                                        MainActivity.alert11.setMessage("Please Reconnect and try again.");
                                    }
                                }

                                // The dialog is closed here only when no confirmation came.
                                // checkForEnd is then cleared so the next save starts out
                                // unconfirmed.
                                public void onFinish() {
                                    if (!MainActivity.checkForEnd) MainActivity.alert11.cancel();
                                    MainActivity.checkForEnd = false;
                                }
                            };
                            checkForEndTimer2.start();
                        }
                    };
                    checkForEndTimer.start();
                }
            }
        });
    }

    /**
     * Rebuilds rows 1, 3, 4, 5, 6, 8, 9 and 10 from the MainActivity values, then notifies the
     * adapter once so the list redraws.
     */
    private void reloadBladeList() {
        boolean flickerDurationExpanded = expandCellsRowsItems.get(5).iseExpanded3;

        String profile = "";
        // Profiles 0 to 5 map to names; any other value leaves the label empty.
        if (MainActivity.pixelProfile == 0) profile = "FLICKER";
        if (MainActivity.pixelProfile == 1) profile = "UNSTABLE";
        if (MainActivity.pixelProfile == 2) profile = "FLAME";
        if (MainActivity.pixelProfile == 3) profile = "VEGAS";
        if (MainActivity.pixelProfile == 4) profile = "SOLID";
        if (MainActivity.pixelProfile == 5) profile = "RAINBOW";
        expandCellsRowsItems.set(1, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0, "PIXEL PROFILE", "", profile, "", 2, false, true, "", false, false, false,false,"","","","","",""));

        // If both flags are set, audio wins and pulse is cleared, so at most one of the two rows
        // shows as checked.
        if (MainActivity.flickerWAudio) MainActivity.flickerWPulse = false;

        if (MainActivity.flickerWAudio) {
            expandCellsRowsItems.set(3, new ExtraClasses.expandCellRows(0, 0, R.drawable.checkbox, 0, 0, "WITH AUDIO", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        } else {
            expandCellsRowsItems.set(3, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "WITH AUDIO", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        }

        if (MainActivity.flickerWPulse) {
            expandCellsRowsItems.set(4, new ExtraClasses.expandCellRows(0, 0, R.drawable.checkbox, 0, 0, "WITH PULSE", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        } else {
            expandCellsRowsItems.set(4, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "WITH PULSE", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        }

        // The duration rows read their own current expanded state before being replaced, so a new
        // duration value does not collapse a row the user has open.
        expandCellsRowsItems.set(5, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "DURATION", "", String.valueOf(MainActivity.flickerDuration) + "ms", "", 2, false, false, "", expandCellsRowsItems.get(5).iseExpanded3, false, false,false,"","","","","",""));
        expandCellsRowsItems.set(6, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline_config, 0, R.drawable.blank, "COLOR", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        expandCellsRowsItems.set(8, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline_config, 0, R.drawable.blank, "COLOR", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));

        expandCellsRowsItems.set(9, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "DURATION", "", String.valueOf(MainActivity.clashDuration) + "ms", "", 2, false, false, "", expandCellsRowsItems.get(9).iseExpanded3, false, false,false, "","","","","",""));
        // The checkbox drawable is used when bladeColorOn is false and the outline when it is
        // true.
        if (!MainActivity.bladeColorOn) {
            expandCellsRowsItems.set(10, new ExtraClasses.expandCellRows(0, 0, R.drawable.checkbox, 0, 0, "USE PROFILE", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        } else {
            expandCellsRowsItems.set(10, new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, 0, 0, "USE PROFILE", "", "", "", 2, false, true, "", false, false, false,false,"","","","","",""));
        }


        expandCells_rows_adapter.notifyDataSetChanged();
    }

    /**
     * Parses base-16 text, e.g. "FF" gives 255 and "80" gives 128. Input longer than three
     * characters is replaced with "0" and yields 0, and text that is not hex throws
     * NumberFormatException.
     */
    public int HexToInteger(String input) {
        if (input.length() > 3) input = "0";
        int result = Integer.parseInt(input, 16);
        return result;
    }

    /**
     * Expects a comma-separated string of at least five fields: a decimal profile index, then red,
     * green, blue and white in hex, with an optional leading "[". For example "[3,FF,80,00,10"
     * paints the fourth swatch rgb(255, 128, 0). Fewer fields throw
     * ArrayIndexOutOfBoundsException, and an index outside 0 to 11 paints nothing.
     */
    private void setBladePickers(String gotColors) {

        gotColors = gotColors.replace("[", "");  //remove the left bracket
        String[] values = gotColors.split(",");
        int pNumber = Integer.valueOf(values[0]);
        float newRed = HexToInteger(values[1]);
        float newGreen = HexToInteger(values[2]);
        float newBlue = HexToInteger(values[3]);
        final float newWhite = HexToInteger(values[4]);

        if (pNumber == 0) {
            // When red, green and blue are all 0 or 1 the swatch is painted rgb(1, 1, 1), so
            // "0,0,0" and "1,0,1" end up with the same color.
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade1.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade1.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 1) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade2.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade2.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 2) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade3.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade3.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 3) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade4.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade4.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 4) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade5.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade5.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 5) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade6.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade6.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 6) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade7.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade7.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 7) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade8.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade8.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 8) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade9.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade9.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 9) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade10.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade10.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        if (pNumber == 10) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade11.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade11.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
        }
        // Profile 11 is the last reply expected. Besides painting the twelfth swatch it closes the
        // dialog if it is still showing and turns acknowledgements back on.
        if (pNumber == 11) {
            if (newRed <= 1 && newGreen <= 1 && newBlue <= 1) {
                imgBlade12.setBackgroundColor(Color.rgb(1, 1, 1));
            } else {
                imgBlade12.setBackgroundColor(Color.rgb((int) newRed, (int) newGreen, (int) newBlue));
            }
            //last profile received, close the retrieving dialog
            if (MainActivity.alert11.isShowing()) {
                MainActivity.alert11.dismiss();
                // Stops the shared MainActivity timer so it cannot act on the dialog after it has
                // been dismissed here.
                MainActivity.checkForEndTimer2.cancel();
                MainActivity.alert11.cancel();
            }
            MainActivity.noAck = false;
        }
    }

}
