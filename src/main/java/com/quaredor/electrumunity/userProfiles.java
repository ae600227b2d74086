/*
 * Lists, saves, deletes and sends a saber's stored user profiles, using the shared settings and
 * connection state imported from MainActivity. Each profile lives in the LOC_ALL_SOUNDS
 * preferences under the key currentSaberName + "_" + name + "_userProfile" as a JSON array of 18
 * strings in a fixed order. The save button checks the current settings, writes that array and
 * rebuilds the list through readUserProfiles(). Broadcasts received while the screen is resumed
 * either load one profile and send it to the saber as twelve commands, or ask before deleting it.
 * The readers reuse the readUserProfiles list, which sendOutProfileNow then reads by index.
 */
package com.quaredor.electrumunity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import static com.quaredor.electrumunity.MainActivity.*;

public class userProfiles extends AppCompatActivity {
    /**
     * The 18 values built by the save button and written by saveUserProfile: 0 name, 1 volume, 2
     * font name, 3 font index, 4 blade profile, 5-8 red, green, blue, white, 9 motion start, 10
     * motion end, 11 stab degrees, 12 swing switch speed, 13 hard clash, 14 soft clash, 15
     * rlSwingDetect, 16 clashOnSpin, 17 autoLockup.
     */
    public ArrayList<String> allUserProfiles = new ArrayList<String>();

    /**
     * Static, so its rows outlive this activity; each clear() before readUserProfiles() in this
     * class keeps rows from one reading only.
     */
    public static ArrayList<ExtraClasses.userProfileRows> userProfilesItems = new ArrayList<ExtraClasses.userProfileRows>();
    public static ExtraClasses.userProfilesRowsAdapter userProfiles_rows_adapter;
    /**
     * Scratch list both readers refill with one profile's strings, in the same index order as
     * allUserProfiles.
     */
    public ArrayList<String> readUserProfiles = new ArrayList<String>();

    public ListView userProfileTable;
    public Button backButton;
    public Button saveButton;
    public EditText etxtTouchToAdd;
    public TextView txtFontName;
    public TextView txtVolume;
    public ImageView imgBladeColor;

    /**
     * Snapshot of every preference entry, retaken on each read.
     */
    public Map<String,?> allEntries;

    public int whatProfile = 0;
    public int howManyUserProfiles = 99;
    public int whichProfileNow = 99;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profiles);

        userProfileTable = (ListView) findViewById(R.id.userProfileTable);
        saveButton = (Button) findViewById(R.id.btnSave);
        backButton = (Button) findViewById(R.id.btnBack);
        etxtTouchToAdd = (EditText) findViewById(R.id.etxtTouchToAdd);
        txtFontName = (TextView) findViewById(R.id.txtfontName);
        txtVolume = (TextView) findViewById(R.id.txtVolume);
        imgBladeColor = (ImageView) findViewById(R.id.imgBladeColor);

        userProfiles_rows_adapter = new ExtraClasses.userProfilesRowsAdapter(this, R.layout.user_profile_cell, userProfilesItems);
        // Cleared here because the row list is static and may still hold rows from an earlier
        // visit.
        userProfiles_rows_adapter.clear();

        // Captured by the save button's listener, so saved profiles hold the volume as it was when
        // this screen opened, truncated to whole percent, for example 62.8 becomes 62.
        int currentVolume = (int)volume;
        String currentVolumeDisplay = "Vol " + currentVolume + "%";

        txtFontName.setText(currentFontName);
        txtVolume.setText(currentVolumeDisplay);
        etxtTouchToAdd.setHint("Touch To Add");
        imgBladeColor.setBackgroundColor(Color.rgb((int) bladeColorRed, (int) bladeColorGreen, (int) bladeColorBlue));

        // Must run before setAdapter so the list shows the stored profiles at once; it also sets
        // soundsFile, which the delete dialog later uses.
        readUserProfiles();
        userProfileTable.setAdapter(userProfiles_rows_adapter);


        // Hides the placeholder hint while the field has focus and shows it again when focus
        // leaves.
        etxtTouchToAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etxtTouchToAdd.setHint("");
                } else {
                    etxtTouchToAdd.setHint("Touch To Add");
                }

            }
        });


        // Stores the typed name when the keyboard action fires; returning false leaves the default
        // action handling in place.
        etxtTouchToAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                currentUserProfileName = textView.getText().toString();
                etxtTouchToAdd.clearFocus();
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        userProfileTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Toast.makeText(currentActivity, "Your profile needs to have a name!", Toast.LENGTH_LONG).show();


            }
        });

        // A ListView keeps a single item-click listener, so this one replaces the one set just
        // above and is the one taps reach.
        userProfileTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Toast.makeText(currentActivity, "Your profile needs to have a name!", Toast.LENGTH_LONG).show();

                ExtraClasses.userProfileRows userChoice = userProfilesItems.get(position);
                if (userChoice.frontLabel.equals("poop")) {

                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The field's text is set to "Touch To Add" after a save, so that literal counts
                // as no name, just like empty text.
                if (etxtTouchToAdd.getText().toString().equals("") || etxtTouchToAdd.getText().toString().equals("Touch To Add")) {
                    Toast.makeText(currentActivity, "Your profile needs to have a name!", Toast.LENGTH_LONG).show();
                } else {

                    currentUserProfileName = etxtTouchToAdd.getText().toString();

                    if (currentUserProfileName == null) {
                        Toast.makeText(currentActivity, "Your profile needs to have a name!", Toast.LENGTH_LONG).show();
                    } else {

                        // Zero in either motion value is treated as not set, and the save stops.
                        if ((motionStart == 0) || (motionEnd == 0)) {
                            Toast.makeText(currentActivity, "Can't save. No motions are set yet!", Toast.LENGTH_LONG).show();

                        } else {
                            if (currentFontName.toString().equals("") || currentFontName.toString().equals("No Font")) {
                                Toast.makeText(currentActivity, "Can't save. You did not pick a sound bank yet!", Toast.LENGTH_LONG).show();

                            } else {

                                // Only font indices 0 through 12 are accepted; 13 or -1 fall to
                                // the same sound bank message.
                                if (currentFont > 12 || currentFont < 0) {
                                    Toast.makeText(currentActivity, "Can't save. You did not pick a sound bank yet!", Toast.LENGTH_LONG).show();
                                } else {

                                    // Rebuilt from scratch each time so the array always has
                                    // exactly the 18 entries in the order sendOutProfileNow reads
                                    // them.
                                    allUserProfiles.clear();
                                    allUserProfiles.add(currentUserProfileName);
                                    allUserProfiles.add(String.valueOf(currentVolume));
                                    allUserProfiles.add(currentFontName);
                                    allUserProfiles.add(String.valueOf(currentFont));
                                    allUserProfiles.add(String.valueOf(bladeProfile));
                                    allUserProfiles.add(String.valueOf((int) bladeColorRed));
                                    allUserProfiles.add(String.valueOf((int) bladeColorGreen));
                                    allUserProfiles.add(String.valueOf((int) bladeColorBlue));
                                    allUserProfiles.add(String.valueOf((int) bladeColorWhite));
                                    allUserProfiles.add(String.valueOf(motionStart));
                                    allUserProfiles.add(String.valueOf(motionEnd));
                                    allUserProfiles.add(String.valueOf(motionStabDegrees));
                                    allUserProfiles.add(String.valueOf(motionSwingSwitchSpeed));
                                    allUserProfiles.add(String.valueOf(motionHardClash));
                                    allUserProfiles.add(String.valueOf(motionSoftClash));
                                    allUserProfiles.add(String.valueOf(rlSwingDetect));
                                    allUserProfiles.add(String.valueOf(clashOnSpin));
                                    allUserProfiles.add(String.valueOf(autoLockup));

                                    saveUserProfile(currentUserProfileName);
                                    // After saving, the name and field are reset so the next save
                                    // needs a new name.
                                    currentUserProfileName = "";
                                    etxtTouchToAdd.setText("Touch To Add");
                                    etxtTouchToAdd.clearFocus();

                                }
                            }


                        }

                    }

                }

            }
        });
    }

    /**
     * Adds one row per preference key that contains both "_userProfile" and currentSaberName, in
     * the map's iteration order. Row values come from array indices 0 name, 2 font name, 1 volume
     * shown as "Vol 75%", and 5 to 7 the RGB colour; the counter gives each row its position as a
     * string. Any JSONException or RuntimeException, such as an array with fewer than 8 entries or
     * a non-number colour, ends the whole scan quietly, so entries after it get no row.
     */
    public void readUserProfiles() {

        try {

            soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
            allEntries = soundsFile.getAll();

            int counter = 0;

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

                String entryString = entry.getKey().toString();

                if (entryString.contains("_userProfile")){
                    // A containment test, so a key for another saber whose name includes this
                    // saber's name also matches.
                    if (entryString.contains(currentSaberName)) {


                        // Emptied per matching entry so indices 0 to 17 refer to this entry only.
                        readUserProfiles.clear();

                        JSONArray currentUserProfileConfigs = new JSONArray(entry.getValue().toString());

                        for (int i = 0; i < currentUserProfileConfigs.length(); i++) {
                            readUserProfiles.add(currentUserProfileConfigs.getString(i));
                        }


                        userProfilesItems.add(new ExtraClasses.userProfileRows(0, R.drawable.blank, readUserProfiles.get(0), readUserProfiles.get(2), "Vol " + readUserProfiles.get(1) + "%", Integer.valueOf(readUserProfiles.get(5)), Integer.valueOf(readUserProfiles.get(6)), Integer.valueOf(readUserProfiles.get(7)), 0, false, String.valueOf(counter), ""));

                        counter++;

                    }
                }
            }



            new JSONArray(soundsFile.getString(currentSaberName + "__userProfile", null));


        } catch (JSONException | RuntimeException e1) {
        }

    }


    /**
     * Loads the profile whose key is exactly currentSaberName + "_" + thisOne + "_userProfile"
     * into readUserProfiles. If no key matches, the list keeps what the previous read left there;
     * parse errors are swallowed the same way.
     */
    public void readThisUserProfiles(String thisOne) {

        try {

            soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
            allEntries = soundsFile.getAll();

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

                String entryString = entry.getKey().toString();

                if (entryString.equals(currentSaberName + "_" + thisOne + "_userProfile")){

                    readUserProfiles.clear();

                    JSONArray currentUserProfileConfigs = new JSONArray(entry.getValue().toString());

                    for (int i = 0; i < currentUserProfileConfigs.length(); i++) {
                        readUserProfiles.add(currentUserProfileConfigs.getString(i));
                    }

                }
            }

        } catch (JSONException | RuntimeException e1) {
        }

    }


    /**
     * Writes allUserProfiles as a JSON array under this saber's key for profileName, then rebuilds
     * the list. Saving under an existing name overwrites it; for saber "A1" and name "Duel" the
     * key is "A1_Duel_userProfile".
     */
    public void saveUserProfile(String profileName) {

        soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);

        SharedPreferences.Editor editor = soundsFile.edit();

        // The remove is applied first, then the new string is put and committed, so the key ends
        // up holding the new array.
        if (soundsFile.contains(currentSaberName + "_" + profileName + "_userProfile")) {
            editor.remove(currentSaberName + "_" + profileName + "_userProfile");
            editor.apply();
        }

        editor.putString(currentSaberName + "_" + profileName + "_userProfile", new JSONArray(allUserProfiles).toString());
        editor.commit();

        // Clear, reread, then reattach so the new profile shows up as a row.
        userProfiles_rows_adapter.clear();
        float currentVolume = volume;
        readUserProfiles();
        userProfileTable.setAdapter(userProfiles_rows_adapter);

        Toast.makeText(currentActivity, "Saving " + profileName + " User Profile.", Toast.LENGTH_LONG).show();


    }

    /**
     * Registered in onResume and unregistered in onStop, so these actions are only handled while
     * this screen is active. The extra with the same name as the action carries the profile name;
     * null extras are ignored.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_USER_UPDATE".equals(action)) {
                String whichUser = intent.getStringExtra("ACTION_USER_UPDATE");
                if (whichUser != null) {
                    sendOutProfileNow(whichUser);
                }
            }

            if ("ACTION_USER_DELETE_UPDATE".equals(action)) {
                String whichUser = intent.getStringExtra("ACTION_USER_DELETE_UPDATE");
                if (whichUser != null) {
                    deleteProfileNow(whichUser);
                }
            }

            if ("ACTION_USER_FOCUS".equals(action)) {
                intent.getStringExtra("ACTION_USER_FOCUS");
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // Reset on each resume; the delete confirmation sets it to true.
        userProfileOpened = false;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_USER_UPDATE");
        intentFilter.addAction("ACTION_USER_FOCUS");
        intentFilter.addAction("ACTION_USER_DELETE_UPDATE");

        MainActivity.registerOwnReceiver(this, bleServiceReceiver, intentFilter);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Keep track of number of activities in current session of the app
        sessionDepth++;

        // Used to determine the current activity for GUI updates
        currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume.
        unregisterReceiver(bleServiceReceiver);
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        // A depth of zero means no screen of the app is started any more, so the saber link is
        // dropped if connected and this screen closes.
        if (sessionDepth == 0) {
			/*
			 * Do stuff that should happen only when you enter or exit this
			 * application from a non-app state.
			 */
            if (btStateConnected) {
                bleService.disconnect();
            }

            finish();

        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; does nothing when none does.
     */
    public void dismissKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Shows a Yes/No dialog; Yes removes this saber's key for the given profile name and rebuilds
     * the list, No just closes the dialog. builder1 and alert11 come from MainActivity's shared
     * state.
     */
    public void deleteProfileNow(String whatProfile) {
        // Copied to a final local so the anonymous click listener can capture it.
        final String fWhatProfile = whatProfile;

        builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Delete?");
        builder1.setMessage("This will delete this user profile. Are you sure?");
        builder1.setCancelable(false);

        alert11 = builder1.create();


        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses soundsFile as last set by a read or save; onCreate's
                        // readUserProfiles() sets it before any broadcast arrives.
                        SharedPreferences.Editor editor = soundsFile.edit();

                        if (soundsFile.contains(currentSaberName + "_" + fWhatProfile + "_userProfile")) {
                            editor.remove(currentSaberName + "_" + fWhatProfile + "_userProfile");
                            editor.apply();
                        }
                        editor.commit();

                        userProfiles_rows_adapter.notifyDataSetChanged();
                        userProfiles_rows_adapter.clear();
                        readUserProfiles();
                        userProfileTable.setAdapter(userProfiles_rows_adapter);
                        dialog.cancel();

                        // Set only after a confirmed delete; onResume resets it to false.
                        userProfileOpened = true;

                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder1.create();
        builder1.show();

    }

    /**
     * Loads the named profile, copies its values into MainActivity's shared motion and effect
     * fields, sends them to the saber, and stores which profile is current. thisOne must name a
     * stored profile with all 18 entries; a short list throws IndexOutOfBoundsException and a
     * non-number throws NumberFormatException, neither caught here.
     */
    public void sendOutProfileNow(String thisOne) {

        readThisUserProfiles(thisOne);

        currentUserProfileName = readUserProfiles.get(0);
        int profileVolume = Integer.valueOf(readUserProfiles.get(1));
        int currentFontDex = Integer.valueOf(readUserProfiles.get(3));
        int currentBladeProfileDex = Integer.valueOf(readUserProfiles.get(4));
        motionStart = Integer.valueOf(readUserProfiles.get(9));
        motionEnd = Integer.valueOf(readUserProfiles.get(10));
        motionSwingSwitchSpeed = Integer.valueOf(readUserProfiles.get(12));
        rlSwingDetect = Integer.valueOf(readUserProfiles.get(15));
        motionStabDegrees = Integer.valueOf(readUserProfiles.get(11));
        motionHardClash = Integer.valueOf(readUserProfiles.get(13));
        motionSoftClash = Integer.valueOf(readUserProfiles.get(14));
        // Index 16 holds clashOnSpin and index 17 autoLockup, as written by the save button; each
        // becomes 1 only for the exact text "true".
        int readMotionAutoON = readUserProfiles.get(16).equals("true") ? 1 : 0;
        int readAutoLockupON = readUserProfiles.get(17).equals("true") ? 1 : 0;

        clashOnSpin = Boolean.valueOf(readUserProfiles.get(16));
        autoLockup = Boolean.valueOf(readUserProfiles.get(17));


        // Each value is zero-padded to three digits after its prefix, for example volume 75 gives
        // "SL075" and font 7 gives "XF007"; values above 999 print in full.
        MldpBluetoothService.sendStringToSaber(String.format("SL%03d", Integer.valueOf(profileVolume)), false);
        MldpBluetoothService.sendStringToSaber(String.format("XF%03d", Integer.valueOf(currentFontDex)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSS%03d", Integer.valueOf(motionStart)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSE%03d", Integer.valueOf(motionEnd)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSP%03d", Integer.valueOf(motionSwingSwitchSpeed)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSR%03d", Integer.valueOf(rlSwingDetect)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSD%03d", Integer.valueOf(motionStabDegrees)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSF%03d", Integer.valueOf(motionSoftClash)), false);
        MldpBluetoothService.sendStringToSaber(String.format("MSH%03d", Integer.valueOf(motionHardClash)), false);
        // Autolockup goes out as MSA and the clashOnSpin flag as MSO, each as 000 or 001.
        MldpBluetoothService.sendStringToSaber(String.format("MSA%03d", Integer.valueOf(readAutoLockupON)), false);  // Autolockup
        MldpBluetoothService.sendStringToSaber(String.format("MSO%03d", Integer.valueOf(readMotionAutoON)), false);
        MldpBluetoothService.sendStringToSaber(String.format("NCP%03d", Integer.valueOf(currentBladeProfileDex)), false);


        // currentUserProfile is not changed in this class, so the number stored is whatever
        // MainActivity holds, while the name comes from entry 0 of the profile just sent.
        SharedPreferences.Editor editor = soundsFile.edit();
        editor.putString(currentSaberName + "_currentUserProfileNumber", String.valueOf(currentUserProfile));
        editor.putString(currentSaberName + "_currentUserProfileName", currentUserProfileName);
        editor.commit();

    }
}
