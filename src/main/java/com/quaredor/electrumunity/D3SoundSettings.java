/*
 * Builds the sound-settings screen as one expandable list held in a static row list: EQ gain rows,
 * HI/LO frequency setup rows, one row per sound font on the saber, then three blank rows. The
 * click and scroll listeners remember one open row in oldRow/oldCellView and collapse it before
 * another opens, rebuilding rows from the views' holders. Picking another font sends a select
 * command, and picking the current one opens its customizing screen. onStart requests the EQ
 * values from the saber. The broadcast receiver stores each reply in MainActivity and calls
 * reloadSoundList, which rewrites the gain labels and the current-font marker.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class D3SoundSettings extends AppCompatActivity {

    private Button btnBack;
    private Button createNewSoundBankButton;
    private ListView soundSettingsList;
    private ImageView smoothButton;
    /**
     * Holds 99 when no row is open; otherwise it is the list index of the row opened last by a
     * click or by an HI/LO expand.
     */
    private int oldRow = 99;
    /**
     * View of the row at oldRow, read through getTag() to find that row's holder whenever oldRow
     * is not 99.
     */
    private View oldCellView;
    public RelativeLayout layout2;
    /**
     * Static, so every instance of this screen shares it and onCreate clears it first. Layout: 0
     * header, 1 to 3 bass/mid/treble gain, 4 smooth header, 5 HI setup, 6 LO setup, 7 fonts
     * header, then 8 to 8+N-1 for N font rows and three blank rows.
     */
    public static ArrayList<ExtraClasses.expandCellRows> expandCellsRowsItems = new ArrayList<ExtraClasses.expandCellRows>();
    public static ExtraClasses.expandCellRowsAdapter expandCells_rows_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d3_sound_settings);
        btnBack = (Button) findViewById(R.id.btnBack);
        soundSettingsList = findViewById(R.id.soundSettingsList);
        createNewSoundBankButton = findViewById(R.id.btnSave);

        // The adapter keeps this same list object, so the clear and the adds below reach it
        // without a new adapter.
        expandCells_rows_adapter = new ExtraClasses.expandCellRowsAdapter(this, R.layout.expand_view_cell, expandCellsRowsItems);

        expandCellsRowsItems.clear();
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "OVERALL AUDIO EQ EFFECTS", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "BASS GAIN", "", "0.00 dB", "", 2, false, true, "", true, true, true, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "MID GAIN", "", "0.00 dB", "", 2, false, true, "", true, true, true, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "TREBLE GAIN", "", "0.00 dB", "", 2, false, true, "", true, true, true, false, "", "", "", "", "", ""));

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, R.drawable.generate_smooth, "SMOOTH FILE CREATION", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0, "HI FREQUENCY SETUP", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, R.drawable.option_outline, R.drawable.blank, 0, "LO FREQUENCY SETUP", "", "", "", 2, false, true, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, R.drawable.generate_smooth, 0, R.drawable.blank, 0, "SOUND FONTS", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));

        // Font rows start at index 8
        for (int i = 0; i < MainActivity.sdDirectories.size(); i++) {
            // Each directory entry must hold a comma, or strings[1] throws. For example "MyFont,1"
            // gives the label "MyFont" with the tag "SMOOTH", and "MyFont,0" gives no tag.
            String strings[] = MainActivity.sdDirectories.get(i).split(",");
            int tempFont = MainActivity.currentFont;
            expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, R.drawable.folder_open, 0, 0, 0, strings[0], "", "", "", 2, false, true, (strings[1].equals("1") ? "SMOOTH" : ""), false, false, false, false, "", "", "", "", "", ""));
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // These three blank rows come after the last font row, so the loops bounded by
        // sdDirectories.size() + 8 never touch them.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "", "", "", "", 2, true, false, "", false, false, false, false, "", "", "", "", "", ""));

        final View decorView = getWindow().getDecorView();

        View rootView = decorView.getRootView();
        soundSettingsList.setAdapter(expandCells_rows_adapter);
        ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) rootView.getTag();

        expandCells_rows_adapter.notifyDataSetChanged();

        // Any change of scroll state closes the open row, so an expanded cell never stays open
        // while the list moves.
        soundSettingsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Collapse the previously expanded cell on scroll
                if (oldRow != 99) {
                    // Rows are rebuilt from what the old holder's views show now, so label edits
                    // made on screen carry into the list.
                    ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();

                    // An HI/LO cell opened in place shows a sub-row label in front, so the label
                    // goes back to its setup text before the row is saved.
                    if (holder.superExpanded) {
                        holder.backLabel3.setText("");
                        if (holder.frontLabel3.getText().toString().contains("HI")) {
                            holder.frontLabel3.setText("HI FREQUENCY SETUP");
                        }
                        if (holder.frontLabel3.getText().toString().contains("LO")) {
                            holder.frontLabel3.setText("LO FREQUENCY SETUP");
                        }
                    }
                    // Rows whose holder has alwaysExpanded set keep both their open flags true
                    // when rebuilt, and other rows have both set false. Both branches keep the
                    // stored backIcon3.
                    if (holder.alwaysExpanded) {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, expandCellsRowsItems.get(oldRow).backIcon3, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), true, holder.showEQ3, true, false, "", "", "", "", "", ""));
                    } else {
                        expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, expandCellsRowsItems.get(oldRow).backIcon3, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, false, false, "", "", "", "", "", ""));
                    }

                    // Resetting to 99 stops later scroll events from rebuilding this row again.
                    oldRow = 99;

                    expandCells_rows_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        soundSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The holder decides what a click does, so a row's behaviour follows what its
                // views show and not its index alone.
                ExtraClasses.expandCellRowsAdapter.expandCellsHolder holder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) view.getTag();

                // A row whose holder reports isTitle3 reacts to no click.
                if (holder.isTitle3) {
                } else {
                    holder.frontIcon3.getId();
                    // Clicking a different row first closes the open one in the same way as the
                    // scroll listener. Clicking the open row itself skips this and falls through
                    // to the toggle below.
                    if (oldRow != 99 && oldRow != position) {
                        ExtraClasses.expandCellRowsAdapter.expandCellsHolder oldHolder = (ExtraClasses.expandCellRowsAdapter.expandCellsHolder) oldCellView.getTag();

                        if (oldHolder.superExpanded) {
                            oldHolder.backLabel3.setText("");
                            if (oldHolder.frontLabel3.getText().toString().contains("HI")) {
                                oldHolder.frontLabel3.setText("HI FREQUENCY SETUP");
                            }
                            if (oldHolder.frontLabel3.getText().toString().contains("LO")) {
                                oldHolder.frontLabel3.setText("LO FREQUENCY SETUP");
                            }
                        }
                        if (oldHolder.alwaysExpanded) {
                            expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, expandCellsRowsItems.get(oldRow).backIcon3, 0, 0, 0, oldHolder.frontLabel3.getText().toString(), oldHolder.middleLabel3.getText().toString(), oldHolder.backLabel3.getText().toString(), oldHolder.extraLabel3.getText().toString(), 2, false, true, oldHolder.soundType3.getText().toString(), true, oldHolder.showEQ3, true, false, "", "", "", "", "", ""));
                        } else {
                            expandCellsRowsItems.set(oldRow, new ExtraClasses.expandCellRows(0, expandCellsRowsItems.get(oldRow).backIcon3, 0, 0, 0, oldHolder.frontLabel3.getText().toString(), oldHolder.middleLabel3.getText().toString(), oldHolder.backLabel3.getText().toString(), oldHolder.extraLabel3.getText().toString(), 2, false, true, oldHolder.soundType3.getText().toString(), false, oldHolder.showEQ3, false, false, "", "", "", "", "", ""));
                        }

                        expandCells_rows_adapter.notifyDataSetChanged();
                    }

                    int switchString = -1;

                    // The front label acts as the open/closed state of the two frequency cells.
                    // "HI FREQUENCY SETUP" means closed and opens the cell (0), while "HI
                    // FREQUENCY 1" means open and closes it (2). The LO labels map the same way to
                    // 1 and 3. Any other label gives -1.
                    switch (holder.frontLabel3.getText().toString()) {
                        case "HI FREQUENCY 1":
                            switchString = 2;
                            break;
                        case "LO FREQUENCY SETUP":
                            switchString = 1;
                            break;
                        case "HI FREQUENCY SETUP":
                            switchString = 0;
                            break;
                        case "LO FREQUENCY 1":
                            switchString = 3;
                            break;
                    }

                    switch (switchString) {
                        case 0:
                            // Expand the HI frequency setup cell
                            expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "HI FREQUENCY 1", holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, holder.alwaysExpanded, true, "HI FREQUENCY 2", "HI FREQUENCY 3", "HI FREQUENCY 4", holder.freq2OutLabel.getText().toString(), holder.freq3OutLabel.getText().toString(), holder.freq4OutLabel.getText().toString()));
                            // Recording the view and index lets the next click elsewhere, or a
                            // scroll, close this cell again.
                            oldCellView = view;
                            oldRow = position;
                            expandCells_rows_adapter.notifyDataSetChanged();
                            break;

                        case 1:
                            // Expand the LO frequency setup cell
                            expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "LO FREQUENCY 1", holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, holder.alwaysExpanded, true, "LO FREQUENCY 2", "LO FREQUENCY 3", "LO FREQUENCY 4", holder.freq2OutLabel.getText().toString(), holder.freq3OutLabel.getText().toString(), holder.freq4OutLabel.getText().toString()));
                            oldCellView = view;
                            oldRow = position;
                            expandCells_rows_adapter.notifyDataSetChanged();
                            break;
                        // oldRow is left pointing at this row, so a later click elsewhere or a
                        // scroll rebuilds it once more from its holder.
                        case 2:
                            // Collapse the HI frequency setup cell
                            holder.backLabel3.setText("");
                            holder.frontLabel3.setText("HI FREQUENCY SETUP");
                            expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "HI FREQUENCY SETUP", holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, holder.alwaysExpanded, false, "HI FREQUENCY 2", "HI FREQUENCY 3", "HI FREQUENCY 4", holder.freq2OutLabel.getText().toString(), holder.freq3OutLabel.getText().toString(), holder.freq4OutLabel.getText().toString()));
                            expandCells_rows_adapter.notifyDataSetChanged();
                            break;
                        case 3:
                            // Collapse the LO frequency setup cell
                            holder.backLabel3.setText("");
                            holder.frontLabel3.setText("LO FREQUENCY SETUP");
                            expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, "LO FREQUENCY SETUP", holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, holder.alwaysExpanded, false, "LO FREQUENCY 2", "LO FREQUENCY 3", "LO FREQUENCY 4", holder.freq2OutLabel.getText().toString(), holder.freq3OutLabel.getText().toString(), holder.freq4OutLabel.getText().toString()));
                            expandCells_rows_adapter.notifyDataSetChanged();
                            break;

                        default:
                            // Reached by the gain rows 1 to 3, since rows 5 and 6 carry setup
                            // labels matched above. The row is rebuilt with its labels unchanged
                            // and with the flag that reloadSoundList fills from iseExpanded3 set
                            // true.
                            if (position < 6) {
                                expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), true, holder.showEQ3, holder.alwaysExpanded, false, "", "", "", "", "", ""));

                            } else {

                                // Hide the folder image of the old font and show the font to be selected
                                for (int i = 8; i < MainActivity.sdDirectories.size() + 8; i++) {
                                    // Every font row loses its icons first, so at most the row
                                    // chosen below shows the open folder.
                                    expandCellsRowsItems.set(i, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, expandCellsRowsItems.get(i).frontLabel3, expandCellsRowsItems.get(i).middleLabel3, expandCellsRowsItems.get(i).backLabel3, expandCellsRowsItems.get(i).extraLabel3, 2, false, true, expandCellsRowsItems.get(i).soundType3, false, false, false, false, "", "", "", "", "", ""));
                                }

                                // Font rows start at index 8. Position 11 gives font 3.
                                int tempFont = position - 8;

                                // Clicking the font already selected opens its customizing screen
                                // and sends no command. startActivity only queues the launch, so
                                // currentFontName is set before the new screen's onCreate runs on
                                // this thread. The return skips the refresh and the oldRow update
                                // below.
                                if (tempFont == MainActivity.currentFont) {
                                    Intent intent = new Intent(D3SoundSettings.this, D3FontCustomizing.class);
                                    startActivity(intent);
                                    MainActivity.currentFontName = holder.frontLabel3.getText().toString();
                                    return;
                                } else {
                                    expandCellsRowsItems.set(position, new ExtraClasses.expandCellRows(0, R.drawable.folder_open, 0, 0, 0, holder.frontLabel3.getText().toString(), holder.middleLabel3.getText().toString(), holder.backLabel3.getText().toString(), holder.extraLabel3.getText().toString(), 2, false, true, holder.soundType3.getText().toString(), false, holder.showEQ3, false, false, "", "", "", "", "", ""));
                                    // The selection is stored before sending, so the command uses
                                    // the new index. String.format pads it to three digits, so
                                    // font 7 is sent as "XF007".
                                    MainActivity.currentFont = tempFont;
                                    MainActivity.currentFontName = holder.frontLabel3.getText().toString();
                                    MainActivity.sendDummy = true;
                                    MldpBluetoothService.sendStringToSaber(String.format("XF%03d", MainActivity.currentFont), true);
                                }
                            }

                            // For both gain rows and a newly selected font this becomes the open
                            // row that the next click or scroll closes.
                            oldRow = position;
                            oldCellView = view;

                            expandCells_rows_adapter.notifyDataSetChanged();
                    }
                }
            }
        });


        createNewSoundBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on D2, the new font starts as its "-" header alone. D3 has no name field, so
                // the font is named after the count of fonts on the saber.
                MainActivity.makeNewFont.clear();
                // The size is read before the new font exists, so with 5 fonts on the saber the
                // header is "-CUSTOM5".
                MainActivity.makeNewFont.add("-CUSTOM" + MainActivity.sdDirectories.size());
                Intent intent = new Intent(D3SoundSettings.this, D3CreateCustomFont.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver that onResume registers.
        unregisterReceiver(D3Soundreceiver);

        // The floor at zero keeps the counter from going negative if stops outnumber starts.
        if (MainActivity.sessionDepth > 0) {
            MainActivity.sessionDepth--;
        }

        // Android runs a newly started activity's onStart before the old one's onStop, so moving
        // to another screen that counts itself the same way keeps the depth above zero. It reaches
        // zero only when no counted screen is visible, and then the saber link is dropped and this
        // screen closes.
        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected) {
                MainActivity.bleService.disconnect();
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Balanced by the decrement in onStop.
        MainActivity.sessionDepth++;
        MainActivity.currentActivity = this;

        // The broadcast receiver below closes MainActivity.alert11 only when the "AE" value
        // arrives and the alert is showing.
        MainActivity.setAlert(this, "Retrieving info.", "Getting all the page info.", 15000);

        // A D2 saber is asked with "XM". Other sabers are asked with "EQR", after sendDummy and
        // noAck are set for the service. The replies come back through D3Soundreceiver.
        if (MainActivity.isD2 == true) {
            MldpBluetoothService.sendStringToSaber("XM", true);
        } else {
            MainActivity.sendDummy = true;
            MainActivity.noAck = true;
            MldpBluetoothService.sendStringToSaber("EQR", true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and removed in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_EQ_UPDATE");
        MainActivity.registerOwnReceiver(this, D3Soundreceiver, filter);

        // Reconnects only when no link is up and a saber address was stored earlier. An empty
        // address means no saber is known yet.
        if ((MainActivity.btStateConnected == false) && (!MainActivity.lastSaberMac.equals(""))) {
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }

        // Refreshes the labels from the stored MainActivity values, so a return from another
        // screen shows current data before any new reply arrives.
        reloadSoundList();

    }

    /**
     * Rewrites rows 1 to 3 and every font row from MainActivity state and keeps the other fields
     * of each row. MainActivity.currentFont must be between 0 and sdDirectories.size() - 1, or the
     * set at currentFont + 8 throws or lands on a blank row.
     */
    private void reloadSoundList() {

        // The gain label is raw / 54.25 - 1 with one decimal. For example a bass value of 108.5
        // shows "1.0 dB", and 54.25 shows "0.0 dB". Mid and treble use 59.25 instead.
        expandCellsRowsItems.set(1, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, expandCellsRowsItems.get(1).frontLabel3, expandCellsRowsItems.get(1).middleLabel3, String.format("%2.1f", MainActivity.bassGain / 54.25 - 1.0) + " dB", expandCellsRowsItems.get(1).extraLabel3, 2, false, true, expandCellsRowsItems.get(1).soundType3, expandCellsRowsItems.get(1).iseExpanded3, expandCellsRowsItems.get(1).showEQ3, expandCellsRowsItems.get(1).alwaysExpanded, false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(2, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, expandCellsRowsItems.get(2).frontLabel3, expandCellsRowsItems.get(2).middleLabel3, String.format("%2.1f", MainActivity.midGain / 59.25 - 1.0) + " dB", expandCellsRowsItems.get(2).extraLabel3, 2, false, true, expandCellsRowsItems.get(2).soundType3, expandCellsRowsItems.get(2).iseExpanded3, expandCellsRowsItems.get(2).showEQ3, expandCellsRowsItems.get(2).alwaysExpanded, false, "", "", "", "", "", ""));
        expandCellsRowsItems.set(3, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, expandCellsRowsItems.get(3).frontLabel3, expandCellsRowsItems.get(3).middleLabel3, String.format("%2.1f", MainActivity.trebleGain / 59.25 - 1.0) + " dB", expandCellsRowsItems.get(3).extraLabel3, 2, false, true, expandCellsRowsItems.get(3).soundType3, expandCellsRowsItems.get(3).iseExpanded3, expandCellsRowsItems.get(3).showEQ3, expandCellsRowsItems.get(3).alwaysExpanded, false, "", "", "", "", "", ""));

        // Every font row is first cleared of icons and open flags, so only the current font ends
        // up marked.
        for (int i = 8; i < MainActivity.sdDirectories.size() + 8; i++) {
            expandCellsRowsItems.set(i, new ExtraClasses.expandCellRows(0, 0, 0, 0, 0, expandCellsRowsItems.get(i).frontLabel3, expandCellsRowsItems.get(i).middleLabel3, expandCellsRowsItems.get(i).backLabel3, expandCellsRowsItems.get(i).extraLabel3, 2, false, true, expandCellsRowsItems.get(i).soundType3, false, false, false, false, "", "", "", "", "", ""));
        }

        // Only the current font row gets the folder_open icon in two icon slots and an empty back
        // label.
        expandCellsRowsItems.set(MainActivity.currentFont + 8, new ExtraClasses.expandCellRows(0, R.drawable.folder_open, 0, R.drawable.folder_open, 0, expandCellsRowsItems.get(MainActivity.currentFont + 8).frontLabel3, expandCellsRowsItems.get(MainActivity.currentFont + 8).middleLabel3, "", expandCellsRowsItems.get(MainActivity.currentFont + 8).extraLabel3, 2, false, true, expandCellsRowsItems.get(MainActivity.currentFont + 8).soundType3, false, false, false, false, "", "", "", "", "", ""));
        expandCells_rows_adapter.notifyDataSetChanged();
    }

    /**
     * Handles ACTION_EQ_UPDATE. The extra is only checked for null. The value itself comes from
     * MainActivity.whatButtonVariable and whatButtonValue, which must be set before the broadcast.
     */
    private final BroadcastReceiver D3Soundreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String data = intent.getStringExtra("INTENT_EQ_UPDATE");
            if ("ACTION_EQ_UPDATE".equals(action)) {
                if (data != null) {
                    // Each code from "0E" to "AE" stores the value in one EQ field. An unknown
                    // code stores nothing but still reloads the list.
                    switch (MainActivity.whatButtonVariable) {
                        case "0E":
                            MainActivity.bassGain = MainActivity.whatButtonValue;
                            break;

                        case "1E":
                            MainActivity.midGain = MainActivity.whatButtonValue;
                            break;

                        case "2E":
                            MainActivity.trebleGain = MainActivity.whatButtonValue;
                            break;

                        case "3E":
                            MainActivity.hiFreq1 = MainActivity.whatButtonValue;
                            break;

                        case "4E":
                            MainActivity.hiFreq2 = MainActivity.whatButtonValue;
                            break;

                        case "5E":
                            MainActivity.hiFreq3 = MainActivity.whatButtonValue;
                            break;

                        case "6E":
                            MainActivity.hiFreq4 = MainActivity.whatButtonValue;
                            break;

                        case "7E":
                            MainActivity.loFreq1 = MainActivity.whatButtonValue;
                            break;

                        case "8E":
                            MainActivity.loFreq2 = MainActivity.whatButtonValue;
                            break;

                        case "9E":
                            MainActivity.loFreq3 = MainActivity.whatButtonValue;
                            break;

                        case "AE":
                            MainActivity.loFreq4 = MainActivity.whatButtonValue;
                            // After "AE", the progress alert and its timer are closed. The check
                            // on isShowing keeps later "AE" updates from trying to close it again.
                            if (MainActivity.alert11.isShowing()) {
                                MainActivity.alert11.dismiss();
                                MainActivity.checkForEndTimer2.cancel();
                                MainActivity.alert11.cancel();
                            }
                            break;
                    }

                    // Runs after every EQ update, so the gain labels follow each reply as it
                    // arrives.
                    reloadSoundList();
                }
            }
        }
    };
}
