/*
 * Lets the user view and edit the saber's motion settings through seven slider and number-box
 * pairs and two switches. Each control keeps a matching static field on MainActivity in step and
 * sends a command through MldpBluetoothService.sendStringToSaber: three letters plus a value
 * padded to at least three digits. When the screen resumes it registers a receiver for
 * ACTION_MOTION_UPDATE, reconnects to the last saber if it can, and sends "XM". A later "c2"
 * update copies the MainActivity cache fields into every control. onStart and onStop keep
 * MainActivity.sessionDepth, a count shared with other activities, and disconnecting and finishing
 * depend on it.
 */
package com.quaredor.electrumunity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class motionSettings extends AppCompatActivity {
    /**
     * Takes saberView's simple name, so the "Motion update" log line appears under that tag rather
     * than this class's name.
     */
    private static final String TAG = saberView.class.getSimpleName();

    /**
     * Each slider here is paired by position with the EditText in the next declaration: start,
     * end, swing switch speed, swing strength, stab, soft clash, hard clash.
     */
    private SeekBar motionStartSldr, motionEndSldr, swingSwtichSpeedSldr, swingStrengthSldr, stabDegreesSldr, softClashSldr, hardClashSldr;
    private EditText startNumber, endNumber, swingSwitchNumber, swingStrengthNumber, stabNumber, softClashNumber, hardClashNumber;
    private Switch autoLockup, clashOnSpin;
    private Button btnBack;

    private View mContentView;
    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_motion_settings);

        // All of these views must exist in activity_motion_settings, or the listener setup below
        // fails on a null view.
        motionStartSldr = (SeekBar) findViewById(R.id.motionStartSlider);
        motionEndSldr = (SeekBar) findViewById(R.id.motionStopSlider);
        swingSwtichSpeedSldr = (SeekBar) findViewById(R.id.swingSwitchSlider);
        swingStrengthSldr = (SeekBar) findViewById(R.id.rlSwingDetectSlider);
        stabDegreesSldr = (SeekBar) findViewById(R.id.stabSlider);
        softClashSldr = (SeekBar) findViewById(R.id.softClashSlider);
        hardClashSldr = (SeekBar) findViewById(R.id.hardClashSlider);

        startNumber = (EditText) findViewById(R.id.motionStartNumber);
        endNumber = (EditText) findViewById(R.id.motionEndNumber);
        swingSwitchNumber = (EditText) findViewById(R.id.swingSwitchNumber);
        swingStrengthNumber = (EditText) findViewById(R.id.swingStrengthNumber);
        stabNumber = (EditText) findViewById(R.id.stabNumber);
        softClashNumber = (EditText) findViewById(R.id.softClashNumber);
        hardClashNumber = (EditText) findViewById(R.id.hardClashNumber);

        autoLockup = (Switch) findViewById(R.id.autoLockupSwitch);
        clashOnSpin = (Switch) findViewById(R.id.clashOnSpinSwitch);

        btnBack = (Button) findViewById(R.id.btnBack);

        // Every control starts at 0 until a "c2" update arrives and fills in real values.
        motionStartSldr.setProgress(0);
        startNumber.setText("0");
        motionEndSldr.setProgress(0);
        endNumber.setText("0");
        swingSwtichSpeedSldr.setProgress(0);
        swingSwitchNumber.setText("0");
        swingStrengthSldr.setProgress(0);
        swingStrengthNumber.setText("0");
        stabDegreesSldr.setProgress(0);
        stabNumber.setText("0");
        softClashSldr.setProgress(0);
        softClashNumber.setText("0");
        hardClashSldr.setProgress(0);
        hardClashNumber.setText("0");

        // setFocusableInTouchMode(true) also makes a view focusable again, so each box ends up
        // focusable by touch and a tap still opens it for editing.
        startNumber.setFocusable(false);
        startNumber.setFocusableInTouchMode(true);
        // Puts the cursor after the "0", so typing adds to the end of the text.
        startNumber.setSelection(startNumber.getText().length());
        endNumber.setFocusable(false);
        endNumber.setFocusableInTouchMode(true);
        swingSwitchNumber.setFocusable(false);
        swingSwitchNumber.setFocusableInTouchMode(true);
        swingStrengthNumber.setFocusable(false);
        swingStrengthNumber.setFocusableInTouchMode(true);
        stabNumber.setFocusable(false);
        stabNumber.setFocusableInTouchMode(true);
        softClashNumber.setFocusable(false);
        softClashNumber.setFocusableInTouchMode(true);
        hardClashNumber.setFocusable(false);
        hardClashNumber.setFocusableInTouchMode(true);

        // finish() leads to onStop, which also lowers the session count and unregisters the
        // receiver.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                finish();
            }
        });

        // onProgressChanged ignores fromUser, so MainActivity.motionStart follows every progress
        // change, including setProgress calls from the number box and from the "c2" update.
        motionStartSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.motionStart = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Sends only when the finger lifts, so one drag gives one command, not one per step.
            // Example: release at 7 sends "MSS007", release at 150 sends "MSS150".
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startNumber.setText(String.valueOf(seekBar.getProgress()));
                int temp = seekBar.getProgress();
                String sendString = String.format("MSS%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Same pattern as the start slider: it mirrors into MainActivity.motionEnd and sends "MSE"
        // plus the padded value on release.
        motionEndSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.motionEnd = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endNumber.setText(String.valueOf(seekBar.getProgress()));
                String sendString = String.format("MSE%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Mirrors into MainActivity.motionSwingSwitchSpeed and sends the "MSP" command on release.
        swingSwtichSpeedSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.motionSwingSwitchSpeed = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                swingSwitchNumber.setText(String.valueOf(seekBar.getProgress()));
                String sendString = String.format("MSP%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Mirrors into MainActivity.rlSwingDetect and sends the "MSR" command on release.
        swingStrengthSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.rlSwingDetect = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                swingStrengthNumber.setText(String.valueOf(seekBar.getProgress()));
                String sendString = String.format("MSR%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Mirrors into MainActivity.motionStabDegrees and sends the "MSD" command on release.
        stabDegreesSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.motionStabDegrees = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stabNumber.setText(String.valueOf(seekBar.getProgress()));
                String sendString = String.format("MSD%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Mirrors into MainActivity.motionSoftClash and sends the "MSF" command on release.
        softClashSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.motionSoftClash = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                softClashNumber.setText(String.valueOf(seekBar.getProgress()));
                String sendString = String.format("MSF%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Mirrors into MainActivity.motionHardClash and sends the "MSH" command on release.
        hardClashSldr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MainActivity.motionHardClash = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hardClashNumber.setText(String.valueOf(seekBar.getProgress()));
                String sendString = String.format("MSH%03d", seekBar.getProgress());
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Fires for user taps and also for setChecked calls that change the state, so the "c2"
        // update sends this command again whenever it flips the switch.
        autoLockup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sendString;
                if (isChecked) {
                    MainActivity.autoLockup = true;
                }
                else {
                    MainActivity.autoLockup = false;
                }

                // Checked encodes as "MSA001" and unchecked as "MSA000".
                sendString = String.format("MSA%03d", isChecked ? 1 : 0);
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Same as auto lockup, but it stores MainActivity.clashOnSpin and sends "MSO001" or
        // "MSO000".
        clashOnSpin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String sendString;
                if (isChecked) {
                    MainActivity.clashOnSpin = true;
                }
                else {
                    MainActivity.clashOnSpin = false;
                }

                sendString = String.format("MSO%03d", isChecked ? 1 : 0);
                MldpBluetoothService.sendStringToSaber(sendString, true);
            }
        });

        // Acts only on the keyboard's Done action. Float.valueOf accepts decimals, and the cast to
        // int drops the fraction: "12.7" becomes 12 and sends "MSS012".
        startNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    // Typed values above the slider's maximum are pulled down to it. With a
                    // maximum of 100, typing 250 shows 100 and sends "MSS100".
                    if (temp > motionStartSldr.getMax()) {
                        temp = motionStartSldr.getMax();
                    }
                    startNumber.setText(String.valueOf((int) temp));
                    // setProgress runs onProgressChanged, which updates MainActivity.motionStart,
                    // but it does not run onStopTrackingTouch, so only the send below goes out.
                    motionStartSldr.setProgress((int) temp);
                    String sendString = String.format("MSS%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                // Returning false leaves the event unconsumed, so the default Done handling still
                // runs after the value is applied.
                return false;
            }
        });

        // Same parse, clamp and send steps as the start box, for the motion end pair and "MSE".
        endNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (temp > motionEndSldr.getMax()) {
                        temp = motionEndSldr.getMax();
                    }
                    endNumber.setText(String.valueOf((int) temp));
                    motionEndSldr.setProgress((int) temp);
                    String sendString = String.format("MSE%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                return false;
            }
        });

        // Same steps for the swing switch speed pair and "MSP".
        swingSwitchNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (temp > swingSwtichSpeedSldr.getMax()) {
                        temp = swingSwtichSpeedSldr.getMax();
                    }
                    swingSwitchNumber.setText(String.valueOf((int) temp));
                    swingSwtichSpeedSldr.setProgress((int) temp);
                    String sendString = String.format("MSP%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                return false;
            }
        });

        // Same steps for the swing strength pair and "MSR".
        swingStrengthNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (temp > swingStrengthSldr.getMax()) {
                        temp = swingStrengthSldr.getMax();
                    }
                    swingStrengthNumber.setText(String.valueOf((int) temp));
                    swingStrengthSldr.setProgress((int) temp);
                    String sendString = String.format("MSR%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                return false;
            }
        });

        // Same steps for the stab pair and "MSD".
        stabNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (temp > stabDegreesSldr.getMax()) {
                        temp = stabDegreesSldr.getMax();
                    }
                    stabNumber.setText(String.valueOf((int) temp));
                    stabDegreesSldr.setProgress((int) temp);
                    String sendString = String.format("MSD%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                return false;
            }
        });

        // Same steps for the soft clash pair and "MSF".
        softClashNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (temp > softClashSldr.getMax()) {
                        temp = softClashSldr.getMax();
                    }
                    softClashNumber.setText(String.valueOf((int) temp));
                    softClashSldr.setProgress((int) temp);
                    String sendString = String.format("MSF%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                return false;
            }
        });

        // Same steps for the hard clash pair and "MSH".
        hardClashNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    float temp;
                    try {
                        temp = Float.valueOf(textView.getText().toString());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (temp > hardClashSldr.getMax()) {
                        temp = hardClashSldr.getMax();
                    }
                    hardClashNumber.setText(String.valueOf((int) temp));
                    hardClashSldr.setProgress((int) temp);
                    String sendString = String.format("MSH%03d", (int) temp);
                    MldpBluetoothService.sendStringToSaber(sendString, true);
                }
                return false;
            }
        });
    }

    /**
     * Raises the shared session count and records this screen as MainActivity.currentActivity.
     * onStop lowers the same count.
     */
    @Override
    protected void onStart() {
        super.onStart();

        MainActivity.sessionDepth++;
        MainActivity.currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregister Motion Update Receiver
        unregisterReceiver(bleServiceReceiver);

        // The check keeps the shared count from dropping below zero.
        if (MainActivity.sessionDepth > 0) {
            MainActivity.sessionDepth--;
        }
        // When the count reaches zero, the saber is disconnected if connected and this activity
        // finishes.
        if (MainActivity.sessionDepth == 0) {
            if (MainActivity.btStateConnected) {
                MainActivity.bleService.disconnect();
            }
            finish();
        }
    }

    /**
     * Runs each time the screen comes to the front, so the filter, the reconnect attempt and the
     * "XM" request repeat on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Add a Filter so the Receiver can watch out for BLE Service Broadcasts
        final IntentFilter saberUpdateFilter = new IntentFilter();
        saberUpdateFilter.addAction(ACTION_MOTION_UPDATE);
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, saberUpdateFilter);

        // Reconnects only when not connected and a previous saber MAC is stored. reconnectNow is
        // set before connect is called.
        if (!MainActivity.btStateConnected && !(MainActivity.lastSaberMac.equals(""))) {
            MainActivity.reconnectNow = true;
            MainActivity.bleService.connect(MainActivity.lastSaberMac);
        }

        // "XM" is sent on every resume, whether or not the connection check above found the saber
        // connected.
        MldpBluetoothService.sendStringToSaber("XM", true);
    }

    // Intent action for watching for motion updates
    final static String ACTION_MOTION_UPDATE = "ACTION_MOTION_UPDATE";

    // Handles various events fired by the Service.
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        // Reacts only to ACTION_MOTION_UPDATE intents that carry a non-null "INTENT_MOTION_UPDATE"
        // string. Other actions, or a missing extra, change nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_MOTION_UPDATE.equals(action)) {
                Log.d(TAG, "Motion update");
                // Extract data included in the Intent
                String motionUpdate = intent.getStringExtra("INTENT_MOTION_UPDATE");
                if (motionUpdate != null) {
                    // The key is the text before the first ":". A string with no ":" gives a
                    // one-element array whose only entry is the whole string.
                    String[] motionArray = motionUpdate.split(":");
                    // Of the keys tested here, only "c2" leads to any work. Every other key passes
                    // through without changing the screen.
                    if (motionArray[0].equals("m1")) {

                    }
                    if (motionArray[0].equals("m2")) {

                    }
                    if (motionArray[0].equals("si")) {

                    }
                    if (motionArray[0].equals("fs")) {

                    }
                    if (motionArray[0].equals("sm")) {

                    }
                    if (motionArray[0].equals("al")) {

                    }
                    if (motionArray[0].equals("cs")) {

                    }
                    if (motionArray[0].equals("c1")) {

                    }
                    if (motionArray[0].equals("c2")) {
                        // Creates a 250 ms countdown with 100 ms ticks. onTick does nothing, so
                        // the controls are filled only once, in onFinish, about 250 ms after the
                        // "c2" message. A second "c2" in that window starts a second timer, and
                        // both apply the cached values.
                        new CountDownTimer(250, 100) {

                            public void onTick(long millisUntilFinished) {
                                // Do nothing
                            }

                            public void onFinish() {
                                // Values come from MainActivity's cache fields (m1Update and the
                                // rest), not from motionArray. setProgress already mirrors each
                                // value through onProgressChanged, and the explicit assignments
                                // repeat that.
                                motionStartSldr.setProgress(MainActivity.m1Update);
                                startNumber.setText(String.valueOf(MainActivity.m1Update));
                                MainActivity.motionStart = MainActivity.m1Update;

                                motionEndSldr.setProgress(MainActivity.m2Update);
                                endNumber.setText(String.valueOf(MainActivity.m2Update));
                                MainActivity.motionEnd = MainActivity.m2Update;

                                swingSwtichSpeedSldr.setProgress(MainActivity.siUpdate);
                                swingSwitchNumber.setText(String.valueOf(MainActivity.siUpdate));
                                MainActivity.motionSwingSwitchSpeed = MainActivity.siUpdate;

                                swingStrengthSldr.setProgress(MainActivity.fsUpdate);
                                swingStrengthNumber.setText(String.valueOf(MainActivity.fsUpdate));
                                MainActivity.rlSwingDetect = MainActivity.fsUpdate;

                                stabDegreesSldr.setProgress(MainActivity.smUpdate);
                                stabNumber.setText(String.valueOf(MainActivity.smUpdate));
                                MainActivity.motionStabDegrees = MainActivity.smUpdate;

                                // Only a cached value of exactly 1 counts as on, so 0 or any other
                                // number turns the switch off.
                                if (MainActivity.alUpdate == 1) {
                                    // If this changes the switch's state, its listener runs and
                                    // sends "MSA" back to the saber.
                                    autoLockup.setChecked(true);
                                    MainActivity.autoLockup = true;
                                } else {
                                    autoLockup.setChecked(false);
                                    MainActivity.autoLockup = false;
                                }

                                // Same 1-means-on rule. Changing the state here also resends
                                // "MSO".
                                if (MainActivity.csUpdate == 1) {
                                    clashOnSpin.setChecked(true);
                                    MainActivity.clashOnSpin = true;
                                } else {
                                    clashOnSpin.setChecked(false);
                                    MainActivity.clashOnSpin = false;
                                }

                                // The clash sliders are filled last, from c1Update and c2Update,
                                // through the same setProgress, text and field steps.
                                softClashSldr.setProgress(MainActivity.c1Update);
                                softClashNumber.setText(String.valueOf(MainActivity.c1Update));
                                MainActivity.motionSoftClash = MainActivity.c1Update;

                                hardClashSldr.setProgress(MainActivity.c2Update);
                                hardClashNumber.setText(String.valueOf(MainActivity.c2Update));
                                MainActivity.motionHardClash = MainActivity.c2Update;
                            }
                        }.start();
                    }
                }
            }

        }
    };
}
