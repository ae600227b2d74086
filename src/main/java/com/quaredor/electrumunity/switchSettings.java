/*
 * Shows a settings screen for switch and button parameters of a Bluetooth-connected saber, backed
 * by a static list of expandable rows. onCreate fills thirteen rows in a fixed order, including
 * three header rows with no value, and later code addresses rows by those positions. The values
 * live in static fields of MainActivity. reloadSwitchList copies them into the rows' value texts
 * and runs after taps, scroll state changes and every ACTION_BUTTON_UPDATE broadcast; the
 * broadcast receiver first stores the incoming value into the matching field. Tapping a row
 * expands it and collapses the one expanded before, while the manual blaster row toggles a flag
 * and sends it to the saber. onStart sends "XB", onResume registers the receiver and reconnects
 * when needed, and onStop unregisters it and uses the shared sessionDepth counter to decide
 * whether to disconnect.
 */
package com.quaredor.electrumunity;

import static com.quaredor.electrumunity.MainActivity.*;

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

public class switchSettings extends AppCompatActivity {

    private Button btnBack;
    /**
     * Cell view of the row that is currently expanded. The holder in its tag supplies the labels
     * used to rebuild that row collapsed, and it is read only while oldRow is not 99.
     */
    private View oldCellView;
    /**
     * Position of the expanded row, or 99 when no row is expanded. 99 lies beyond the thirteen
     * rows built in onCreate, so it cannot match a real position.
     */
    private int oldRow = 99;

    private ListView switchList;
    /**
     * The rows are static, so they outlive this activity instance and are shared with any other
     * instance. The adapter belongs to this instance.
     */
    public ExtraClasses.expandCellRowsAdapter expandCells_rows_adapter;
    public static ArrayList<ExtraClasses.expandCellRows> expandCellsRowsItems = new ArrayList<ExtraClasses.expandCellRows>();
    public RelativeLayout layout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_settings);

        btnBack = (Button)findViewById(R.id.btnBack);
        switchList = (ListView)findViewById(R.id.switchList);

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finish the activity
                switchSettings.this.finish();
            }
        });

        // Built over the same static list that is refilled below; it is attached to switchList
        // only after all rows are added.
        expandCells_rows_adapter = new ExtraClasses.expandCellRowsAdapter(this,R.layout.expand_view_cell, expandCellsRowsItems);
        // Because the list is static, clearing it first keeps a recreated activity from appending
        // a second set of rows to the old ones.
        expandCellsRowsItems.clear();

        // The order matters: reloadSwitchList writes values by index (0–2, 4–5, 7–8, 10–12), so
        // inserting or reordering rows here means updating those indexes too.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "MOTION OFF THRESHOLD", "", "0", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "SWITCHPLATE SENSITIVITY", "", "0", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "SLEEP WAIT TIME", "", "0", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));

        // A header row, built with no icon and different flag arguments from the value rows.
        // reloadSwitchList never rebuilds indexes 3, 6 and 9, so these rows stay as built here.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, 0, R.drawable.blank, 0, "POWER ON", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "BUTTON 1 HOLD TIME", "", "0.0s", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "BUTTON 2 HOLD TIME", "", "0.0s", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, 0, R.drawable.blank, 0, "POWER OFF", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "BUTTON 1 HOLD TIME", "", "0.0s", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "BUTTON 2 HOLD TIME", "", "0.0s", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, 0, R.drawable.blank, 0, "BLASTER", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "BUTTON HOLD TIME", "", "0.0s", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline, R.drawable.blank, 0, "SABER MIN ANGLE", "", "0", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));

        // This row has no value text. reloadSwitchList swaps its icon between checkbox and
        // option_outline according to manualBlaster.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows (0, 0, R.drawable.checkbox, R.drawable.blank, 0, "MANUAL BLASTER MODE", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));

        switchList.setAdapter(expandCells_rows_adapter);

        switchList.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( final AbsListView view, int scrollState ) {
                // On every scroll state change, an expanded row is rebuilt collapsed from the
                // label texts held in its cell's holder.
                if (oldRow != 99) {
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder oldHolder;
                    oldHolder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();

                    // This is the same collapse rule as in the tap handler. With alwaysExpanded,
                    // the rebuilt row keeps both its expanded flag and its alwaysExpanded flag
                    // true; otherwise both are false.
                    if (oldHolder.alwaysExpanded)
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, oldHolder.frontLabel3.getText().toString(), oldHolder.middleLabel3.getText().toString(), oldHolder.backLabel3.getText().toString(), oldHolder.extraLabel3.getText().toString(), 2, false, true, oldHolder.soundType3.getText().toString(), true, oldHolder.showEQ3, true, false, "", "", "", "", "", ""));
                    else
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, oldHolder.frontLabel3.getText().toString(), oldHolder.middleLabel3.getText().toString(), oldHolder.backLabel3.getText().toString(), oldHolder.extraLabel3.getText().toString(), 2, false, true, oldHolder.soundType3.getText().toString(), false, oldHolder.showEQ3, false, false, "", "", "", "", "", ""));

                    // Resetting to 99 stops the next scroll or tap from collapsing the same row a
                    // second time.
                    oldRow = 99;
                    expandCells_rows_adapter.notifyDataSetChanged();
                }

                // The reload runs even when no row is expanded, so each scroll refreshes the value
                // texts from the shared fields.
                reloadSwitchList();
            }

            @Override
            public void onScroll( final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount ) {

            }
        } );

        switchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Holder of the tapped row.
                ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) view.getTag();
                // Header rows ignore taps, and returning here also leaves any expanded row open.
                if (holder.isTitle3)
                    return;

                holder.frontIcon3.getId();

                // Collapses the previously expanded row before the new tap is handled. oldRow is
                // not reset here because both branches of the switch below set it.
                if (oldRow != 99) {
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder oldHolder;
                    oldHolder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder)oldCellView.getTag();

                    if (oldHolder.alwaysExpanded)
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, oldHolder.frontLabel3.getText().toString(), oldHolder.middleLabel3.getText().toString(), oldHolder.backLabel3.getText().toString(), oldHolder.extraLabel3.getText().toString(), 2, false, true, oldHolder.soundType3.getText().toString(), true, oldHolder.showEQ3, true, false, "", "", "", "", "", ""));
                    else
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, oldHolder.frontLabel3.getText().toString(), oldHolder.middleLabel3.getText().toString(), oldHolder.backLabel3.getText().toString(), oldHolder.extraLabel3.getText().toString(), 2, false, true, oldHolder.soundType3.getText().toString(), false, oldHolder.showEQ3, false, false, "", "", "", "", "", ""));

                    expandCells_rows_adapter.notifyDataSetChanged();
                }

                // Dispatches on the row's label text, so renaming that label in onCreate would
                // change which branch runs.
                switch (holder.frontLabel3.getText().toString())
                {
                    case "MANUAL BLASTER MODE":
                        // Flips between 0 and 1. Any other value received from the saber also
                        // becomes 1.
                        if (manualBlaster == 1)
                            manualBlaster = 0;
                        else
                            manualBlaster = 1;

                        sendDummy = true;
                        // Sends the new state padded to three digits: 1 gives "SS0001" and 0 gives
                        // "SS0000". sendDummy is set first, as it is before the request in
                        // onStart.
                        MldpBluetoothService.sendStringToSaber(String.format("SS0%03d", manualBlaster), true);

                        // The checkbox row is never left expanded, so there is nothing to remember
                        // for a later collapse.
                        oldRow = 99;
                        break;

                    default:
                        // Any other row is rebuilt with its expanded flag set and its
                        // alwaysExpanded flag kept. Its position and view are remembered for the
                        // next collapse. Tapping the row that is already expanded collapses it
                        // above and then expands it again here.
                        expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), true, holder.showEQ3, holder.alwaysExpanded, false, "", "", "", "", "", ""));
                        oldRow = position;
                        oldCellView = view;
                }

                // The reload runs after either branch, so the checkbox icon and all value texts
                // match the shared fields.
                reloadSwitchList();
            }
        });
    }

    /**
     * Rebuilds each value row in place from its current labels and flags, replacing only the value
     * text with the matching MainActivity field formatted for display, then notifies the adapter
     * once. Every rebuilt row passes 0 for the icon argument except row 12, which gets checkbox or
     * option_outline.
     */
    private void reloadSwitchList()
    {
        boolean iseExpanded3 = false;

        iseExpanded3 = expandCellsRowsItems.get(5).iseExpanded3;

        // MOTION OFF THRESHOLD
        String buttonMotionOffString = String.valueOf(buttonMotionOff);
        // Plain integer settings are shown with String.valueOf and no unit.
        expandCellsRowsItems.set(0, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(0).frontLabel3, expandCellsRowsItems.get(0).middleLabel3, "" + buttonMotionOffString, expandCellsRowsItems.get(0).extraLabel3, 2, false, true, expandCellsRowsItems.get(0).soundType3, expandCellsRowsItems.get(0).iseExpanded3, expandCellsRowsItems.get(0).showEQ3, expandCellsRowsItems.get(0).alwaysExpanded, false, "", "", "", "", "", ""));

        // SWITCHPLATE SENSITIVITY
        String buttonSensitivityString = String.valueOf(buttonSensitivity);
        expandCellsRowsItems.set(1, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(1).frontLabel3, expandCellsRowsItems.get(1).middleLabel3, "" + buttonSensitivityString, expandCellsRowsItems.get(1).extraLabel3, 2, false, true, expandCellsRowsItems.get(1).soundType3, expandCellsRowsItems.get(1).iseExpanded3, expandCellsRowsItems.get(1).showEQ3, expandCellsRowsItems.get(1).alwaysExpanded, false, "", "", "", "", "", ""));

        // SLEEP WAIT TIME
        String sleepWaitTimeString = String.valueOf(sleepWaitTime);
        expandCellsRowsItems.set(2, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(2).frontLabel3, expandCellsRowsItems.get(2).middleLabel3, "" + sleepWaitTimeString, expandCellsRowsItems.get(2).extraLabel3, 2, false, true, expandCellsRowsItems.get(2).soundType3, expandCellsRowsItems.get(2).iseExpanded3, expandCellsRowsItems.get(2).showEQ3, expandCellsRowsItems.get(2).alwaysExpanded, false, "", "", "", "", "", ""));

        // BUTTON 1 HOLD TIME
        String bottonHold1ONString = String.format("%2.1f", (bottonHold1ON / 20.48));
        // Hold times are divided by 20.48 and formatted with one decimal and an "s" suffix. A
        // stored 41 gives 2.00195…, shown as "2.0s", and 0 shows "0.0s".
        expandCellsRowsItems.set(4, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(4).frontLabel3, expandCellsRowsItems.get(4).middleLabel3, "" + bottonHold1ONString + "s", expandCellsRowsItems.get(4).extraLabel3, 2, false, true, expandCellsRowsItems.get(4).soundType3, expandCellsRowsItems.get(4).iseExpanded3, expandCellsRowsItems.get(4).showEQ3, expandCellsRowsItems.get(4).alwaysExpanded, false, "", "", "", "", "", ""));

        // BUTTON 2 HOLD TIME
        String bottonHold2ONString = String.format("%2.1f", (bottonHold2ON / 20.48));
        expandCellsRowsItems.set(5, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(5).frontLabel3, expandCellsRowsItems.get(5).middleLabel3, "" + bottonHold2ONString + "s", expandCellsRowsItems.get(5).extraLabel3, 2, false, true, expandCellsRowsItems.get(5).soundType3, expandCellsRowsItems.get(5).iseExpanded3, expandCellsRowsItems.get(5).showEQ3, expandCellsRowsItems.get(5).alwaysExpanded, false, "", "", "", "", "", ""));

        // BUTTON 1 HOLD TIME
        String bottonHold1OFFString = String.format("%2.1f", (bottonHold1OFF / 20.48));
        expandCellsRowsItems.set(7, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(7).frontLabel3, expandCellsRowsItems.get(7).middleLabel3, "" + bottonHold1OFFString + "s", expandCellsRowsItems.get(7).extraLabel3, 2, false, true, expandCellsRowsItems.get(7).soundType3, expandCellsRowsItems.get(7).iseExpanded3, expandCellsRowsItems.get(7).showEQ3, expandCellsRowsItems.get(7).alwaysExpanded, false, "", "", "", "", "", ""));

        // BUTTON 2 HOLD TIME
        String bottonHold2OFFString = String.format("%2.1f", (bottonHold2OFF / 20.48));
        expandCellsRowsItems.set(8, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(8).frontLabel3, expandCellsRowsItems.get(8).middleLabel3, "" + bottonHold2OFFString + "s", expandCellsRowsItems.get(8).extraLabel3, 2, false, true, expandCellsRowsItems.get(8).soundType3, expandCellsRowsItems.get(8).iseExpanded3, expandCellsRowsItems.get(8).showEQ3, expandCellsRowsItems.get(8).alwaysExpanded, false, "", "", "", "", "", ""));

        // BUTTON HOLD TIME
        String blasterHoldTimeString = String.format("%2.1f", (blasterHoldTime / 10.24));
        // The blaster hold time is divided by 10.24 instead, so 51 gives 4.98…, which rounds to
        // "5.0s".
        expandCellsRowsItems.set(10, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(10).frontLabel3, expandCellsRowsItems.get(10).middleLabel3, "" + blasterHoldTimeString + "s", expandCellsRowsItems.get(10).extraLabel3, 2, false, true, expandCellsRowsItems.get(10).soundType3, expandCellsRowsItems.get(10).iseExpanded3, expandCellsRowsItems.get(10).showEQ3, expandCellsRowsItems.get(10).alwaysExpanded, false, "", "", "", "", "", ""));

        // SABER MIN ANGLE
        String blasterMinAngleString = String.valueOf(blasterMinAngle);
        expandCellsRowsItems.set(11, new ExtraClasses.expandCellRows (0, 0, 0, 0, 0, expandCellsRowsItems.get(11).frontLabel3, expandCellsRowsItems.get(11).middleLabel3, "" + blasterMinAngleString, expandCellsRowsItems.get(11).extraLabel3, 2, false, true, expandCellsRowsItems.get(11).soundType3, expandCellsRowsItems.get(11).iseExpanded3, expandCellsRowsItems.get(11).showEQ3, expandCellsRowsItems.get(11).alwaysExpanded, false, "", "", "", "", "", ""));

        // MANUAL BLASTER MODE
        if (manualBlaster == 1)
        {
            // Row 12 shows checkbox when manualBlaster is 1 and option_outline for any other
            // value, which agrees with the toggle in the tap handler.
            expandCellsRowsItems.set(12, new ExtraClasses.expandCellRows (0, 0, R.drawable.checkbox,0, 0, expandCellsRowsItems.get(12).frontLabel3, expandCellsRowsItems.get(12).middleLabel3, "", expandCellsRowsItems.get(12).extraLabel3, 2, false, true, expandCellsRowsItems.get(12).soundType3, expandCellsRowsItems.get(12).iseExpanded3, expandCellsRowsItems.get(12).showEQ3, expandCellsRowsItems.get(12).alwaysExpanded, false, "", "", "", "", "", ""));
        }
        else
        {
            expandCellsRowsItems.set(12, new ExtraClasses.expandCellRows (0, 0, R.drawable.option_outline,0, 0, expandCellsRowsItems.get(12).frontLabel3, expandCellsRowsItems.get(12).middleLabel3, "", expandCellsRowsItems.get(12).extraLabel3, 2, false, true, expandCellsRowsItems.get(12).soundType3, expandCellsRowsItems.get(12).iseExpanded3, expandCellsRowsItems.get(12).showEQ3, expandCellsRowsItems.get(12).alwaysExpanded, false, "", "", "", "", "", ""));
        }

        expandCells_rows_adapter.notifyDataSetChanged();
    }

    // Receives button setting updates.
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an ACTION_BUTTON_UPDATE with a non-null INTENT_BUTTON_UPDATE extra is handled.
            // The extra only gates the update: the code and value are read from the shared
            // whatButtonVariable and whatButtonValue fields.
            if ("ACTION_BUTTON_UPDATE".equals(intent.getAction())) {
                if(intent.getStringExtra("INTENT_BUTTON_UPDATE") != null)
                {
                    // Each two-character code stores the value into one setting field. An unknown
                    // code changes nothing, but the list is still reloaded.
                    switch (whatButtonVariable)
                    {
                        case "0B":
                            manualBlaster = whatButtonValue;
                            break;

                        case "1B":
                            buttonMotionOff = whatButtonValue;
                            break;

                        case "2B":
                            buttonSensitivity = whatButtonValue;
                            break;

                        case "3B":
                            bottonHold1ON = whatButtonValue;
                            break;

                        case "4B":
                            bottonHold2ON = whatButtonValue;
                            break;

                        case "5B":
                            bottonHold1OFF = whatButtonValue;
                            break;

                        case "6B":
                            bottonHold2OFF = whatButtonValue;
                            break;

                        case "7B":
                            blasterHoldTime = whatButtonValue;
                            break;

                        case "8B":
                            blasterMinAngle = whatButtonValue;
                            break;

                        case "9B":
                            sleepWaitTime = whatButtonValue;
                            // Besides storing the sleep wait time, the "9B" code cancels alert11
                            // and checkForEndTimer2 when that dialog is showing.
                            if (alert11.isShowing()) {
                                alert11.cancel();
                                checkForEndTimer2.cancel();
                            }
                            break;
                    }

                    reloadSwitchList();
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(bleServiceReceiver);
        // sessionDepth is a shared counter that onStart increments, and it is kept from going
        // below 0. When it reaches 0, a connected link is disconnected and this activity finishes.
        if (sessionDepth > 0)
            sessionDepth--;

        if (sessionDepth == 0) {
            if (btStateConnected)
                bleService.disconnect();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        sessionDepth++;
        // Records this screen in the shared currentActivity field.
        currentActivity = this;

        // Shows an alert while page values are requested, passing 15000 as its time argument.
        setAlert(switchSettings.this, "Retrieving info.", "Getting all the page info.", 15000);

        sendDummy = true;
        noAck = true;
        // The sendDummy and noAck flags are set before the "XB" request is sent.
        MldpBluetoothService.sendStringToSaber("XB", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_BUTTON_UPDATE");
        // The receiver is registered on every resume through MainActivity.registerOwnReceiver, so
        // ACTION_BUTTON_UPDATE broadcasts reach this screen.
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, intentFilter);

        // Reconnects only when the link is down and a previous saber address is stored.
        // reconnectNow is set before connect is called.
        if (!btStateConnected && !lastSaberMac.equals("")) {
            reconnectNow = true;
            bleService.connect(lastSaberMac);
        }
    }

}
