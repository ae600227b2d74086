/*
 * Shows every sound stored in MainActivity.allSounds as a read-only list grouped under twelve
 * category headers. onCreate builds the adapter over the static allCellsRowsItems list and calls
 * buildRows. buildRows clears that list and, for each category in display order, adds a header row
 * and then calls buildRowHelper. buildRowHelper turns the index into a category letter, has
 * checkHowManySoundFiles filter and sort the matching entries into the shared static lists, and
 * adds one row per entry. onStart and onStop keep the shared MainActivity.sessionDepth count; when
 * it falls to zero, the Bluetooth link is dropped if connected and the activity finishes.
 */
package com.quaredor.electrumunity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class soundAllSounds extends AppCompatActivity {
    private Button btnBack;
    private Button btnSave;

    public ListView allSoundsTable;

    public static ExtraClasses.allCellRowsAdapter allCells_rows_adapter;
    /**
     * Static, so the rows outlive any one instance; buildRows clears it before refilling, so
     * reopening the screen does not add the rows twice.
     */
    public static ArrayList<ExtraClasses.allCellRows> allCellsRowsItems = new ArrayList<ExtraClasses.allCellRows>();

    private static final String TAG = saberView.class.getSimpleName();

    public static ArrayList<String> foundSoundFiles = new ArrayList<String>();
    public static ArrayList<String> fontNames2 = new ArrayList<String>();

    public static ArrayList<String> sortedSoundFiles2 = new ArrayList<String>();
    int whatAddFile = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_all_sounds);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);

        allSoundsTable = (ListView) findViewById(R.id.allSoundsTable);
        // The adapter is built before buildRows fills allCellsRowsItems, and buildRows attaches it
        // to the list view as its last step.
        allCells_rows_adapter = new ExtraClasses.allCellRowsAdapter(this, R.layout.saber_view_cell, allCellsRowsItems);

        buildRows();


        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted up in onStart and down in onStop, so MainActivity.sessionDepth tells whether any
        // activity keeping this count is still started.
        ++MainActivity.sessionDepth;
        MainActivity.currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the count from going below zero; reaching zero disconnects the Bluetooth
        // service, if connected, and closes this screen.
        if (MainActivity.sessionDepth > 0) --MainActivity.sessionDepth;

        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected) {
                MainActivity.bleService.disconnect();
            }
            finish();
        }
    }

    /**
     * Entries are split on ";": field 0 is a file id, 1 a title, 2 a category letter, 3 a number.
     * Only entries inside a font block, and with all four fields, are counted.
     */
    public static int checkHowManySoundFiles(String soundFile1, int worst) {

        // A line whose first field contains "+" switches collecting on, and one containing "-"
        // switches it off; because the "-" test runs second, a first field holding both leaves it
        // off. The switching line itself is then tested like any other line.
        int lookForSounds = 0;
        int howMany = 0;
        foundSoundFiles.clear();

        for (int i=0; i<MainActivity.allSounds.size(); i++) {
            String[] dotList1;
            dotList1 = MainActivity.allSounds.get(i).split(";");

            if (dotList1[0].contains("+")) {
                lookForSounds = 1;
            }
            if (dotList1[0].contains("-")) {
                lookForSounds = 0;
            }
            if (lookForSounds != 0) {
                if (dotList1.length > 3) {
                    if (dotList1[2].equals(soundFile1)) {
                        ++howMany;
                        foundSoundFiles.add(MainActivity.allSounds.get(i));
                    }
                }
            }
        }
        // Sorts whole lines as text, which orders them by the first field as text: an entry
        // starting "10;" comes before one starting "9;".
        Collections.sort(foundSoundFiles);
        // Both names now refer to the same list, so the next call's clear() also empties
        // sortedSoundFiles2; callers must read it before calling again.
        sortedSoundFiles2 = foundSoundFiles;

        return howMany;
    }

    public void buildRowHelper(int j) {
        // Maps the display index to a category letter: 0 q, 1 n, 2 o, 3 h, 4 s, 5 p, 6 t, 7 c, 8
        // b, 9 l, 10 f, 11 x, matching the header order in buildRows. Any other index leaves the
        // letter empty, which matches only entries whose third field is empty.
        String genre = "";
        if (j == 0) {
            genre = "q";
        }
        if (j == 3) {
            genre = "h";
        }
        if (j == 4) {
            genre = "s";
        }
        if (j == 7) {
            genre = "c";
        }
        if (j == 5) {
            genre = "p";
        }
        if (j == 6) {
            genre = "t";
        }
        if (j == 8) {
            genre = "b";
        }
        if (j == 10) {
            genre = "f";
        }
        if (j == 9) {
            genre = "l";
        }
        if (j == 1) {
            genre = "n";
        }
        if (j == 2) {
            genre = "o";
        }
        if (j == 11) {
            genre = "x";
        }


        int howMany = checkHowManySoundFiles(genre, 0);

        // howMany equals the size of sortedSoundFiles2, and every collected entry has more than
        // three fields, so indices 0 to 3 exist.
        for (int i = 0; i < howMany; i++) {

            String[] soundFileNewSplit = sortedSoundFiles2.get(i).split(";");

            String title = soundFileNewSplit[1];
            String foundColor2Number = soundFileNewSplit[3];

            String genre2Number = soundFileNewSplit[3];

            // The fourth field must parse as an integer; otherwise Integer.valueOf throws
            // NumberFormatException and row building stops.
            if (Integer.valueOf(genre2Number) > 1000) {
                String fileID2 = String.valueOf(Integer.valueOf(genre2Number) - 1000);
            }

            String fileID = soundFileNewSplit[0];

            ExtraClasses.allCellRows allSoundsHandler2 = new ExtraClasses.allCellRows(0, R.drawable.play, R.drawable.list_tab, R.drawable.blank, 0, title, fileID, "", foundColor2Number, 6, false, false, genre);

            allCellsRowsItems.add(allSoundsHandler2);


        }
    }

    public void buildRows() {
        allCellsRowsItems.clear();

        // Each header row is added before its entries, so the list reads header and then that
        // category's sounds, from FONT NAME down to XTRA.
        ExtraClasses.allCellRows allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "FONT NAME", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(0);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "POWER ON", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(1);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "POWER OFF", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(2);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "HUM", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(3);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "SWING", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(4);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "SPIN", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(5);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "STAB", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(6);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "CLASH", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(7);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "BLASTER", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(8);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "LOCKUP", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(9);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "FORCE", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(10);
        allSoundsHandler = new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "XTRA", "", "", "", 6, true, false, "");
        allCellsRowsItems.add(allSoundsHandler);
        buildRowHelper(11);

        // Set only after all twelve headers and their entries are in allCellsRowsItems.
        allSoundsTable.setAdapter(allCells_rows_adapter);
    }
}
