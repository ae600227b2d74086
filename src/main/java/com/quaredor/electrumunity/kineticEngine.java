/*
 * Shows and edits the saber's motion settings as a scrolling list of expandable rows, backed by
 * static fields on MainActivity. onCreate builds a fixed list of 22 rows, binds it to the list
 * view and calls reloadMotionList, which rewrites the value rows by index from those static
 * fields. Tapping the profile row or one of the three switch rows changes a static field, sends a
 * short command string to the saber and redraws the list. Tapping any other non-title row expands
 * it. oldRow and oldCellView track the one open row so that a later tap or a scroll can collapse
 * it. Incoming "ACTION_MOTION_UPDATE" broadcasts copy a value into the matching static field and
 * redraw. onStart asks the saber for the page data, onResume registers the receiver and reconnects
 * if needed, and onStop unregisters it.
 */
package com.quaredor.electrumunity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Row positions are fixed by the order of the add calls in onCreate. reloadMotionList writes to
 * hard-coded indices 0 to 19, so every row must be added before the first reload, and inserting or
 * removing a row shifts every index that follows.
 */
public class kineticEngine extends AppCompatActivity {
    public RelativeLayout layout2;
    /**
     * Row view captured on the tap that expanded oldRow. Its holder tag is read back later to copy
     * the row's labels into the model when the row is collapsed, so it is only meaningful while
     * oldRow is not 99.
     */
    private View oldCellView;
    // 99 means no row is currently expanded
    private int oldRow = 99;
    /**
     * Text shown on the MOTION PROFILE row. It is recomputed from MainActivity.whatProfile before
     * each use. A profile value outside 0 to 2 leaves whatever label was set last, "SMOOTH" at
     * first.
     */
    String whatProfileLabel = "SMOOTH";
    /**
     * Static, so the adapter and its row list outlive this activity instance. Each onCreate
     * replaces the adapter and empties and refills the same list object.
     */
    public static ExtraClasses.expandCellRowsAdapter expandCells_rows_adapter;
    public static ArrayList<ExtraClasses.expandCellRows> expandCellsRowsItems = new ArrayList<ExtraClasses.expandCellRows>();
    private Button btnBack;
    private ListView kineticList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before findViewById. Otherwise both lookups below return null and the
        // listener setup fails.
        setContentView(R.layout.activity_kinetic_engine);

        btnBack = (Button) findViewById(R.id.btnBack);
        kineticList = (ListView) findViewById(R.id.kineticList);

        // The adapter is given the static list before it is cleared. Both refer to the same list
        // object, so the rows added below are the ones the adapter shows.
        expandCells_rows_adapter = new ExtraClasses.expandCellRowsAdapter(this, R.layout.expand_view_cell,
                expandCellsRowsItems);
        // Clearing drops rows left from an earlier instance. Without it the new rows would be
        // appended after the old ones and the fixed indices used by reloadMotionList would point
        // at stale rows.
        expandCellsRowsItems.clear();

        // Maps the numeric profile to its label: 0 gives CLASSIC, 1 gives HYBRID and 2 gives
        // SMOOTH. The three ifs are independent, so any other value keeps the field's current
        // text.
        if (MainActivity.whatProfile == 0) {
            whatProfileLabel = "CLASSIC";
        }
        if (MainActivity.whatProfile == 1) {
            whatProfileLabel = "HYBRID";
        }
        if (MainActivity.whatProfile == 2) {
            whatProfileLabel = "SMOOTH";
        }

        // Index 0 is the MOTION PROFILE row. A tap on it cycles the profile instead of expanding
        // it, because the click handler matches its front label exactly.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "MOTION PROFILE", "", whatProfileLabel, "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        // Index 1 is a section header, built with the same flag pattern as the other header rows
        // at 10, 12 and 15 and the blank rows at 20 and 21.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "SMOOTH SETTINGS", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        // Index 2 shows the raw curtBassMax here. The reloadMotionList call at the end of onCreate
        // replaces it with the scaled decibel text. Rows 2 and 4 are the only rows built with the
        // three flags that reloadMotionList copies as iseExpanded3, showEQ3 and alwaysExpanded all
        // set to true.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "SWING MAX BASS BOOST", "", MainActivity.curtBassMax + " dB", "", 2, false, true, "", true, true, true, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "SWING BASS INTERVAL", "", String.valueOf(MainActivity.curtBassInt), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "SWING MAX MID BOOST", "", MainActivity.curtMidMax + " dB", "", 2, false, true, "", true, true, true, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "SWING MID INTERVAL", "", String.valueOf(MainActivity.curtMidInt), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "REVERB MAX INTENSITY", "", String.valueOf(MainActivity.curtReverbMax), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "REVERB INTERVAL", "", String.valueOf(MainActivity.curtReverbInt), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        // Index 8 and index 13 share the label "SWING START DETECTION", and index 9 and index 14
        // share "SWING SWITCH SPEED". Both pairs fall to the default branch of the click handler,
        // so the duplicate labels do not change what a tap does.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "SWING START DETECTION", "", String.valueOf(MainActivity.curtMotionStart), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "SWING SWITCH SPEED", "", String.valueOf(MainActivity.curtMotionSpeed), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "HYBRID SETTINGS", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "CLASSIC ADD INTERVAL", "", String.valueOf(MainActivity.classicAddInt), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "CLASSIC SETTINGS", "", "", "", 2, true, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "SWING START DETECTION", "", String.valueOf(MainActivity.motionStart), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "SWING SWITCH SPEED", "", String.valueOf(MainActivity.motionSwingSwitchSpeed), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "COMBINED SETTINGS", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        // Index 16 starts with the checkbox drawable whatever the state. reloadMotionList picks
        // checkbox or option_outline from MainActivity.autoLockup right afterwards.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.checkbox, R.drawable.blank, 0,
                "AUTO LOCKUP", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.checkbox, R.drawable.blank, 0,
                "CLASH ON SPIN", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "CLASH SENSITIVITY", "", String.valueOf(MainActivity.clashSensitivity), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        // Index 19 is given the boolean localizedLockup as text here, such as "false".
        // reloadMotionList then sets this row's back label to "" and shows the state only through
        // the icon.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0,
                "LOCALIZED LOCKUP", "", String.valueOf(MainActivity.localizedLockup), "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        // Index 20 and index 21 are two blank rows with empty labels. reloadMotionList never
        // rewrites them.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0,
                "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this screen. onStop then runs its sessionDepth bookkeeping as usual.
                finish();
            }
        });

        // The adapter has to be attached before reloadMotionList, whose notifyDataSetChanged makes
        // the list view draw the refreshed rows.
        kineticList.setAdapter(expandCells_rows_adapter);
        reloadMotionList();

        kineticList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change of scroll state collapses the open row. The row's current labels are
                // read from the holder of oldCellView and written back at oldRow as a fresh row
                // object, with the drawable arguments passed as 0.
                if (oldRow != 99) {
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder tag = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();
                    // Rows flagged alwaysExpanded keep their expanded flag and their
                    // alwaysExpanded flag when collapsed. Every other row has both set to false.
                    // For example, row 2 stays open, while row 3 closes.
                    if (tag.alwaysExpanded) {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(
                                0, 0, 0, 0, 0, tag.frontLabel3.getText().toString(),
                                tag.middleLabel3.getText().toString(),
                                tag.backLabel3.getText().toString(),
                                tag.extraLabel3.getText().toString(), 2, false, true,
                                tag.soundType3.getText().toString(), true, tag.showEQ3, true, false, "", "", "", "", "", ""));
                    } else {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(
                                0, 0, 0, 0, 0, tag.frontLabel3.getText().toString(),
                                tag.middleLabel3.getText().toString(),
                                tag.backLabel3.getText().toString(),
                                tag.extraLabel3.getText().toString(), 2, false, true,
                                tag.soundType3.getText().toString(), false, tag.showEQ3, false, false, "", "", "", "", "", ""));
                    }

                    // Clearing the marker keeps the next scroll event from rewriting the same row
                    // again.
                    oldRow = 99;
                    expandCells_rows_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        kineticList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder tag is set by the adapter on each row view. Title rows have isTitle3
                // set and ignore taps altogether.
                ExtraClasses.expandCellRowsAdapter.expandCellsHolder tag = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) view.getTag();

                if (tag.isTitle3) {
                    return;
                }

                tag.frontIcon3.getId();

                // Any previously open row is collapsed first, the same way the scroll listener
                // does it. oldRow itself is not reset here. The switch cases and the default
                // branch below clear it or replace it, except on the profile path when the entry's
                // flag is not "1".
                if (oldRow != 99) {
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder tagOld = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();
                    if (tagOld.alwaysExpanded) {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(
                                0, 0, 0, 0, 0, tagOld.frontLabel3.getText().toString(),
                                tagOld.middleLabel3.getText().toString(),
                                tagOld.backLabel3.getText().toString(),
                                tagOld.extraLabel3.getText().toString(), 2, false, true,
                                tagOld.soundType3.getText().toString(), true, tagOld.showEQ3, true, false, "", "", "", "", "", ""));
                    } else {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(
                                0, 0, 0, 0, 0, tagOld.frontLabel3.getText().toString(),
                                tagOld.middleLabel3.getText().toString(),
                                tagOld.backLabel3.getText().toString(),
                                tagOld.extraLabel3.getText().toString(), 2, false, true,
                                tagOld.soundType3.getText().toString(), false, tagOld.showEQ3, false, false, "", "", "", "", "", ""));
                    }

                    expandCells_rows_adapter.notifyDataSetChanged();
                }

                // Dispatch depends on the exact front label text. Renaming one of these four
                // labels in onCreate would silently send that row to the default expand branch.
                // Every other label, including the duplicated swing rows, leaves expId at -1.
                int expId = -1;
                switch (tag.frontLabel3.getText().toString()) {
                    case "MOTION PROFILE":
                        expId = 0;
                        break;
                    case "AUTO LOCKUP":
                        expId = 1;
                        break;
                    case "CLASH ON SPIN":
                        expId = 2;
                        break;
                    case "LOCALIZED LOCKUP":
                        expId = 3;
                        break;
                }

                switch (expId) {
                    case 0:
                        // The loop only acts on the entry whose index equals
                        // MainActivity.currentFont. Each entry is split on commas and its second
                        // field decides the path, so an entry must have at least two fields. If
                        // currentFont is out of range, nothing changes.
                        for (int i = 0; i < MainActivity.sdDirectories.size(); i++) {
                            String oneInfo[] = MainActivity.sdDirectories.get(i).split(",");

                            if (MainActivity.currentFont == i) {
                                // A second field of "1" cycles the profile 0 to 1, 1 to 2, and 2
                                // back to 0, then sends it as three digits. For example, from 2
                                // the profile becomes 0 and "MST000" is sent. Any other flag value
                                // forces profile 0 without sending anything.
                                if (oneInfo[1].equals("1")) {
                                    MainActivity.whatProfile++;
                                    if (MainActivity.whatProfile > 2) {
                                        MainActivity.whatProfile = 0;
                                    }
                                    oldRow = 99;
                                    // sendDummy is raised before every command this screen sends,
                                    // the same way in each of the toggle cases below.
                                    MainActivity.sendDummy = true;
                                    MldpBluetoothService.sendStringToSaber(String.format("MST%03d", MainActivity.whatProfile), true);
                                } else {
                                    MainActivity.whatProfile = 0;
                                }
                            }
                        }
                        break;
                    case 1:
                        // The three switch rows share one pattern: clear any open row, flip the
                        // static boolean, then send it as 000 or 001. For example, turning auto
                        // lockup on sends "MSA001".
                        oldRow = 99;
                        if (MainActivity.autoLockup) {
                            MainActivity.autoLockup = false;
                        } else {
                            MainActivity.autoLockup = true;
                        }
                        int autoInt = MainActivity.autoLockup ? 1 : 0;
                        MainActivity.sendDummy = true;
                        MldpBluetoothService.sendStringToSaber(String.format("MSA%03d", autoInt), true);
                        break;
                    case 2:
                        oldRow = 99;
                        if (MainActivity.clashOnSpin) {
                            MainActivity.clashOnSpin = false;
                        } else {
                            MainActivity.clashOnSpin = true;
                        }
                        int clashInt = MainActivity.clashOnSpin ? 1 : 0;
                        MainActivity.sendDummy = true;
                        MldpBluetoothService.sendStringToSaber(String.format("MSO%03d", clashInt), true);
                        break;
                    case 3:
                        oldRow = 99;
                        if (MainActivity.localizedLockup) {
                            MainActivity.localizedLockup = false;
                        } else {
                            MainActivity.localizedLockup = true;
                        }
                        int lockupInt = MainActivity.localizedLockup ? 1 : 0;
                        MainActivity.sendDummy = true;
                        MldpBluetoothService.sendStringToSaber(String.format("MSL%03d", lockupInt), true);
                        break;
                    default:
                        // Any other row, such as a value row, is marked expanded in the model. Its
                        // position and view are stored so that the next tap or scroll can collapse
                        // it.
                        expandCellsRowsItems.get(position).iseExpanded3 = true;
                        oldRow = position;
                        oldCellView = view;
                        break;
                }

                // Runs on every handled tap, including the branch that only expands a row. This
                // refreshes the profile label and toggle icons and also calls
                // notifyDataSetChanged.
                reloadMotionList();
            }
        });
    }

    /**
     * The receiver registered in onResume is unregistered on every stop. sessionDepth counts
     * started screens across the app and is never decremented below 0. Only when it reaches 0 is
     * the saber disconnected and this screen finished. While another started screen is still
     * counted, the connection stays up.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(bleServiceReceiver);

        if (MainActivity.sessionDepth > 0) {
            MainActivity.sessionDepth--;
        }

        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected) {
                MainActivity.bleService.disconnect();
            }

            finish();
        }
    }

    @Override
    protected void onStart() {
        // sessionDepth is incremented on every start. This pairs with the decrement in onStop, so
        // moving between app screens keeps the count above 0.
        super.onStart();

        MainActivity.sessionDepth++;
        // currentActivity is set on each start, so it points at the screen that started most
        // recently.
        MainActivity.currentActivity = this;

        // The alert is opened before "XM" is sent. The "HC" branch of the receiver below is the
        // only code in this activity that dismisses alert11.
        MainActivity.setAlert(this, "Retrieving info.", "Getting all the page info.", 15000);

        // Both branches send "XM". Only the non-D2 path first sets sendDummy and noAck.
        if (MainActivity.isD2) {
            MldpBluetoothService.sendStringToSaber("XM", true);
        } else {
            MainActivity.sendDummy = true;
            MainActivity.noAck = true;
            MldpBluetoothService.sendStringToSaber("XM", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver listens for just one action, the one handled in bleServiceReceiver.
        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_MOTION_UPDATE");

        // Registration goes through MainActivity.registerOwnReceiver. Any exception it throws is
        // caught and ignored, so the screen keeps running without updates in that case.
        try {
            MainActivity.registerOwnReceiver(this, bleServiceReceiver, filter);
        } catch (Exception e) {
        }

        // A reconnect is tried only when no connection is flagged and a saber address has been
        // stored, that is, when lastSaberMac is not empty. reconnectNow is set before connect is
        // called.
        if (!MainActivity.btStateConnected && !MainActivity.lastSaberMac.equals("")) {
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }
    }

    /**
     * Field initialiser, so the same receiver instance is registered in onResume and unregistered
     * in onStop.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("ACTION_MOTION_UPDATE".equals(action)) {
                // The extra only acts as a gate: a null extra skips the update. The setting code
                // and its value are read from MainActivity.whatButtonVariable and whatButtonValue
                // rather than from the extra's text.
                String passData = intent.getStringExtra("INTENT_MOTION_UPDATE");

                if (passData != null) {
                    // Each two-character code selects the static field that receives
                    // whatButtonValue. Codes not listed change nothing, but the list is still
                    // reloaded.
                    switch (MainActivity.whatButtonVariable) {
                        case "7C":
                            MainActivity.whatProfile = MainActivity.whatButtonValue;
                            break;
                        case "0C":
                            MainActivity.motionStart = MainActivity.whatButtonValue;
                            break;
                        case "1C":
                            // motionEnd, siUpdate and motionStabDegrees are stored from codes
                            // "1C", "3C" and "4C", but no row in this list displays them.
                            MainActivity.motionEnd = MainActivity.whatButtonValue;
                            break;
                        case "8C":
                            MainActivity.curtBassMax = MainActivity.whatButtonValue;
                            break;
                        case "9C":
                            MainActivity.curtBassInt = MainActivity.whatButtonValue;
                            break;
                        case "AC":
                            MainActivity.curtMidMax = MainActivity.whatButtonValue;
                            break;
                        case "BC":
                            MainActivity.curtMidInt = MainActivity.whatButtonValue;
                            break;
                        case "CC":
                            MainActivity.curtReverbMax = MainActivity.whatButtonValue;
                            break;
                        case "DC":
                            MainActivity.curtReverbInt = MainActivity.whatButtonValue;
                            break;
                        case "GC":
                            MainActivity.curtMotionStart = MainActivity.whatButtonValue;
                            break;
                        case "HC":
                            MainActivity.curtMotionSpeed = MainActivity.whatButtonValue;
                            // Besides storing the value, "HC" closes alert11 if it is showing and
                            // cancels checkForEndTimer2. No other code in this switch does that.
                            if (MainActivity.alert11.isShowing()) {
                                MainActivity.alert11.dismiss();
                                MainActivity.checkForEndTimer2.cancel();
                                MainActivity.alert11.cancel();
                            }
                            break;
                        case "FC":
                            MainActivity.clashSensitivity = MainActivity.whatButtonValue;
                            break;
                        case "5C":
                            // The lockup and spin flags arrive as numbers. Zero means false and
                            // any other value means true. For example, a value of 2 sets
                            // autoLockup to true.
                            if (MainActivity.whatButtonValue == 0) {
                                MainActivity.autoLockup = false;
                            } else {
                                MainActivity.autoLockup = true;
                            }
                            break;
                        case "6C":
                            if (MainActivity.whatButtonValue == 0) {
                                MainActivity.clashOnSpin = false;
                            } else {
                                MainActivity.clashOnSpin = true;
                            }
                            break;
                        case "EC":
                            MainActivity.classicAddInt = MainActivity.whatButtonValue;
                            break;
                        case "2C":
                            MainActivity.motionSwingSwitchSpeed = MainActivity.whatButtonValue;
                            break;
                        case "3C":
                            MainActivity.siUpdate = MainActivity.whatButtonValue;
                            break;
                        case "4C":
                            MainActivity.motionStabDegrees = MainActivity.whatButtonValue;
                            break;
                    }

                    // Runs for every non-null update, so each received value is shown as soon as
                    // it is stored.
                    reloadMotionList();
                }
            }
        }
    };

    /**
     * Rebuilds the value rows at fixed indices from MainActivity's static fields. Each row keeps
     * its front, middle and extra labels, sound type, expanded, EQ and always-expanded flags, and
     * gets only a new back label or icon. Header rows 1, 10, 12 and 15 and blank rows 20 and 21
     * are left as they are. The list must already hold at least 20 rows, or get() throws.
     */
    private void reloadMotionList() {
        boolean tempExpanded = expandCellsRowsItems.get(5).iseExpanded3;

        if (MainActivity.whatProfile == 0) {
            whatProfileLabel = "CLASSIC";
        }
        if (MainActivity.whatProfile == 1) {
            whatProfileLabel = "HYBRID";
        }
        if (MainActivity.whatProfile == 2) {
            whatProfileLabel = "SMOOTH";
        }

        // Row 0 is rebuilt even though only its back label changes. Its drawable arguments become
        // 0, the same as every other rewritten value row.
        expandCellsRowsItems.set(0, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(0).frontLabel3,
                expandCellsRowsItems.get(0).middleLabel3, whatProfileLabel,
                expandCellsRowsItems.get(0).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(0).soundType3, expandCellsRowsItems.get(0).iseExpanded3, expandCellsRowsItems.get(0).showEQ3, expandCellsRowsItems.get(0).alwaysExpanded,
                false, "", "", "", "", "", ""));

        // The stored bass value is divided by 3.33 and shown with one decimal and a minimum width
        // of 2. For example, curtBassMax 20 gives 20 / 3.33 = 6.006, shown as "6.0 dB", and 0
        // gives "0.0 dB".
        String bassMax = String.format("%2.1f", (double) MainActivity.curtBassMax / 3.33);

        expandCellsRowsItems.set(2, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(2).frontLabel3,
                expandCellsRowsItems.get(2).middleLabel3, bassMax + " dB",
                expandCellsRowsItems.get(2).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(2).soundType3, expandCellsRowsItems.get(2).iseExpanded3, expandCellsRowsItems.get(2).showEQ3, expandCellsRowsItems.get(2).alwaysExpanded,
                false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(3, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(3).frontLabel3,
                expandCellsRowsItems.get(3).middleLabel3, MainActivity.curtBassInt + "",
                expandCellsRowsItems.get(3).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(3).soundType3, expandCellsRowsItems.get(3).iseExpanded3, expandCellsRowsItems.get(3).showEQ3, expandCellsRowsItems.get(3).alwaysExpanded,
                false, "", "", "", "", "", ""));

        // Same scaling as the bass row. For example, curtMidMax 10 gives 3.003, shown as "3.0 dB".
        String midMax = String.format("%2.1f", (double) MainActivity.curtMidMax / 3.33);

        expandCellsRowsItems.set(4, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(4).frontLabel3,
                expandCellsRowsItems.get(4).middleLabel3, midMax + " dB",
                expandCellsRowsItems.get(4).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(4).soundType3, expandCellsRowsItems.get(4).iseExpanded3, expandCellsRowsItems.get(4).showEQ3, expandCellsRowsItems.get(4).alwaysExpanded,
                false, "", "", "", "", "", ""));
        // Row 5 keeps its own iseExpanded3 flag here. An open row therefore stays open across a
        // reload.
        expandCellsRowsItems.set(5, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(5).frontLabel3,
                expandCellsRowsItems.get(5).middleLabel3, MainActivity.curtMidInt + "",
                expandCellsRowsItems.get(5).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(5).soundType3, expandCellsRowsItems.get(5).iseExpanded3, expandCellsRowsItems.get(5).showEQ3, expandCellsRowsItems.get(5).alwaysExpanded,
                false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(6, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(6).frontLabel3,
                expandCellsRowsItems.get(6).middleLabel3, MainActivity.curtReverbMax + "",
                expandCellsRowsItems.get(6).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(6).soundType3, expandCellsRowsItems.get(6).iseExpanded3, expandCellsRowsItems.get(6).showEQ3, expandCellsRowsItems.get(6).alwaysExpanded,
                false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(7, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(7).frontLabel3,
                expandCellsRowsItems.get(7).middleLabel3, MainActivity.curtReverbInt + "",
                expandCellsRowsItems.get(7).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(7).soundType3, expandCellsRowsItems.get(7).iseExpanded3, expandCellsRowsItems.get(7).showEQ3, expandCellsRowsItems.get(7).alwaysExpanded,
                false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(8, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(8).frontLabel3,
                expandCellsRowsItems.get(8).middleLabel3, MainActivity.curtMotionStart + "",
                expandCellsRowsItems.get(8).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(8).soundType3, expandCellsRowsItems.get(8).iseExpanded3, expandCellsRowsItems.get(8).showEQ3, expandCellsRowsItems.get(8).alwaysExpanded,
                false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(9, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(9).frontLabel3,
                expandCellsRowsItems.get(9).middleLabel3, MainActivity.curtMotionSpeed + "",
                expandCellsRowsItems.get(9).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(9).soundType3, expandCellsRowsItems.get(9).iseExpanded3, expandCellsRowsItems.get(9).showEQ3, expandCellsRowsItems.get(9).alwaysExpanded,
                false, "", "", "", "", "", ""));

        expandCellsRowsItems.set(11, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(11).frontLabel3,
                expandCellsRowsItems.get(11).middleLabel3, MainActivity.classicAddInt + "",
                expandCellsRowsItems.get(11).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(11).soundType3, expandCellsRowsItems.get(11).iseExpanded3, expandCellsRowsItems.get(11).showEQ3, expandCellsRowsItems.get(11).alwaysExpanded,
                false, "", "", "", "", "", ""));

        expandCellsRowsItems.set(13, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(13).frontLabel3,
                expandCellsRowsItems.get(13).middleLabel3, MainActivity.motionStart + "",
                expandCellsRowsItems.get(13).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(13).soundType3, expandCellsRowsItems.get(13).iseExpanded3, expandCellsRowsItems.get(13).showEQ3, expandCellsRowsItems.get(13).alwaysExpanded,
                false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(14, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(14).frontLabel3,
                expandCellsRowsItems.get(14).middleLabel3, MainActivity.motionSwingSwitchSpeed + "",
                expandCellsRowsItems.get(14).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(14).soundType3, expandCellsRowsItems.get(14).iseExpanded3, expandCellsRowsItems.get(14).showEQ3, expandCellsRowsItems.get(14).alwaysExpanded,
                false, "", "", "", "", "", ""));

        // The three switch rows (16, 17 and 19) show their state only through the icon argument:
        // checkbox when the flag is true, option_outline when it is false. Their back label is
        // always set to "".
        if (MainActivity.autoLockup) {
            expandCellsRowsItems.set(16, new ExtraClasses.expandCellRows(0, 0,
                    R.drawable.checkbox, 0, 0, expandCellsRowsItems.get(16).frontLabel3,
                    expandCellsRowsItems.get(16).middleLabel3, "",
                    expandCellsRowsItems.get(16).extraLabel3, 2, false, true,
                    expandCellsRowsItems.get(16).soundType3, expandCellsRowsItems.get(16).iseExpanded3, expandCellsRowsItems.get(16).showEQ3, expandCellsRowsItems.get(16).alwaysExpanded,
                    false, "", "", "", "", "", ""));
        } else {
            expandCellsRowsItems.set(16, new ExtraClasses.expandCellRows(0, 0,
                    R.drawable.option_outline, 0, 0, expandCellsRowsItems.get(16).frontLabel3,
                    expandCellsRowsItems.get(16).middleLabel3, "",
                    expandCellsRowsItems.get(16).extraLabel3, 2, false, true,
                    expandCellsRowsItems.get(16).soundType3, expandCellsRowsItems.get(16).iseExpanded3, expandCellsRowsItems.get(16).showEQ3, expandCellsRowsItems.get(16).alwaysExpanded,
                    false, "", "", "", "", "", ""));
        }
        if (MainActivity.clashOnSpin) {
            expandCellsRowsItems.set(17, new ExtraClasses.expandCellRows(0, 0,
                    R.drawable.checkbox, 0, 0, expandCellsRowsItems.get(17).frontLabel3,
                    expandCellsRowsItems.get(17).middleLabel3, "",
                    expandCellsRowsItems.get(17).extraLabel3, 2, false, true,
                    expandCellsRowsItems.get(17).soundType3, expandCellsRowsItems.get(17).iseExpanded3, expandCellsRowsItems.get(17).showEQ3, expandCellsRowsItems.get(17).alwaysExpanded,
                    false, "", "", "", "", "", ""));
        } else {
            expandCellsRowsItems.set(17, new ExtraClasses.expandCellRows(0, 0,
                    R.drawable.option_outline, 0, 0, expandCellsRowsItems.get(17).frontLabel3,
                    expandCellsRowsItems.get(17).middleLabel3, "",
                    expandCellsRowsItems.get(17).extraLabel3, 2, false, true,
                    expandCellsRowsItems.get(17).soundType3, expandCellsRowsItems.get(17).iseExpanded3, expandCellsRowsItems.get(17).showEQ3, expandCellsRowsItems.get(17).alwaysExpanded,
                    false, "", "", "", "", "", ""));
        }

        // Row 18 shows clashSensitivity as a plain integer string, with no scaling.
        expandCellsRowsItems.set(18, new ExtraClasses.expandCellRows(0, 0,
                0, 0, 0, expandCellsRowsItems.get(18).frontLabel3,
                expandCellsRowsItems.get(18).middleLabel3, MainActivity.clashSensitivity + "",
                expandCellsRowsItems.get(18).extraLabel3, 2, false, true,
                expandCellsRowsItems.get(18).soundType3, expandCellsRowsItems.get(18).iseExpanded3, expandCellsRowsItems.get(18).showEQ3, expandCellsRowsItems.get(18).alwaysExpanded,
                false, "", "", "", "", "", ""));

        if (MainActivity.localizedLockup) {
            expandCellsRowsItems.set(19, new ExtraClasses.expandCellRows(0, 0,
                    R.drawable.checkbox, 0, 0, expandCellsRowsItems.get(19).frontLabel3,
                    expandCellsRowsItems.get(19).middleLabel3, "",
                    expandCellsRowsItems.get(19).extraLabel3, 2, false, true,
                    expandCellsRowsItems.get(19).soundType3, expandCellsRowsItems.get(19).iseExpanded3, expandCellsRowsItems.get(19).showEQ3, expandCellsRowsItems.get(19).alwaysExpanded,
                    false, "", "", "", "", "", ""));
        } else {
            expandCellsRowsItems.set(19, new ExtraClasses.expandCellRows(0, 0,
                    R.drawable.option_outline, 0, 0, expandCellsRowsItems.get(19).frontLabel3,
                    expandCellsRowsItems.get(19).middleLabel3, "",
                    expandCellsRowsItems.get(19).extraLabel3, 2, false, true,
                    expandCellsRowsItems.get(19).soundType3, expandCellsRowsItems.get(19).iseExpanded3, expandCellsRowsItems.get(19).showEQ3, expandCellsRowsItems.get(19).alwaysExpanded,
                    false, "", "", "", "", "", ""));
        }

        // One notify after all the set calls redraws the list once with every updated row.
        expandCells_rows_adapter.notifyDataSetChanged();
    }
}
