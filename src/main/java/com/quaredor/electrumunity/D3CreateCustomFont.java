/*
 * Shows a sound font under construction as category header rows with sound rows beneath them, and
 * saves it both locally and to the connected saber. The font lives in MainActivity.makeNewFont:
 * element 0 is a header and each later element is a semicolon-separated record whose third field
 * is a one-letter sound type and whose fourth is a number. buildRows refills the static row list
 * behind soundChoiceTable on creation and on each ACTION_ADD_SOUND_UPDATE broadcast. Saving checks
 * for a hum, then sendOutSavedSounds merges, stores and streams the font, while the
 * ACTION_SD_UPDATE receiver and two timers share MainActivity.checkForEnd and alert11 to report
 * the outcome.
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

public class D3CreateCustomFont extends AppCompatActivity {

    private Button btnBack;
    public TextView txtTitle;
    private Button btnSave;
    public static TextView textTitle;
    /**
     * Rows shown in soundChoiceTable; static so that the static buildRows can refill it from the
     * broadcast receiver, and cleared on every rebuild.
     */
    public static ArrayList<ExtraClasses.allCellRows> allCellsRowsItems = new ArrayList<>();
    public static ExtraClasses.allCellRowsAdapter allCells_rows_adapter;
    public static ListView soundChoiceTable;
    /**
     * Result of checkHowManySoundFiles, cleared at the start of each call, so its contents last
     * only until the next call.
     */
    public static ArrayList<String> foundSoundFiles = new ArrayList<>();

    public static ArrayList<String> fontNames2 = new ArrayList<>();
    /**
     * After a count this refers to the same list object as foundSoundFiles rather than a copy, so
     * it changes whenever that list does.
     */
    public static ArrayList<String> sortedSoundFiles2 = new ArrayList<>();
    /**
     * checkForEndTimer starts the transfer 200 ms after the saving dialog is shown;
     * checkForEndTimer2 then gives the saber five seconds to confirm.
     */
    public static CountDownTimer checkForEndTimer, checkForEndTimer2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d3_create_custom_font);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);
        soundChoiceTable = (ListView) findViewById(R.id.soundChoiceTable);
        allCells_rows_adapter = new ExtraClasses.allCellRowsAdapter(
                this, R.layout.saber_view_cell_old, allCellsRowsItems);
        // The adapter must exist before this call, because buildRows ends by attaching it to the
        // ListView.
        buildRows();


        btnBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        btnSave.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    // Saving streams the records to the saber, so without a link only a toast
                    // appears and nothing is stored.
                    if (!MainActivity.btStateConnected) {
                        Toast.makeText(MainActivity.currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Index 0 is the font header, so the hum search starts at 1; every later
                        // record needs at least three fields here. A font with no record of type h
                        // is refused.
                        int hasThum = 0;
                        for (int hi = 1; hi < MainActivity.makeNewFont.size(); hi++) {
                            if (MainActivity.makeNewFont.get(hi).split(";")[2].equals("h")) {
                                hasThum = 1;
                            }
                        }

                        if (hasThum == 0) {
                            MainActivity.builder1 = new AlertDialog.Builder(D3CreateCustomFont.this);
                            MainActivity.builder1.setTitle("Sound Bank Error!");
                            MainActivity.builder1.setMessage("You need at least a hum to create a Sound Bank.");

                            MainActivity.builder1.setCancelable(false);
                            MainActivity.alert11 = MainActivity.builder1.create();
                            MainActivity.alert11.show();

                            // Closes the hum error after about three seconds, unless checkForEnd
                            // was left true by a save confirmation.
                            CountDownTimer hold_for_alert = new CountDownTimer(3000, 2000) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    if (!MainActivity.checkForEnd) {
                                        MainActivity.alert11.cancel();
                                    }

                                }
                            }.start();

                        } else {

                            MainActivity.builder1 = new AlertDialog.Builder(D3CreateCustomFont.this);
                            MainActivity.builder1.setTitle("Saving");
                            MainActivity.builder1.setMessage("Saving your new sound font.");

                            MainActivity.builder1.setCancelable(false);
                            MainActivity.alert11 = MainActivity.builder1.create();
                            MainActivity.alert11.show();

                            checkForEndTimer = new CountDownTimer(200, 200) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    // Merges, stores and transmits the font; the confirmation
                                    // timer below starts only once this call returns.
                                    sendOutSavedSounds();
                                    // Report a failure if the saber has not confirmed the end of the transfer
                                    checkForEndTimer2 = new CountDownTimer(5000, 2000) {
                                        public void onTick(long millisUntilFinished) {
                                            // Ticks come about every 2000 ms starting near 5000 ms
                                            // left, so this test skips the first one and switches
                                            // the dialog to the failure text from roughly two
                                            // seconds on while no confirmation has arrived.
                                            if (millisUntilFinished < 3100) {
                                                if (!MainActivity.checkForEnd) {
                                                    MainActivity.alert11.setTitle("Save FAILED");
                                                    MainActivity.alert11.setMessage("Please Reconnect and try again.");
                                                }
                                            }
                                        }

                                        public void onFinish() {
                                            // At five seconds an unconfirmed dialog is closed;
                                            // checkForEnd is then reset so the next save starts
                                            // out unconfirmed.
                                            if (!MainActivity.checkForEnd) {
                                                MainActivity.alert11.cancel();
                                            }

                                            MainActivity.checkForEnd = false;
                                        }
                                    }.start();

                                }
                            }.start();
                        }
                    }
                }
            });
    }

    /**
     * Rebuilds all rows on ACTION_ADD_SOUND_UPDATE when the INTENT_ADD_SOUND_UPDATE extra is
     * present; its value is not read. ACTION_SD_UPDATE carries the saber's replies to a save.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Intent intentFinal = intent;
            if ("ACTION_ADD_SOUND_UPDATE".equals(action)){
                final String addSoundUpdateData = intentFinal.getStringExtra("INTENT_ADD_SOUND_UPDATE");
                if (addSoundUpdateData != null) {
                    buildRows();
                }
            }
            // The saber's replies to the save: ComDone ends it, an error or FONT ERR fails it.
            if ("ACTION_SD_UPDATE".equals(action)) {
                if (MainActivity.whatSdUpdate == 2) {
                    // Setting checkForEnd stops checkForEndTimer2 from marking the save failed or
                    // closing the dialog, which is dismissed right away.
                    MainActivity.checkForEnd = true;
                    MainActivity.alert11.dismiss();
                }
                if (MainActivity.whatSdUpdate == 9 || MainActivity.whatSdUpdate == 14) {
                    // Only the title changes; the dialog stays open until checkForEndTimer2
                    // finishes and closes it, because checkForEnd is still false.
                    MainActivity.alert11.setTitle("Save FAILED");
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // sessionDepth counts started screens across the app; onStop undoes this and disconnects
        // when it reaches zero.
        MainActivity.sessionDepth++;
        // currentActivity is the context the save button's "not connected" toast is shown on.
        MainActivity.currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so broadcasts are not handled while the screen
        // is stopped.
        unregisterReceiver(bleServiceReceiver);
        // The guard keeps the count from going below zero; at zero no started screen remains, so
        // the link is dropped and this screen finishes.
        if (MainActivity.sessionDepth > 0){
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
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ADD_SOUND_UPDATE");
        filter.addAction("ACTION_SD_UPDATE");
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, filter);
        // An empty lastSaberMac means no saber has been recorded, so no connection is attempted.
        if (!MainActivity.btStateConnected && !MainActivity.lastSaberMac.equals("")){
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }
    }

    /**
     * Counts the makeNewFont records whose third field equals whatType, skipping entries with
     * fewer than four fields, and leaves them sorted as whole strings, so by their first field
     * first. For example, "B;x;h;3" and "A;y;h;12" give 2, with the A record first.
     */
    public static int checkHowManySoundFiles(String whatType, int whatLoc) {
        int soundCount = 0;

        foundSoundFiles.clear();

        for (int i = 0; i < MainActivity.makeNewFont.size(); i++) {
            String[] holdItems = MainActivity.makeNewFont.get(i).split(";");
            if (holdItems.length > 3){
                if (holdItems[2].equals(whatType)) {
                    soundCount = soundCount + 1;
                    foundSoundFiles.add(MainActivity.makeNewFont.get(i));
                }
            }
        }

        Collections.sort(foundSoundFiles);

        sortedSoundFiles2 = foundSoundFiles;

        return soundCount;
    }


    /**
     * Appends one row per record of the type that theRow maps to (0 q, 1 n, 2 o, 3 h, 4 s, 5 p, 6
     * t, 7 c, 8 b, 9 l, 10 f, 11 x), matching the order of buildRows' headers; any other row
     * leaves the type empty. The count and records come from soundChoice, not from this class's
     * checkHowManySoundFiles.
     */
    public static void buildRowHelper(int theRow){
        int theImage = R.drawable.blank;
        String soundName = "";
        Boolean sndCell = false;
        String whatSound = "";
        if (theRow == 0){
            whatSound = "q";
        }
        if (theRow == 3){
            whatSound = "h";
        }
        if (theRow == 4){
            whatSound = "s";
        }
        if (theRow == 7){
            whatSound = "c";
        }
        if (theRow == 5){
            whatSound = "p";
        }
        if (theRow == 6){
            whatSound = "t";
        }
        if (theRow == 8){
            whatSound = "b";
        }
        if (theRow == 10){
            whatSound = "f";
        }
        if (theRow == 9){
            whatSound = "l";
        }
        if (theRow == 1){
            whatSound = "n";
        }
        if (theRow == 2){
            whatSound = "o";
        }
        if (theRow == 11){
            whatSound = "x";
        }

        int howMany = soundChoice.checkHowManySoundFiles(whatSound, 0);

        for (int j=0;j < howMany; j++){
            String[] holdGetAll = soundChoice.sortedSoundFiles2.get(j).split(";");
            // Field 1 becomes the row title, and field 3 is both the path shown and the number
            // used for lookup, so it must parse as an integer.
            String squeueName = holdGetAll[1];
            String squeuePath = holdGetAll[3];
            String squeueNum = holdGetAll[3];
            // Numbers above 1000 mark a muted sound: 1012 shows the mute icon and is looked up as
            // 12, while the displayed path keeps 1012.
            if (Integer.valueOf(squeueNum) > 1000) {
                // this is a muted sound
                squeueNum = String.valueOf(Integer.valueOf(squeueNum) - 1000);
                theImage = R.drawable.mute;

            }else {
                theImage = R.drawable.sound;
            }

            // With a dash in the header, the name comes from the first allSounds record whose
            // fourth field holds the same number, and stays empty if there is none; otherwise the
            // record's own first field is used.
            if (MainActivity.makeNewFont.get(0).contains("-")) {
                soundName = "";
                for (int h = 0; h < MainActivity.allSounds.size(); h++) {
                    String[] holdItems = MainActivity.allSounds.get(h).split(";");
                    if (holdItems.length > 3){
                        if (Integer.valueOf(squeueNum).intValue() == Integer.valueOf(holdItems[3]).intValue()) {
                            soundName = holdItems[0];
                            break;
                        }
                    }
                }
            }else{
                soundName = holdGetAll[0];
            }

            // sndCell is false, which sets sound rows apart from the category header rows that
            // buildRows adds with true.
            allCellsRowsItems.add(new ExtraClasses.allCellRows(theImage, 0, R.drawable.list_tab, R.drawable.blank, 0, squeueName, soundName, "", squeuePath, 5, sndCell, false, whatSound));

        }
    }


    /**
     * Builds twelve category header rows, each followed by its sound rows from buildRowHelper. A
     * header carries the add icon while the count from soundProfilesSettings is below its limit: 1
     * for the font name and hum, 16 for swing and clash, and 4 for the rest. For example, 15
     * swings show the icon and 16 hide it.
     */
    public static void buildRows(){

        // Rebuilds all sound cells

        allCellsRowsItems.clear();

        allCellsRowsItems.clear();
        Boolean coloredCell = false,coloredSide = false;
        int theAddImage = 0;

        int howMany = soundProfilesSettings.checkHowManySoundFiles("q", 0);
        if (howMany < 1){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "FONT NAME", "", "", "", 5, true, coloredCell, "q"));
        buildRowHelper(0);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("n", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "POWER ON", "", "", "", 5, true, coloredCell, "n"));
        buildRowHelper(1);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("o", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "POWER OFF", "", "", "", 5, true, coloredCell, "o"));
        buildRowHelper(2);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("h", 0);
        if (howMany < 1){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "HUM", "", "", "", 5, true, coloredCell, "h"));
        buildRowHelper(3);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("s", 0);
        if (howMany < 16){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "SWING", "", "", "", 5, true, coloredCell, "s"));
        buildRowHelper(4);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("p", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "SPIN", "", "", "", 5, true, coloredCell, "p"));
        buildRowHelper(5);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("t", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "STAB", "", "", "", 5, true, coloredCell, "t"));
        buildRowHelper(6);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("c", 0);
        if (howMany < 16){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "CLASH", "", "", "", 5, true, coloredCell, "c"));
        buildRowHelper(7);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("b", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "BLASTER", "", "", "", 5, true, coloredCell, "b"));
        buildRowHelper(8);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("l", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "LOCKUP", "", "", "", 5, true, coloredCell, "l"));
        buildRowHelper(9);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("f", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "FORCE", "", "", "", 5, true, coloredCell, "f"));
        buildRowHelper(10);

        theAddImage = 0;
        howMany = soundProfilesSettings.checkHowManySoundFiles("x", 0);
        if (howMany < 4){theAddImage = R.drawable.add_new;}
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, theAddImage, 0, R.drawable.blank, 0, "XTRA", "", "", "", 5, true, coloredCell, "x"));
        buildRowHelper(11);

        // Attaching the adapter again makes the ListView show the refilled list.
        soundChoiceTable.setAdapter(allCells_rows_adapter);
    }



    /**
     * Sends one line per record of type whatHum: "&", the header without its first character, the
     * type, a two-digit running index and the fourth field, joined by commas. With header "+Name"
     * and hum records numbered 5 and 1012 this gives "&Name,h,00,5" and "&Name,h,01,1012". A type
     * with no records still sends index 00 with 0000, so every type reaches the saber.
     */
    public void sendSoundsToSaber(String whatHum) {
        checkHowManySoundFiles("hum", 0);
        int soundsSent = 0;
        for (int i = 1; i < MainActivity.makeNewFont.size(); i++) {
            String[] holdItems = MainActivity.makeNewFont.get(i).split(";");
            // Every record after the header must have at least four fields here.
            if (holdItems[2].equals(whatHum)) {
                String sendSoundsIndex = String.format("%02d", soundsSent);
                MldpBluetoothService.sendStringToSaber("&" + MainActivity.makeNewFont.get(0).substring(1) + "," + whatHum + "," + sendSoundsIndex + "," + holdItems[3], true);
                soundsSent++;
            }
        }
        if (soundsSent == 0){
            String sendSoundsIndex = String.format("%02d", soundsSent);
            MldpBluetoothService.sendStringToSaber("&" + MainActivity.makeNewFont.get(0).substring(1) + "," + whatHum + "," + sendSoundsIndex + ",0000", true);
        }
    }


    /**
     * Merges makeNewFont into MainActivity.allSounds, stores the result and streams every type to
     * the saber, ending with END. The header is found by exact string match. A header absent from
     * allSounds, including one that differs only in its first character, appends the whole font,
     * header included, at the end.
     */
    public void sendOutSavedSounds() {
        int foundIndex = MainActivity.allSounds.indexOf(MainActivity.makeNewFont.get(0));

        Boolean theNew = false;

        if (foundIndex == -1) {
            theNew = true;
        }

        // Drops the font's old records, from just after its header up to the next entry starting
        // with + or -, or to the end of the list.
        if (!theNew) {
            ArrayList<String> indices = new ArrayList<>();

            // Collect the entries of this font up to the next font header
            for (int i = foundIndex + 1; i < MainActivity.allSounds.size(); i++) {

                // Any entry starting with "+" or "-" counts as the next font's header and ends the
                // collection.
                if (MainActivity.allSounds.get(i).startsWith("+") || MainActivity.allSounds.get(i).startsWith("-")) {
                    break;
                } else {
                    indices.add(MainActivity.allSounds.get(i));
                }

            }
            // For example, allSounds [+A, a1, a2, +B, b1] with header +A loses a1 and a2, leaving
            // [+A, +B, b1].
            MainActivity.allSounds.subList(foundIndex + 1, foundIndex + 1 + indices.size()).clear();
        }

        if (theNew) {
            MainActivity.allSounds.addAll(MainActivity.makeNewFont);
        } else {
            // Record m is inserted at foundIndex + m, directly after the header, or appended when
            // it is the last block.
            for (int m = 1; m < MainActivity.makeNewFont.size(); m++) {
                // Continuing the example, new records n1 and n2 go to indices 1 and 2, giving [+A,
                // n1, n2, +B, b1]. Because the records are inserted in turn, foundIndex + m is
                // never past the end, and an index equal to the size means append.
                if (foundIndex + m >= MainActivity.allSounds.size()) {
                    MainActivity.allSounds.add(MainActivity.makeNewFont.get(m));
                } else {
                    MainActivity.allSounds.add(foundIndex + m, MainActivity.makeNewFont.get(m));
                }
            }
        }

        // The list is stored as a JSON array under the current saber's name with commit, which
        // writes before returning, so the stored copy changes even if the saber never confirms.
        MainActivity.soundsFile = getSharedPreferences(MainActivity.LOC_ALL_SOUNDS, Context.MODE_PRIVATE);

        SharedPreferences.Editor sndEdit = MainActivity.soundsFile.edit();
        sndEdit.putString(MainActivity.currentSaberName + "_allSounds", new JSONArray(MainActivity.allSounds).toString());
        sndEdit.commit();

        // Sound types:
        //   "q" Font Name
        //   "h" Hums
        //   "s" Swings
        //   "c" Clashes
        //   "t" Stabs
        //   "b" Blasters
        //   "f" Force
        //   "l" Lockups
        //   "n" Power On
        //   "o" Power Off
        //   "x" Extras
        //   "p" Spins

        sendSoundsToSaber("q");

        // The types follow the name in a fixed order, and each sends at least one line, so at
        // least twelve lines precede END.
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

        // The ACTION_SD_UPDATE receiver and checkForEndTimer2 then decide whether the save is
        // reported as done or failed.
        MldpBluetoothService.sendStringToSaber("END", true);
    }

}
