/*
 * Shows the sound files of the font being edited, grouped under twelve sound-type headings, and
 * saves the edited font back to the saber. The list is rebuilt from MainActivity.makeNewFont on
 * each resume: buildRows adds a heading row, then buildRowHelper, which uses
 * checkHowManySoundFiles to pick and sort the entries of one type. Saving first splices
 * makeNewFont into MainActivity.allSounds and persists it to SharedPreferences. It then sends one
 * "&" line per sound, or one placeholder per empty type, and finally "END" over Bluetooth. Two
 * chained CountDownTimers drive the progress dialog while MainActivity.checkForEnd is awaited.
 */
package com.quaredor.electrumunity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

/**
 * Screen listing the sound files of the font being edited, grouped by sound type, with a save that
 * writes the font locally and sends it to the saber. Font headers in MainActivity.allSounds
 * start with "+" or "-", and sound entries have the form "font;file;type;id".
 */
public class soundProfilesSettings extends AppCompatActivity {

    public static TextView textTitle;
    public Button backButton, saveButton;

    public ListView soundProfileSettingsTable;

    /**
     * Static rows backing allCells_rows_adapter; buildRows clears and refills it, so every row
     * shown comes from the latest rebuild.
     */
    public static ArrayList<ExtraClasses.allCellRows> allCellsRowsItems = new ArrayList<>();

    /**
     * Holds the result of the latest checkHowManySoundFiles call and is cleared at the start of
     * each call.
     */
    public static ArrayList<String> foundSoundFiles = new ArrayList<>();

    public static ArrayList<String> fontNames2 = new ArrayList<>();

    /**
     * Points at the same list object as foundSoundFiles after each count, so its contents are
     * replaced by the next checkHowManySoundFiles call.
     */
    public static ArrayList<String> sortedSoundFiles2 = new ArrayList<>();

    public static ExtraClasses.allCellRowsAdapter allCells_rows_adapter;

    int whatAddFile = 0;

    public static CountDownTimer checkForEndTimer, checkForEndTimer2;

    int fontCount2 = 0, numOfFonts2 = 0, currentSelectedFont2 = -1;
    int fontNum = 0, humNum = 0, swingNum = 0, clashNum = 0, spinNum = 0, stabNum = 0, blasterNum = 0, forceNum = 0, lockupNum = 0, poweronNum = 0, poweroffNum = 0, xtraNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_profiles_settings);

        backButton = (Button) findViewById(R.id.btnBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        soundProfileSettingsTable = (ListView) findViewById(R.id.soundProfilesSettingsTable);
        textTitle = (TextView) findViewById(R.id.txtTitle);
        allCells_rows_adapter = new ExtraClasses.allCellRowsAdapter(this, R.layout.saber_view_cell_old, allCellsRowsItems);

        String fontInfo = getIntent().getStringExtra("FONT_NAME");
        textTitle.setText(fontInfo);

        textTitle.setText(fontInfo);

        fontCount2 = 0;
        numOfFonts2 = 0;
        // Collects font names by stripping the one-character "+" or "-" prefix from each header
        // entry in allSounds.
        for (int i = 0; i < MainActivity.allSounds.size(); i++) {
            if (MainActivity.allSounds.get(i).startsWith("+") || MainActivity.allSounds.get(i).startsWith("-")) {
                String fontName = MainActivity.allSounds.get(i).substring(1);
                fontNames2.add(fontName);
                numOfFonts2++;
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.btStateConnected) {
                    Toast.makeText(soundProfilesSettings.this, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                    return;
                }

                new saberView();
                MainActivity.builder1 = new AlertDialog.Builder(soundProfilesSettings.this);

                MainActivity.builder1.setTitle("Saving Now");
                MainActivity.builder1.setMessage("Saving sound font.");
                MainActivity.builder1.setCancelable(false);

                MainActivity.alert11 = MainActivity.builder1.create();
                MainActivity.alert11.show();

                // Waits 200 ms after the dialog is shown before sending, then starts a second
                // timer that watches for MainActivity.checkForEnd.
                checkForEndTimer = new CountDownTimer(200, 200) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        sendOutSavedSounds();

                        // A 5000 ms timer ticking every 2000 ms fires near 5000, 3000 and 1000 ms
                        // remaining. The < 3100 test therefore skips the first tick and marks the
                        // save as failed from about two seconds on if the end flag is still false.
                        checkForEndTimer2 = new CountDownTimer(5000, 2000) {
                            public void onTick(long millisUntilFinished) {
                                if (millisUntilFinished < 3100) {
                                    if (!MainActivity.checkForEnd) {
                                        MainActivity.alert11.setTitle("Save FAILED");
                                        MainActivity.alert11.setMessage("Please Reconnect and try again.");
                                    }
                                }
                            }

                            public void onFinish() {
                                if (!MainActivity.checkForEnd) {
                                    MainActivity.alert11.cancel();
                                }

                                // Resets the flag so the next save starts from false.
                                MainActivity.checkForEnd = false;
                            }
                        }.start();
                    }
                }.start();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds from makeNewFont each time the screen comes to the front.
        buildRows();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // sessionDepth counts started activities. onStop decrements it, and at zero the app is
        // treated as backgrounded.
        MainActivity.sessionDepth++;
        MainActivity.currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MainActivity.sessionDepth > 0){
            MainActivity.sessionDepth--;
        }
        if (MainActivity.sessionDepth == 0) {
            // App is on background...
            if (MainActivity.btStateConnected) {
                // At zero depth any Bluetooth connection is closed and this screen finishes.
                MainActivity.bleService.disconnect();
            }
            finish();
        }
    }

    /**
     * Counts the makeNewFont entries whose third field equals soundType and keeps them sorted in
     * foundSoundFiles. Sorting compares whole strings, so "Jedi;b.wav;h;3" comes before
     * "Jedi;c.wav;h;1": the order is by font then file name, not by id.
     */
    public static int checkHowManySoundFiles(String soundType, int color) {
        int numOfSounds = 0;
        foundSoundFiles.clear();

        for (int i = 0; i < MainActivity.makeNewFont.size(); i++) {
            String holdSound = MainActivity.makeNewFont.get(i);
            String[] holdSound2 = holdSound.split(";");

            // Entries without all four fields, such as the font header, are skipped.
            if(holdSound2.length > 3) {
                if (holdSound2[2].equals(soundType)) {
                    numOfSounds = numOfSounds + 1;
                    foundSoundFiles.add(MainActivity.makeNewFont.get(i));
                }
            }
        }
        Collections.sort(foundSoundFiles);
        sortedSoundFiles2 = foundSoundFiles;
        return numOfSounds;
    }

    public void buildRowHelper(int i) {
        // The index is the section position in buildRows, not a letter order. Each letter must
        // match the heading buildRows adds just before the call, e.g. 1 is "n" under POWER ON. An
        // index outside 0–11 leaves soundType empty.
        String soundType = "";
        if (i == 0) soundType = "q";
        if (i == 3) soundType = "h";
        if (i == 4) soundType = "s";
        if (i == 7) soundType = "c";
        if (i == 5) soundType = "p";
        if (i == 6) soundType = "t";
        if (i == 8) soundType = "b";
        if (i == 10) soundType = "f";
        if (i == 9) soundType = "l";
        if (i == 1) soundType = "n";
        if (i == 2) soundType = "o";
        if (i == 11) soundType = "x";

        int color = 0;
        int howMany = checkHowManySoundFiles(soundType, color);

        for (int j = 0; j < howMany; j++) {
            int mute = R.drawable.sound, groupChoice = R.drawable.option_outline_config;
            // Each entry has the form font;file;type;id, so [1] is the file name and [3] the id.
            String[] file = sortedSoundFiles2.get(j).split(";");
            String fileName = file[1];
            String soundID = file[3];
            // soundID keeps the raw id shown in the row, while real has the mute offset removed
            // for lookups. For example, id 1005 gives the mute icon, real "5" and soundID "1005".
            String real = file[3];

            // IDs above 1000 mark muted sounds
            if (Integer.valueOf(real) > 1000) {
                mute = R.drawable.mute;
                int x = Integer.valueOf(real) - 1000;
                real = String.valueOf(x);
            }

            String fontName = file[0];
            // When the edited font's header contains "-", the font column is filled from the first
            // allSounds entry whose id equals real. It stays empty when no entry matches.
            if (MainActivity.makeNewFont.get(0).contains("-")) {
                fontName = "";
                for (int k = 0; k < MainActivity.allSounds.size(); k++) {
                    String holdSound = MainActivity.allSounds.get(k);
                    String[] holdSound2 = holdSound.split(";");

                    if(holdSound2.length > 3) {
                        if (Integer.parseInt(real) == Integer.parseInt(holdSound2[3])) {
                            fontName = holdSound2[0];
                            break;
                        }
                    }
                }
            }

            allCellsRowsItems.add(new ExtraClasses.allCellRows(mute, 0, R.drawable.list_tab, groupChoice, 0, fileName, fontName, "", soundID, 4, false, false, soundType));
        }
    }

    public void buildRows() {
        allCellsRowsItems.clear();
        // Each heading row uses a blank icon and the section title, followed by that section's
        // sound rows.
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "FONT NAME", "", "", "", 4, true, false, ""));
        buildRowHelper(0);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "POWER ON", "", "", "", 4, true, false, ""));
        buildRowHelper(1);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "POWER OFF", "", "", "", 4, true, false, ""));
        buildRowHelper(2);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "HUM", "", "", "", 4, true, false, ""));
        buildRowHelper(3);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "SWING", "", "", "", 4, true, false, ""));
        buildRowHelper(4);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "SPIN", "", "", "", 4, true, false, ""));
        buildRowHelper(5);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "STAB", "", "", "", 4, true, false, ""));
        buildRowHelper(6);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "CLASH", "", "", "", 4, true, false, ""));
        buildRowHelper(7);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "BLASTER", "", "", "", 4, true, false, ""));
        buildRowHelper(8);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "LOCKUP", "", "", "", 4, true, false, ""));
        buildRowHelper(9);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "FORCE", "", "", "", 4, true, false, ""));
        buildRowHelper(10);
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, 0, R.drawable.blank, 0, "XTRA", "", "", "", 4, true, false, ""));
        buildRowHelper(11);
        // Setting the adapter after refilling the list makes the ListView show the rebuilt rows.
        soundProfileSettingsTable.setAdapter(allCells_rows_adapter);
    }

    public static void muteSoundButton(final int position) {
    }

    public void sendSoundsToSaber(String soundType) {
        String sizeStr, fileinfo;
        checkHowManySoundFiles("hum", 0);
        int j = 0;

        // Index 0 is the font header, so scanning starts at 1.
        for (int i = 1; i < MainActivity.makeNewFont.size(); i++) {
            String[] holdSound = MainActivity.makeNewFont.get(i).split(";");
            if (holdSound[2].equals(soundType)) {
                sizeStr = String.format("%02d", j);
                // The message is "&", the header without its prefix, the type, a two-digit running
                // index and the id. For example, header "+Jedi" and the first "h" entry
                // "Jedi;a.wav;h;12" give "&Jedi,h,00,12".
                fileinfo = "&" + MainActivity.makeNewFont.get(0).substring(1) + "," + soundType + "," + sizeStr + "," + holdSound[3];
                MldpBluetoothService.sendStringToSaber(fileinfo, true);
                j++;
            }
        }

        // A type with no files still sends one line with index 00 and id "0000", flagged through
        // MainActivity.sendDummy.
        if (j == 0) {
            //no files found send dummy text
            sizeStr = String.format("%02d", j);
            fileinfo = "&" + MainActivity.makeNewFont.get(0).substring(1) + "," + soundType + "," + sizeStr + "," + "0000";
            MainActivity.sendDummy = true;
            MldpBluetoothService.sendStringToSaber(fileinfo, true);
        }
    }

    public void sendOutSavedSounds() {
        ArrayList<String> editFont = new ArrayList<String>();
        // Finds the edited font's header in allSounds by exact string match, prefix included.
        int ext = MainActivity.allSounds.indexOf(MainActivity.makeNewFont.get(0));

        // Gathers the entries after the header up to the next "+" or "-" header. Setting i to size
        // ends the loop.
        for (int i = ext + 1; i < MainActivity.allSounds.size(); i++) {
            if (!MainActivity.allSounds.get(i).startsWith("+") && !MainActivity.allSounds.get(i).startsWith("-")) {
                editFont.add(MainActivity.allSounds.get(i));
            } else {
                i = MainActivity.allSounds.size();
            }
        }

        // Removes the old entries of this font only, leaving the header and the following fonts in
        // place.
        MainActivity.allSounds.subList(ext + 1, ext + 1 + editFont.size()).clear();
        int z = 1;

        // Entries 1 onward of makeNewFont are inserted after the header, or appended when it is
        // the last block.
        for (int i = 1; i < MainActivity.makeNewFont.size(); i++) {
            // z always equals i here. Entries go in at ext+i, or at the end once that position
            // passes the list size. For example, ["+A","a1","a2","-B"] with makeNewFont
            // ["+A","n1"] becomes ["+A","n1","-B"].
            if ((i + ext) >= MainActivity.allSounds.size()) {
                MainActivity.allSounds.add(MainActivity.makeNewFont.get(z));
            } else {
                MainActivity.allSounds.add((i + ext), MainActivity.makeNewFont.get(z));
            }
            z++;
        }

        MainActivity.soundsFile = getSharedPreferences(MainActivity.LOC_ALL_SOUNDS, MODE_PRIVATE);
        SharedPreferences.Editor editor = MainActivity.soundsFile.edit();
        // Stores the whole list as a JSON array under a key made from the saber name.
        editor.putString(MainActivity.currentSaberName + "_allSounds", new JSONArray(MainActivity.allSounds).toString());
        // commit writes synchronously, so the stored list is saved before any sending starts.
        editor.commit();
        // Sends every type in a fixed order, and "END" after all of them closes the transfer.
        sendSoundsToSaber("q");
        sendSoundsToSaber("h");
        sendSoundsToSaber("s");
        sendSoundsToSaber("c");
        sendSoundsToSaber("p");
        sendSoundsToSaber("t");
        sendSoundsToSaber("b");
        sendSoundsToSaber("f");
        sendSoundsToSaber("l");
        sendSoundsToSaber("n");
        sendSoundsToSaber("o");
        sendSoundsToSaber("x");
        MldpBluetoothService.sendStringToSaber("END", true);
    }

}
