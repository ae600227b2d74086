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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class saberView extends AppCompatActivity {
    private static final String TAG = saberView.class.getSimpleName();

    /**
     * Rows of the menu list; the adapter built in onCreate is given this list, so the row order
     * here decides what each clicked position means in onItemClick.
     */
    private ArrayList<ExtraClasses.allCellRows> allCellsRowsItems = new ArrayList<>();
    private ExtraClasses.allCellRowsAdapter allCells_rows_adapter;

    private ImageView imageChangeName;
    public ImageView imageSaber;
    private ImageView imageSave;
    private ImageView imageCancel;
    private ImageView batteryImage;

    public TextView textFWVersion;
    public TextView textHWVersion;
    public TextView textSaberName;
    private TextView txtBattery;
    private TextView txtRssi;

    /**
     * Static, so each onCreate overwrites them with the current instance's views, and the timers
     * and handlers below reach the editor through this shared field.
     */
    public static EditText editName;
    public static ProgressBar progressBar;
    private SeekBar volume;
    public Button btnDebug;
    public Button btnPowerDown;

    private ListView listSaberView;
    public Button btnSabers;
    /**
     * Integer copy of MainActivity.volume, refreshed on every onResume.
     */
    public int theVolume= 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saber_view);

        listSaberView   =   (ListView)    findViewById(R.id.listSaberView);
        volume          =   (SeekBar)     findViewById(R.id.sldrVolume);
        txtBattery      =   (TextView)    findViewById(R.id.txtBattery);
        txtRssi         =   (TextView)    findViewById(R.id.txtRssi);
        progressBar     =   (ProgressBar) findViewById(R.id.progressBar);
        btnSabers       =   (Button)      findViewById(R.id.btnSabers);
        batteryImage    =   (ImageView)   findViewById(R.id.batteryImage);
        imageSave       =   (ImageView)   findViewById(R.id.imageSave);
        imageCancel     =   (ImageView)   findViewById(R.id.imageCancel);
        editName        =   (EditText)    findViewById(R.id.editName);
        imageChangeName =   (ImageView)   findViewById(R.id.imageChangeName);
        btnDebug        =   (Button)      findViewById(R.id.btnDebug);
        btnPowerDown    =   (Button)      findViewById(R.id.button7);
        textFWVersion   =   (TextView)    findViewById(R.id.txtFWVersion);
        textHWVersion   =   (TextView)    findViewById(R.id.txtHWVersion);
        textSaberName   =   (TextView)    findViewById(R.id.txtsaberName);
        imageSaber      =   (ImageView)   findViewById(R.id.imgSaber);

        // Revisions and name are read once from MainActivity when the screen is created and are
        // not refreshed by the receiver.
        textFWVersion.setText("SRev: " + String.valueOf(MainActivity.firmwareRev));
        textHWVersion.setText("HRev: " + String.valueOf(MainActivity.hardwareRev));
        textSaberName.setText(MainActivity.currentSaberName);

        // Resets the service's shared cdNumber to 1000 each time this screen is created.
        MldpBluetoothService.cdNumber = 1000;

        // Each following line replaces img only when saberType equals its number, so the last
        // match wins; types 0 and 1 both show the blank box, and a type outside 0 to 9 (say 12)
        // leaves img at 0.
        int saberType = MainActivity.saberType;
        int img = 0;
        img = (saberType == 0) ? R.drawable.blankbox : img;
        img = (saberType == 1) ? R.drawable.blankbox : img;
        img = (saberType == 2) ? R.drawable.torrent: img;
        img = (saberType == 3) ? R.drawable.aegis : img;
        img = (saberType == 4) ? R.drawable.remnant : img;
        img = (saberType == 5) ? R.drawable.evo_flex : img;
        img = (saberType == 6) ? R.drawable.aurora : img;
        img = (saberType == 7) ? R.drawable.neophyte : img;
        img = (saberType == 8) ? R.drawable.allegiant : img;
        img = (saberType == 9) ? R.drawable.scion : img;

        imageSaber.setImageResource(img);

        // Placeholders until the first RSSI or battery broadcast arrives through
        // bleServiceReceiver.
        txtBattery.setText("--%");
        txtRssi.setText("0");

        // The adapter is built before the rows are added; clearing and refilling the same list
        // object is what the adapter later displays.
        allCells_rows_adapter       =   new ExtraClasses.allCellRowsAdapter(this, R.layout.saber_view_cell, allCellsRowsItems);
        allCellsRowsItems.clear();

        // Row positions must match the switch in onItemClick: rows 0 to 3 are the same on both
        // kinds, then non-D2 has SWITCH SETTINGS at 4, CHANGE PASSWORD at 5 and CHANGE NAME at 6,
        // while D2 omits the switch row so CHANGE PASSWORD is at 4 and CHANGE NAME at 5.
        if (MainActivity.isD2) allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "MOTION SETTINGS",      "", "", "", 1,  false, true, ""));
        else allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "KINETIC ENGINE",        "", "", "", 1,  false, true, ""));
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "USER PROFILES",          "", "", "", 1,  false, true, ""));
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "BLADE SETTINGS",         "", "", "", 1,  false, true, ""));
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "SOUND PROFILES",         "", "", "", 1,  false, true, ""));
        if (MainActivity.isD2==false) allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "SWITCH SETTINGS", "", "", "", 1,  false, true, ""));
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "CHANGE PASSWORD",        "", "", "", 1,  false, true, ""));
        allCellsRowsItems.add(new ExtraClasses.allCellRows(0, 0, R.drawable.option_outline_config,   0, 0, "CHANGE NAME",            "", "", "", 1,  false, true, ""));

        listSaberView.setAdapter(allCells_rows_adapter);
        // Sends the collected MainActivity.debugListString by Mail when the debug button is
        // pressed; the send runs inside the click handler, a false result shows a toast and an
        // exception is only logged.
        btnDebug.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Mail mailer = new Mail("alerts@mail.example", "MAIL_PASSWORD");
                String[] toArr = {"first@mail.example", "second@mail.example"};
                mailer.setTo(toArr);
                mailer.setBody(MainActivity.debugListString);
                try {
                    if(mailer.send()) Toast.makeText(saberView.this, "Email was sent successfully.", Toast.LENGTH_LONG).show();
                    else Toast.makeText(saberView.this, "Email was not sent.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("MailApp", "Could not send email", e);
                }
            }
        });

        // Clearing lastSaberMac first stops onResume from reconnecting to this saber; then the
        // link is dropped and the screen closes.
        btnSabers.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                MainActivity.lastSaberMac = "";
                MainActivity.lastSaberName = "";
                MainActivity.bleService.disconnect();
                finish();
            }
        });

        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is zero-padded to three digits, so progress 7 sends "SL007" and 42
                // sends "SL042"; sendDummy is raised before the send and MainActivity.volume is
                // stored both before and after it.
                int value = seekBar.getProgress();
                String vol = String.format("SL%03d", value);
                MainActivity.volume =  (float) seekBar.getProgress();
                MainActivity.sendDummy = true;
                MldpBluetoothService.sendStringToSaber(vol,true);
                MainActivity.volume = (float) value;
            }
        });

        // Sends the power-down command, then waits one 1000 ms timer before clearing the
        // remembered saber and closing, so the finish happens a second after the command rather
        // than at once.
        btnPowerDown.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                MldpBluetoothService.sendStringToSaber("XZ", true);
                new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) { }
                    public void onFinish() {
                        MainActivity.lastSaberMac = "";
                        MainActivity.lastSaberName = "";
                        finish();
                    }
                }.start();
            }
        });

        // Save has two modes chosen by MainActivity.settingPass: password mode needs exactly four
        // digits and sends "Xp", name mode handles reserved words, limits length and characters,
        // then sends "Xn"; except on the WIPE and DEBUG returns, settingPass ends false.
        imageSave.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                dismissKeyboard();
                if (MainActivity.settingPass) {
                    if(editName.getText().length() > 0 ) {
                        // Length is checked before content, so "12a" is rejected for length and
                        // "12a4" passes this check only to fail the digit check below.
                        if (editName.getText().length() != 4) {
                            MainActivity.builder1 = new AlertDialog.Builder(saberView.this);
                            MainActivity.builder1.setCancelable(false);
                            MainActivity.alert11 = MainActivity.builder1.create();
                            MainActivity.alert11.setTitle("Password Error!");
                            MainActivity.alert11.setMessage("Password is 4 number long only.");
                            MainActivity.alert11.show();
                            // The dialog was made non-cancelable, so after 3000 ms this timer
                            // closes it, empties the editor, refocuses it and forces the keyboard
                            // up again for another try.
                            new CountDownTimer(3000,500) {
                                public void onTick(long millisUntilFinished) { }
                                public void onFinish() {
                                    if (MainActivity.alert11.isShowing()) MainActivity.alert11.cancel();
                                    editName.setText("");
                                    editName.setVisibility(View.VISIBLE);
                                    editName.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            }.start();
                            // Cleared at once, before the timer fires, so a second save pressed in
                            // the meantime is handled in name mode.
                            MainActivity.settingPass = false;
                            return;
                        }

                        Boolean good = true;
                        String t = editName.getText().toString();
                        // Every character must be a digit; one non-digit anywhere, as in "12a4",
                        // marks the whole entry bad.
                        for(int g = 0; g < editName.getText().length(); g++) {
                            if (!Character.isDigit(t.charAt(g))) good = false;
                        }

                        if (!good) {
                            MainActivity.builder1 = new AlertDialog.Builder(saberView.this);
                            MainActivity.builder1.setCancelable(false);
                            MainActivity.alert11 = MainActivity.builder1.create();
                            MainActivity.alert11.setTitle("Password Error!");
                            MainActivity.alert11.setMessage("Password can only be numbers.");
                            MainActivity.alert11.show();

                            new CountDownTimer(3000,500) {
                                public void onTick(long millisUntilFinished) { }
                                public void onFinish() {
                                    if (MainActivity.alert11.isShowing()) MainActivity.alert11.cancel();
                                    editName.setText("");
                                    editName.setVisibility(View.VISIBLE);
                                    editName.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                                }
                            }.start();
                            MainActivity.settingPass = false;
                            return;
                        }
                        // A valid entry such as "1234" goes out as "Xp1234", then the editor is
                        // hidden and the volume slider returns.
                        MldpBluetoothService.sendStringToSaber("Xp" + editName.getText().toString(), true);
                        imageChangeName.setVisibility(View.INVISIBLE);
                        imageSave.setVisibility(View.INVISIBLE);
                        editName.setVisibility(View.INVISIBLE);
                        imageCancel.setVisibility(View.INVISIBLE);
                        volume.setVisibility(View.VISIBLE);
                    }
                    else {
                        // An empty password entry just closes the editor without sending anything.
                        editName.setText("");
                        imageChangeName.setVisibility(View.INVISIBLE);
                        imageSave.setVisibility(View.INVISIBLE);
                        editName.setVisibility(View.INVISIBLE);
                        imageCancel.setVisibility(View.INVISIBLE);
                        volume.setVisibility(View.VISIBLE);
                        MainActivity.settingPass = false;
                    }
                    return;
                }


                // Name mode; the reserved words are matched exactly and case-sensitively before
                // the length and character checks.
                if(editName.getText().length() > 0) {
                    // Reserved names trigger maintenance actions
                    if (editName.getText().toString().equals("DELETE")) {
                        // DELETE reloads the sounds preferences, clears both in-memory sound lists
                        // and the stored sound and CREDENTIALS preferences with synchronous
                        // commits, forgets the last saber and closes the screen.
                        MainActivity.soundsFile = getSharedPreferences(MainActivity.LOC_ALL_SOUNDS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor soundsPrefsEditor = MainActivity.soundsFile.edit();
                        MainActivity.allSounds.clear();
                        MainActivity.makeNewFont.clear();
                        soundsPrefsEditor.clear();
                        soundsPrefsEditor.commit();
                        getApplicationContext().getSharedPreferences("CREDENTIALS",Context.MODE_PRIVATE).edit().clear().commit();
                        MainActivity.lastSaberMac = "";
                        MainActivity.lastSaberName = "";
                        finish();
                        return;
                    }

                    // WIPE clears the stored sounds through the already loaded
                    // MainActivity.soundsFile, so that field must have been set earlier; the
                    // editor stays open and settingPass is left as it was.
                    if(editName.getText().toString().equals("WIPE")) {
                        SharedPreferences.Editor soundsPrefsEditor = MainActivity.soundsFile.edit();
                        soundsPrefsEditor.clear();
                        soundsPrefsEditor.commit();
                        return;
                    }

                    // DEBUG sends the same debug mail as the debug button and then leaves the
                    // editor open.
                    if(editName.getText().toString().equals("DEBUG")) {
                        Mail mailer = new Mail("alerts@mail.example", "MAIL_PASSWORD");
                        String[] toArr = {"first@mail.example", "second@mail.example"};
                        mailer.setTo(toArr);
                        mailer.setBody(MainActivity.debugListString);
                        try {
                            if(mailer.send()) Toast.makeText(saberView.this, "Email was sent successfully.", Toast.LENGTH_LONG).show();
                            else Toast.makeText(saberView.this, "Email was not sent.", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e("MailApp", "Could not send email", e);
                        }
                        return;
                    }


                    // More than 14 characters is rejected, so a 14-letter name passes and a
                    // 15-letter one gets the error dialog and retry timer.
                    if (editName.getText().length() > 14) {
                        MainActivity.builder1 = new AlertDialog.Builder(saberView.this);
                        MainActivity.builder1.setCancelable(false);
                        MainActivity.alert11 = MainActivity.builder1.create();
                        MainActivity.alert11.setTitle("Name Error!");
                        MainActivity.alert11.setMessage("Saber name can only be 14 characters");
                        MainActivity.alert11.show();
                        new CountDownTimer(3000,500) {
                            public void onTick(long millisUntilFinished) { }
                            public void onFinish() {
                                if (MainActivity.alert11.isShowing()) MainActivity.alert11.cancel();
                                editName.setText("");
                                editName.setVisibility(View.VISIBLE);
                                editName.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }.start();
                        MainActivity.settingPass = false;
                        return;
                    }

                    Boolean good = true;
                    String t = editName.getText().toString();
                    // A character passes only if it is a digit or alphabetic, so "Rogue1" passes
                    // while "My Saber" fails on the space.
                    for(int g = 0; g < editName.getText().length(); g++) {
                        if (!Character.isDigit(t.charAt(g)) && !Character.isAlphabetic(t.charAt(g))) good = false;
                    }

                    if (!good) {
                        MainActivity.builder1 = new AlertDialog.Builder(saberView.this);
                        MainActivity.builder1.setCancelable(false);
                        MainActivity.alert11 = MainActivity.builder1.create();
                        MainActivity.alert11.setTitle("Name Error!");
                        MainActivity.alert11.setMessage("Letters and numbers only!");
                        MainActivity.alert11.show();
                        new CountDownTimer(3000,500) {
                            public void onTick(long millisUntilFinished) { }
                            public void onFinish() {
                                if (MainActivity.alert11.isShowing()) MainActivity.alert11.cancel();
                                editName.setText("");
                                editName.setVisibility(View.VISIBLE);
                                editName.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }.start();
                        MainActivity.settingPass = false;
                        return;
                    }

                    // A name such as "Rogue1" is sent as "XnRogue1", after which the editor is
                    // hidden and the remembered saber is cleared so it is not reconnected.
                    MainActivity.sendDummy = true;
                    MldpBluetoothService.sendStringToSaber("Xn" + editName.getText().toString(), true);
                    imageChangeName.setVisibility(View.INVISIBLE);
                    imageSave.setVisibility(View.INVISIBLE);
                    editName.setVisibility(View.INVISIBLE);
                    imageCancel.setVisibility(View.INVISIBLE);
                    volume.setVisibility(View.VISIBLE);

                    MainActivity.lastSaberMac = "";
                    MainActivity.lastSaberName = "";
                    finish();

                    // finish() only schedules the close, so this timer still starts and, one
                    // second later, broadcasts ACTION_CHANGE_NAME with an empty extra.
                    new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) { }
                        public void onFinish() {
                            Intent intent = new Intent("ACTION_CHANGE_NAME");
                            intent.putExtra("INTENT_CHANGE_NAME", "");
                            sendBroadcast(intent);
                        }
                    }.start();
                }
                else {
                    // An empty name just closes the editor without sending anything.
                    editName.setText("");
                    imageChangeName.setVisibility(View.INVISIBLE);
                    imageSave.setVisibility(View.INVISIBLE);
                    editName.setVisibility(View.INVISIBLE);
                    imageCancel.setVisibility(View.INVISIBLE);
                    volume.setVisibility(View.VISIBLE);
                }
                MainActivity.settingPass = false;
            }
        });

        // Cancel hides the editor and restores the slider but keeps the typed text and does not
        // reset settingPass.
        imageCancel.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                dismissKeyboard();
                imageChangeName.setVisibility(View.INVISIBLE);
                imageSave.setVisibility(View.INVISIBLE);
                editName.setVisibility(View.INVISIBLE);
                imageCancel.setVisibility(View.INVISIBLE);
                volume.setVisibility(View.VISIBLE);
            }
        });

        listSaberView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toast only warns; the switch below still runs and opens the chosen screen
                // even without a connection.
                if (!MainActivity.btStateConnected) Toast.makeText(saberView.this, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();

                // Positions follow the row order built in onCreate, with D2 and non-D2 sabers sent
                // to different activities for the same row.
                switch (position) {
                    case 2:
                        startActivity(new Intent(saberView.this, bladeSettings.class));
                        break;
                    case 3:
                        if (MainActivity.isD2) {
                            startActivity(new Intent(saberView.this, soundProfiles.class));
                        } else {
                            startActivity(new Intent(saberView.this, D3SoundSettings.class));
                        }
                        break;
                    case 1:
                        if (MainActivity.isD2) {
                            startActivity(new Intent(saberView.this, userProfiles.class));
                        } else {
                            startActivity(new Intent(saberView.this, D3UserProfiles.class));
                        }
                        break;
                    case 0:
                        if (MainActivity.isD2) {
                            startActivity(new Intent(saberView.this, motionSettings.class));
                        } else {
                            startActivity(new Intent(saberView.this, kineticEngine.class));
                        }
                        break;
                    case 4:
                        // On D2 position 4 only shows a toast; on other sabers it opens the switch
                        // settings screen.
                        if (MainActivity.isD2) Toast.makeText(saberView.this, "Not functional Yet.", Toast.LENGTH_LONG).show();
                        else startActivity(new Intent(saberView.this, switchSettings.class));
                        break;
                    case 5:
                        // On D2 position 5 shows the editor and keyboard in place of the volume
                        // slider; on other sabers it only shows a toast.
                        if (MainActivity.isD2 == true) {
                            imageChangeName.setVisibility(View.VISIBLE);
                            imageSave.setVisibility(View.VISIBLE);
                            editName.setVisibility(View.VISIBLE);
                            volume.setVisibility(View.INVISIBLE);
                            imageCancel.setVisibility(View.VISIBLE);
                            editName.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        } else Toast.makeText(saberView.this, "Not functional Yet.", Toast.LENGTH_LONG).show();
                        break;
                    // Position 6 exists only in the non-D2 row set and opens the same editor.
                    case 6:
                        imageChangeName.setVisibility(View.VISIBLE);
                        imageSave.setVisibility(View.VISIBLE);
                        editName.setVisibility(View.VISIBLE);
                        volume.setVisibility(View.INVISIBLE);
                        imageCancel.setVisibility(View.VISIBLE);
                        editName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(getBaseContext().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back forgets the saber, disconnects and closes, returning false instead of passing the
        // key to the superclass.
        if (keyCode  == KeyEvent.KEYCODE_BACK){
            MainActivity.lastSaberMac = "";
            MainActivity.lastSaberName = "";
            MainActivity.bleService.disconnect();
            finish();
            return false;
        }
        // HOME and APP_SWITCH also return false without reaching the superclass; every other key
        // goes to it.
        if (keyCode  == KeyEvent.KEYCODE_HOME)    return false;
        if (keyCode  == KeyEvent.KEYCODE_APP_SWITCH)  return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each of these actions is handled in bleServiceReceiver; the receiver is registered on
        // every resume and unregistered in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BLE_SCAN_RESULT");
        filter.addAction("ACTION_BLE_DATA_RECEIVED");
        filter.addAction("ACTION_RSSI_RESULT");
        filter.addAction("ACTION_VOLUME_IN");
        filter.addAction("ACTION_BATTERY_IN");
        filter.addAction("ACTION_PROGTESS_IN");
        filter.addAction("ACTION_BADD_PASS");
        filter.addAction("ACTION_DOWNLOAD");
        filter.addAction("ACTION_DOWNLOAD2");

        MainActivity.registerOwnReceiver(this, bleServiceReceiver, filter);
        // Reconnects only when the link is down and a saber address is still remembered, which is
        // why every exit path above clears lastSaberMac.
        if (!MainActivity.btStateConnected && !MainActivity.lastSaberMac.equals("")) {
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }

        // Cancels the service's resend timer and resets the editor so the screen always resumes
        // with the volume slider showing.
        MldpBluetoothService.reSendTimer.cancel();
        imageChangeName.setVisibility(View.INVISIBLE);
        imageSave.setVisibility(View.INVISIBLE);
        imageCancel.setVisibility(View.INVISIBLE);
        editName.setVisibility(View.INVISIBLE);
        volume.setVisibility(View.VISIBLE);
        theVolume = (int) MainActivity.volume;
        // Registers this instance as MainActivity's current activity, and only D2 sabers get the
        // slider set straight from the stored volume.
        MainActivity.currentActivity = this;
        if (MainActivity.isD2) volume.setProgress((int) MainActivity.volume);
    }

    /**
     * Counts started screens in the shared sessionDepth; onStop decrements it and acts when it
     * reaches zero.
     */
    protected void onStart() {
        super.onStart();
        MainActivity.sessionDepth+=1;

    }

    protected void onStop(){
        super.onStop();
        // Matches the registration made in onResume.
        unregisterReceiver(bleServiceReceiver);

        // The guard keeps the count from going below zero; at zero no screen of the session is
        // started, so the saber is disconnected if connected and this screen closes.
        if (MainActivity.sessionDepth > 0) MainActivity.sessionDepth-=1;

        if (MainActivity.sessionDepth == 0){
            if (MainActivity.btStateConnected) MainActivity.bleService.disconnect();
            finish();
        }
    }

    public void updateProgress() {
    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from that
     * view.
     */
    public void dismissKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Each action is tested with its own if, so one intent runs only the block matching its
     * action.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A bad-password broadcast simply closes this screen.
            if ("ACTION_BADD_PASS".equals(action)) {
                String value = intent.getStringExtra("INTENT_BADD_PASS");
                finish();

            }

            // Shows the RSSI text; a battery value of 200 is shown as "--%", and otherwise any
            // open dialog in MainActivity.alert11 is closed and checkForEndTimer2 is cancelled
            // before showing the percentage.
            if ("ACTION_RSSI_RESULT".equals(action)) {
                String value = intent.getStringExtra("BLE_RSSI_VALUE");
                if (value != null)  txtRssi.setText(value);
                if (MainActivity.batteryStrength == 200) txtBattery.setText("--%");
                else {
                    if (MainActivity.alert11.isShowing()) {
                        MainActivity.alert11.dismiss();
                        MainActivity.checkForEndTimer2.cancel();
                        MainActivity.alert11.cancel();
                    }
                    txtBattery.setText(MainActivity.batteryStrength + "%");
                }

                // Map the saber's volume onto the slider scale of the hardware revision
                if (MainActivity.volume != volume.getProgress()){
                    if (MainActivity.hardwareRev > 1) {
                        volume.setProgress(50 - (int) MainActivity.volume / 2);
                    }
                    else {
                        volume.setProgress((int) MainActivity.volume);
                    }
                }
            }

            // Both download actions clear the in-memory sounds list before asking the saber to
            // resend; this one sends "!!!".
            if ("ACTION_DOWNLOAD".equals(action)) {
                String value = intent.getStringExtra("INTENT_DOWNLOAD");
                MainActivity.allSounds.clear();
                MldpBluetoothService.sendStringToSaber("!!!", true);
            }

            if ("ACTION_DOWNLOAD2".equals(action)) {
                String value = intent.getStringExtra("INTENT_DOWNLOAD2");
                MainActivity.allSounds.clear();
                // The second form includes the password, so a password of "1234" sends "XW,1234".
                MldpBluetoothService.sendStringToSaber("XW," + MainActivity.password, true);
            }

            // On revision above 1 the incoming value is halved as a float and then subtracted from
            // 50, so "41" gives 50 - 20 = 30 and MainActivity.volume is not changed; otherwise the
            // value is scaled by 10, so "3.5" gives 35 and is stored as the shared volume too. A
            // non-numeric string makes Float.valueOf throw NumberFormatException.
            if ("ACTION_VOLUME_IN".equals(action)) {
                String value = intent.getStringExtra("SABER_VOLUME_IN");
                float volf = 0;
                if (value != null) {
                    if (MainActivity.hardwareRev > 1) volume.setProgress(50 - (int) (Float.valueOf(value) / 2));
                    else {
                        volf = (Float.valueOf(value) * 10);
                        MainActivity.volume = volf;
                        volume.setProgress((int) volf);
                        MainActivity.volume = volf;
                    }
                }
            }

            if ("ACTION_BATTERY_IN".equals(action)) {
                String value = intent.getStringExtra("SABER_BATTERY_IN");

                if (value != null) {
                    // While batteryStrength is 200 the incoming value is shown with "--%"
                    // appended, so "80" reads "80--%".
                    if (MainActivity.batteryStrength == 200) txtBattery.setText(value+"--%");
                    else txtBattery.setText(value+"%");
                }
            }

            if ("ACTION_PROGTESS_IN".equals(action)) {
                String value = intent.getStringExtra("INTENT_PROGRESS_IN");
                // Progress "1" opens a non-cancelable download dialog held in
                // MainActivity.alert11, which the RSSI block closes once the battery value is no
                // longer 200.
                if ("1".equals(value)) {
                    MainActivity.builder1 = new AlertDialog.Builder(saberView.this);
                    MainActivity.builder1.setTitle("Downloading Soundbanks");
                    MainActivity.builder1.setMessage("Please be patient.");
                    MainActivity.builder1.setCancelable(false);
                    MainActivity.alert11 = MainActivity.builder1.create();
                    MainActivity.alert11.show();
                }
                // Any non-null value is parsed with Integer.valueOf, which throws
                // NumberFormatException on a non-numeric string.
                if (value != null) progressBar.setProgress(Integer.valueOf(value));
            }

        }
    };
}
