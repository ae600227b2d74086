/*
 * Shows the sound files of the current font on the saber, grouped under category headers in a
 * scrollable list. When the activity starts it shows a waiting alert and sends an "XC" request
 * over Bluetooth. When the "ACTION_FILES_IN" broadcast arrives, the receiver closes the alert,
 * sorts MainActivity.currentFontFiles and builds the rows. The file list, the session depth
 * counter and the connection flags live in MainActivity statics, and the row list and adapter here
 * are static as well, so rebuidlRow can replace one row from outside. The receiver is registered
 * in onResume and unregistered in onStop, so it only listens while the activity is visible.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each font file becomes one row under the first category header whose keyword appears in its
 * name. The icon in the row shows whether bit 2 of the file's flags is set.
 */
public class D3FontCustomizing extends AppCompatActivity {
    private View oldCellView;
    private int oldRow = 99;
    private Button btnBack;
    private ListView fontList;

    public RelativeLayout layout2;
    /**
     * This is the single backing list for the adapter. Being static, it outlives any one instance
     * of the activity, which is why buildFontScreen clears it before refilling it.
     */
    public static ArrayList<ExtraClasses.expandCellRows> expandCellsRowsItems = new ArrayList<>();
    /**
     * The adapter is only created in buildFontScreen. rebuidlRow calls notifyDataSetChanged on it,
     * so the screen must have been built at least once before that call.
     */
    public static ExtraClasses.expandCellRowsAdapter expandCells_rows_adapter;
    public static ArrayList<String> sortedFontFiles = new ArrayList();
    String whatProfileLabel = "SMOOTH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d3_font_customizing);

        btnBack = findViewById(R.id.btnBack);
        fontList = findViewById(R.id.soundList);

        // The back button just ends the activity. Disconnecting is left to onStop and the shared
        // session depth.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        fontList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
                    String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    /**
     * The receiver is unregistered here because it is registered in onResume. The session depth
     * raised in onStart is lowered here, but never below zero. For example, going from 1 to 0
     * disconnects the Bluetooth service if it is connected, and then finishes this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(bleServiceReceiver);
        if (MainActivity.sessionDepth > 0) MainActivity.sessionDepth--;
        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected) MainActivity.bleService.disconnect();
            finish();  // exit
        }
    }

    /**
     * Each start raises the shared depth and makes this activity the target for MainActivity
     * alerts. The alert stays up until the files-in broadcast dismisses it or its timer of 30000
     * runs out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.sessionDepth++;
        MainActivity.currentActivity = D3FontCustomizing.this;
        MainActivity.setAlert(MainActivity.currentActivity, "Downloading Font Files...", "", 30000);
        // In the D2 branch only the bare "XC" command is sent, and the existing file list is not
        // cleared. In the other branch the list is emptied first, so the reply fills a fresh list.
        // The current font name is appended to the command, so a font named "abc" sends "XCabc".
        if (MainActivity.isD2) {
            MldpBluetoothService.sendStringToSaber("XC", true);
        } else {
            MainActivity.currentFontFiles.clear();
            MainActivity.sendDummy = true;
            MainActivity.noAck = true;
            MldpBluetoothService.sendStringToSaber(String.format("XC%s", MainActivity.currentFontName), true);
        }
    }

    /**
     * The receiver is registered on every resume to balance the unregister in onStop. If the link
     * dropped while a saber address is remembered, which is a non-empty lastSaberMac, a reconnect
     * is started and marked with reconnectNow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FILES_IN");
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, intentFilter);
        if (!MainActivity.btStateConnected && !MainActivity.lastSaberMac.equals(""))  {
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }
    }

    /**
     * Only "ACTION_FILES_IN" is handled. The waiting alert and its end timer are cancelled only
     * when the alert is still showing, so a reply that comes after the timeout still builds the
     * screen.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_FILES_IN".equals(action)) {
                if (MainActivity.alert11.isShowing()) {
                    MainActivity.alert11.dismiss();
                    MainActivity.checkForEndTimer2.cancel();
                    MainActivity.alert11.cancel();
                }
                // Sorting happens before the build, so files appear alphabetically inside each
                // category. It uses String's natural, case-sensitive order on the raw entries.
                // Indexes into currentFontFiles, such as whatRow2 in rebuidlRow, refer to this
                // sorted order.
                Collections.sort(MainActivity.currentFontFiles);
                buildFontScreen();
            }
        }
    };

    /**
     * Builds the row list as fixed headers in a set order: FONT NAME, HUM, SWING, CLASH, SPIN,
     * STAB, BLASTER, FORCE, LOCKUP, POWER ON, POWER OFF and XTRA. Each header is followed by every
     * file whose lowercased entry contains that section's keyword. Each entry must have the form
     * "name;flags". For example, "Hum01.wav;3" becomes "hum01.wav;3", is split into "hum01.wav"
     * and "3", shows as "hum01", and gets the mute icon because 3 & 2 == 2. An entry without ";"
     * throws ArrayIndexOutOfBoundsException. A flags part that is not an integer throws
     * NumberFormatException.
     */
    public void buildFontScreen() {

        // The adapter wraps the same list object that is filled below, so the rows added after
        // this line are what it shows once it is attached at the end.
        expandCells_rows_adapter = new
                ExtraClasses.expandCellRowsAdapter(this, R.layout.expand_view_cell, expandCellsRowsItems);
        // Without this clear, every rebuild would append a second copy of all rows to the static
        // list.
        expandCellsRowsItems.clear();
        String[] strArray;

        // Header rows use the blank drawable, have no mute or option icons, and pass true in the
        // boolean slot where file rows pass false.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "FONT NAME", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();
            // The match is a substring test on the whole entry, flags included. A file whose name
            // contains several keywords is listed once under each matching header. For example,
            // "clash_spin.wav;0" appears under both CLASH and SPIN. A file that matches no keyword
            // is not shown at all.
            if (fileItem.contains("font")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                // Only bit 2 of flags is read. A value of 0 or 1 keeps the sound icon, and 2 or 3
                // switches to the mute icon.
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        // The HUM section and each section after it repeat the same header-then-scan pattern with
        // only the label and keyword changed. Any change to the parsing has to be repeated in each
        // of these loops and in rebuidlRow.
        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "HUM", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("hum")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "SWING", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("swing")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "CLASH", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("clash")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "SPIN", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("spin")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "STAB", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("stab")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "BLASTER", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("blaster")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "FORCE", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            if (fileItem.contains("force")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "LOCKUP", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            // The keyword here is "flockup", not the header text. A file named "lockup1.wav;0"
            // therefore does not appear under LOCKUP, while "flockup1.wav;0" does.
            if (fileItem.contains("flockup")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "POWER ON", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            // This match needs "poweron" written as one word. "power_on.wav;0" would not be listed
            // here.
            if (fileItem.contains("poweron")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "POWER OFF", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            // Either spelling puts a file under POWER OFF, so "pwroff2.wav;0" and "poweroff.wav;0"
            // both land here.
            if (fileItem.contains("poweroff") || fileItem.contains("pwroff")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, 0, 0, R.drawable.blank, 0, "XTRA", "", "",
                "", 5, true, false, "", false, false, false, false, "", "", "",
                "", "", ""));
        for (int i = 0; i < MainActivity.currentFontFiles.size(); i++) {
            String fileItem = MainActivity.currentFontFiles.get(i).toLowerCase();

            // This match needs the plural "xtras". A name such as "xtra1.wav;0" does not match.
            if (fileItem.contains("xtras")) {
                strArray = fileItem.split(";");
                String name = strArray[0].replace(".wav", "");
                int flags = Integer.valueOf(strArray[1]).intValue();
                int mute = R.drawable.sound;
                if ((flags & 2)  == 2) {
                    mute = R.drawable.mute;
                }
                expandCellsRowsItems.add(new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                        R.drawable.play, 0, name, "", "",
                        "", 5, false, false, "", false, false, false, false, "", "", "",
                        "", "", ""));
            }
        }

        // The adapter is attached only after every row has been added. A rebuild replaces the
        // adapter on the list view instead of notifying the old one.
        fontList.setAdapter(expandCells_rows_adapter);
    }

    /**
     * Replaces a single row in place after the file at MainActivity.whatRow2 changes, for example
     * when its flags are updated. The source entry is read at whatRow2 in the sorted file list,
     * but the result is written at whatRow in the row list. The two indexes differ because the row
     * list also holds header rows. Callers must set both indexes, and buildFontScreen must already
     * have created the adapter.
     */
    public static void rebuidlRow() {
        String[] strArray;
        strArray = MainActivity.currentFontFiles.get(MainActivity.whatRow2).toLowerCase().split(";");
        String name = strArray[0];
        name = name.replace(".wav", "");
        int flags = Integer.valueOf(strArray[1]).intValue();
        int mute = R.drawable.sound;
        if ((flags & 2)  == 2) {
            mute = R.drawable.mute;
        }
        // The replacement is always built as a file row with the play and option icons. Pointing
        // whatRow at a header row would turn that header into a file row.
        expandCellsRowsItems.set(MainActivity.whatRow,new ExtraClasses.expandCellRows(0, mute, R.drawable.option_outline,
                R.drawable.play, 0, name, "", "",
                "", 5, false, false, "", false, false, false, false, "", "", "",
                "", "", ""));

        // Only the existing adapter is notified, so the list view redraws the changed row without
        // rebuilding the whole screen.
        expandCells_rows_adapter.notifyDataSetChanged();
    }
}
