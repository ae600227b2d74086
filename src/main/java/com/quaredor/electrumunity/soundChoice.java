/*
 * Edits the sound bank held in MainActivity.makeNewFont and saves it to the saber. Element 0 of
 * that list is the bank's header line; the other elements are ";"-separated entries with the
 * category letter in field 2 and a number in field 3. buildRows lists twelve categories, each
 * header carrying an add icon while soundProfilesSettings.checkHowManySoundFiles reports fewer
 * entries than that category's limit, and each header is followed by rows built by buildRowHelper.
 * An ACTION_ADD_SOUND_UPDATE broadcast, received between onResume and onStop, rebuilds the list.
 * Save checks for a connection and a hum, shows a dialog, and after 200 ms sendOutSavedSounds
 * merges the bank into MainActivity.allSounds, stores it in SharedPreferences and sends it line by
 * line, ending with "END"; a second timer turns the dialog into a failure notice unless
 * MainActivity.checkForEnd becomes true.
 */
package com.quaredor.electrumunity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class soundChoice extends AppCompatActivity {
    public TextView txtTitle;

    private Button btnBack;
    private Button btnSave;

    /**
     * Static so the static buildRows, also called from the broadcast receiver, can reach the list
     * view; buildRows needs onCreate to have set this field and the adapter first.
     */
    public static ListView soundChoiceTable;

    public static ExtraClasses.allCellRowsAdapter allCells_rows_adapter;
    public static ArrayList<ExtraClasses.allCellRows> allCellsRowsItems = new ArrayList<ExtraClasses.allCellRows>();

    public static ArrayList<String> foundSoundFiles = new ArrayList<String>();
    public static ArrayList<String> fontNames2 = new ArrayList<String>();

    public static ArrayList<String> sortedSoundFiles2 = new ArrayList<String>();

    public static CountDownTimer checkForEndTimer;
    public static CountDownTimer checkForEndTimer2;

    public static TextView textTitle;

    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Rebuilds only when the action matches and the extra is present; the extra's value
            // only gates the rebuild.
            if ("ACTION_ADD_SOUND_UPDATE".equals(action)) {
                final String gotBTCommand = intent.getStringExtra("INTENT_ADD_SOUND_UPDATE");
                if (gotBTCommand != null) {

                    buildRows();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_choice);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);

        soundChoiceTable = (ListView) findViewById(R.id.soundChoiceTable);
        // The adapter is created before buildRows runs, and buildRows sets it on soundChoiceTable
        // as its last step.
        allCells_rows_adapter = new ExtraClasses.allCellRowsAdapter(this, R.layout.saber_view_cell_old, allCellsRowsItems);


        txtTitle = (TextView)findViewById(R.id.txtTitle);

        txtTitle.setText(MainActivity.selectedFont);

        buildRows();


        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                finish();

            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection, only a toast is shown, and nothing is saved or sent.
                if (!MainActivity.btStateConnected) {
                    Toast.makeText(MainActivity.currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                } else {
                    int includesHum = 0;
                    // Starts at 1 to skip the header in element 0. Every entry needs at least
                    // three ";"-separated fields, or dotList[2] throws. A bank without any "h"
                    // entry is refused.
                    for (int i=1; i<MainActivity.makeNewFont.size(); i++) {
                        String dotList[] = MainActivity.makeNewFont.get(i).split(";");
                        if (dotList[2].equals("h")) {
                            includesHum = 1;
                        }
                    }
                    if (includesHum == 0) {
                        MainActivity.builder1 = new AlertDialog.Builder(soundChoice.this);
                        MainActivity.builder1.setTitle("Sound Bank Error!");
                        MainActivity.builder1.setMessage("You need at least a hum to create a Sound Bank.");
                        MainActivity.builder1.setCancelable(false);

                        MainActivity.alert11 = MainActivity.builder1.create();
                        MainActivity.alert11.show();

                        // Closes the error dialog after 3 s unless MainActivity.checkForEnd is
                        // true; the 2 s tick does nothing.
                        new CountDownTimer(3000, 2000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if (!MainActivity.checkForEnd) {
                                    MainActivity.alert11.cancel();
                                }
                            }
                        }.start();
                    } else {
                        MainActivity.builder1 = new AlertDialog.Builder(soundChoice.this);
                        MainActivity.builder1.setTitle("Saving");
                        MainActivity.builder1.setMessage("Saving your new sound font.");
                        MainActivity.builder1.setCancelable(false);

                        MainActivity.alert11 = MainActivity.builder1.create();
                        MainActivity.alert11.show();

                        // Runs the save 200 ms later, from the timer's onFinish, so it starts
                        // after the dialog has been shown and this click handler has returned.
                        checkForEndTimer = new CountDownTimer(200, 200) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                sendOutSavedSounds();
                                // Ticks arrive near 5000, 3000 and 1000 ms remaining; the first
                                // fails the 3100 test, so the failure text can appear about 2 s
                                // after sending if MainActivity.checkForEnd is still false.
                                checkForEndTimer2 = new CountDownTimer(5000, 2000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (millisUntilFinished < 3100 && !MainActivity.checkForEnd) {
                                            MainActivity.alert11.setTitle("Save FAILED");
                                            MainActivity.alert11.setMessage("Please Reconnect and try again.");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (!MainActivity.checkForEnd) {
                                            MainActivity.alert11.cancel();
                                        }
                                        // Reset in every case, so the next save starts with the
                                        // flag false.
                                        MainActivity.checkForEnd = false;
                                    }
                                };
                                checkForEndTimer2.start();
                            }
                        };
                        checkForEndTimer.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted up here and down in onStop, so MainActivity.sessionDepth tells whether any
        // activity keeping this count is still started.
        ++MainActivity.sessionDepth;
        MainActivity.currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration made in onResume.
        unregisterReceiver(bleServiceReceiver);
        if (MainActivity.sessionDepth > 0) --MainActivity.sessionDepth;

        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected) {
                MainActivity.bleService.disconnect();
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume, so row updates arrive while this screen is in the foreground;
        // onStop unregisters it.
        final IntentFilter intentFilter = new android.content.IntentFilter();
        intentFilter.addAction("ACTION_ADD_SOUND_UPDATE");
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, intentFilter);
    }

    public static int checkHowManySoundFiles(String soundFile1, int worst) {

        // Scans every element of makeNewFont, the header included, without tracking "+" or "-"
        // blocks. Only elements with more than three fields whose third field equals soundFile1
        // count. After sorting, sortedSoundFiles2 names the same list as foundSoundFiles, so the
        // next call's clear() empties both.
        int howMany = 0;
        foundSoundFiles.clear();

        for (int i=0; i<MainActivity.makeNewFont.size(); i++) {
            String[] dotList1;
            dotList1 = MainActivity.makeNewFont.get(i).split(";");

            if (dotList1.length > 3) {
                if (dotList1[2].equals(soundFile1)) {
                    ++howMany;
                    foundSoundFiles.add(MainActivity.makeNewFont.get(i));
                }
            }
        }
        Collections.sort(foundSoundFiles);
        sortedSoundFiles2 = foundSoundFiles;

        return howMany;
    }

    public static void buildRowHelper(int j) {
        // The index-to-letter mapping follows the header order in buildRows: 0 q, 1 n, 2 o, 3 h, 4
        // s, 5 p, 6 t, 7 c, 8 b, 9 l, 10 f, 11 x.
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

        for (int i = 0; i < howMany; i++) {
            String[] soundFileNewSplit = sortedSoundFiles2.get(i).split(";");

            String title = soundFileNewSplit[1];
            // foundColor2Number keeps the raw field, so a muted row still carries the value above
            // 1000, while genre2Number loses the offset: "1007" gives 7 and the mute icon. The
            // field must parse as an integer.
            String foundColor2Number = soundFileNewSplit[3];
            String genre2Number = soundFileNewSplit[3];

            int Sound_IconTemp;
            // numbers above 1000 mark a muted sound
            if (Integer.valueOf(genre2Number) > 1000) {
                genre2Number = String.valueOf(Integer.valueOf(genre2Number) - 1000);
                Sound_IconTemp = R.drawable.mute;
            } else {
                Sound_IconTemp = R.drawable.sound;
            }
            String fileID;
            // When the header line contains "-", the id comes from the first
            // MainActivity.allSounds entry whose fourth field equals the number without the
            // offset: for "1007" it looks for 7. With no match, the id stays empty. Every
            // allSounds line with more than three fields must then have a numeric fourth field.
            // Otherwise the entry's own first field is the id.
            if (MainActivity.makeNewFont.get(0).contains("-")) {
                fileID = "";
                for (int j2 = 0; j2 < MainActivity.allSounds.size(); j2++) {
                    String[] DOTListR1 = MainActivity.allSounds.get(j2).split(";");
                    if (DOTListR1.length > 3) {
                        if (Integer.valueOf(genre2Number).intValue() == Integer.valueOf(DOTListR1[3]).intValue()) {
                            fileID = DOTListR1[0];
                            break;
                        }
                    }
                }
            } else {
                fileID = soundFileNewSplit[0];
            }
            ExtraClasses.allCellRows allSoundsHandler2 = new ExtraClasses.allCellRows(Sound_IconTemp, 0, R.drawable.list_tab, R.drawable.blank, 0, title, fileID, "", foundColor2Number, 5, false, false, genre);
            allCellsRowsItems.add(allSoundsHandler2);
        }
    }

    public static void buildRows() {
        allCellsRowsItems.clear();

        allCellsRowsItems.clear();
        // A header gets the add_new icon while soundProfilesSettings.checkHowManySoundFiles
        // returns fewer than the limit for its letter: 1 for q and h, 16 for s and c, 4 for the
        // rest. For example, 15 swing sounds show the icon and 16 hide it.
        int addNewExist = 0;

        int howMany = soundProfilesSettings.checkHowManySoundFiles("q", 0);

        if (howMany < 1) {
            addNewExist = R.drawable.add_new;
        }
        ExtraClasses.allCellRows allSoundsHandler = new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "FONT NAME", "", "", "", 5, true, false, "q");
        allCellsRowsItems.add(allSoundsHandler);

        buildRowHelper(0);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("n", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allSoundsHandler = new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "POWER ON", "", "", "", 5, true, false, "n");
        allCellsRowsItems.add(allSoundsHandler);

        buildRowHelper(1);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("o", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "POWER OFF", "", "", "", 5, true, false, "o"));

        buildRowHelper(2);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("h", 0);

        if (howMany < 1) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "HUM", "", "", "", 5, true, false, "h"));

        buildRowHelper(3);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("s", 0);

        if (howMany < 16) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "SWING", "", "", "", 5, true, false, "s"));

        buildRowHelper(4);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("p", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "SPIN", "", "", "", 5, true, false, "p"));

        buildRowHelper(5);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("t", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "STAB", "", "", "", 5, true, false, "t"));

        buildRowHelper(6);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("c", 0);

        if (howMany < 16) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "CLASH", "", "", "", 5, true, false, "c"));

        buildRowHelper(7);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("b", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "BLASTER", "", "", "", 5, true, false, "b"));

        buildRowHelper(8);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("l", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "LOCKUP", "", "", "", 5, true, false, "l"));

        buildRowHelper(9);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("f", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "FORCE", "", "", "", 5, true, false, "f"));

        buildRowHelper(10);

        addNewExist = 0;

        howMany = soundProfilesSettings.checkHowManySoundFiles("x", 0);

        if (howMany < 4) {
            addNewExist = R.drawable.add_new;
        }
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, addNewExist, 0, R.drawable.blank, 0, "XTRA", "", "", "", 5, true, false, "x"));

        buildRowHelper(11);

        // Set last, after all headers and sound rows are in allCellsRowsItems.
        soundChoiceTable.setAdapter(allCells_rows_adapter);
    }

    public void sendSoundsToSaber(String title) {
        // For each entry of category title, in makeNewFont order from element 1, sends "&", the
        // header without its first character, then title, a two-digit position and the fourth
        // field, joined by commas. For example, header "+X" with two hum entries whose fourth
        // fields are 12 and 1005 sends "&X,h,00,12" and then "&X,h,01,1005". %02d pads but does
        // not cut, so position 100 prints as "100".
        int aDone = 0;

        checkHowManySoundFiles("hum", 0);

        int j = 0;

        for (int i = 1; i<MainActivity.makeNewFont.size(); i++) {
            String[] dotList1 = MainActivity.makeNewFont.get(i).split(";");

            if (dotList1[2].equals(title)) {
                String Line3 = String.format("%02d", aDone);
                String sendString = "&" + MainActivity.makeNewFont.get(0).substring(1) + "," + title + "," + Line3 + "," + dotList1[3];

                MldpBluetoothService.sendStringToSaber(sendString, true);
                ++aDone;
                ++j;
            }
        }
        // A category with no entries still sends one line with position 00 and value "0000", so
        // each category sends at least one line.
        if (j == 0) {
            String Line3 = String.format("%02d", aDone);
            String sendString = "&" + MainActivity.makeNewFont.get(0).substring(1) + "," + title + "," + Line3 + "," + "0000";
            MldpBluetoothService.sendStringToSaber(sendString, true);
        }
    }

    public void sendOutSavedSounds() {
        int firstFoundFont = 0;
        // indexOf finds the first line equal to the whole header, so the header text must match
        // exactly. -1 means the bank is new, and it is appended whole, header included, at the
        // end.
        int loc = MainActivity.allSounds.indexOf(MainActivity.makeNewFont.get(0));
        if (loc == -1) {
            firstFoundFont = 1;
        }
        if (firstFoundFont == 0) {
            ArrayList<String> selectedSoundFiles = new ArrayList<String>();
            int j = loc + 1;

            int lookForNext = 0;

            // Collects the lines after the header up to the next line starting with "+" or "-", which
            // starts another block.
            while (j < MainActivity.allSounds.size() && lookForNext == 0) {
                if (!MainActivity.allSounds.get(j).startsWith("+") && !MainActivity.allSounds.get(j).startsWith("-")) {
                    selectedSoundFiles.add(MainActivity.allSounds.get(j));
                    ++j;
                } else {
                    lookForNext = 1;
                }
            }
            // Only this block goes, by position: equal lines in other banks stay.
            MainActivity.allSounds.subList(loc + 1, loc + 1 + selectedSoundFiles.size()).clear();
        }

        if (firstFoundFont == 1) {
            MainActivity.allSounds.addAll(MainActivity.makeNewFont);
        } else {
            // The new entries go back in right after the header, element i of makeNewFont at
            // position loc + i, keeping their order. For example, a header at 4 gives positions 5,
            // 6 and 7 for three entries; a position at or past the end is appended instead.
            int saveCount = MainActivity.makeNewFont.size();
            for (int i=1; i<saveCount; i++) {
                if (loc + i >= MainActivity.allSounds.size()) {
                    MainActivity.allSounds.add(MainActivity.makeNewFont.get(i));
                } else {
                    MainActivity.allSounds.add(loc + i, MainActivity.makeNewFont.get(i));
                }
            }
        }

        // commit() writes synchronously before any sending starts. The key is per saber name.
        MainActivity.soundsFile = this.getSharedPreferences(MainActivity.LOC_ALL_SOUNDS, MODE_PRIVATE);
        SharedPreferences.Editor soundsFileEditor = MainActivity.soundsFile.edit();

        // The whole of allSounds is stored as one JSON array of its lines.
        String exampleJson = new JSONArray(MainActivity.allSounds).toString();
        soundsFileEditor.putString(MainActivity.currentSaberName + "_allSounds", exampleJson).commit();

        // Categories are sent in this fixed order, which differs from the display order, and "END"
        // follows the last one.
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
        String sendString = "END";
        MldpBluetoothService.sendStringToSaber(sendString, true);
    }
}
