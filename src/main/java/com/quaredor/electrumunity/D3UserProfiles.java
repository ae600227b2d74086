/*
 * Shows the connected D3 saber's seven user profiles. onStart raises the waiting alert and sends
 * XU. When MainActivity's profiles-done broadcast arrives, readUserProfiles rebuilds every row
 * from the per-saber JSON entries in the sounds preferences. onStart and onStop raise and lower
 * the shared sessionDepth, and when onStop brings it to zero the link is closed and the screen
 * finishes.
 */
package com.quaredor.electrumunity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import static com.quaredor.electrumunity.MainActivity.*;

/**
 * D3 twin of userProfiles. "XU" asks the saber for its profiles; MainActivity stores each one as
 * [N, "PROFILE N", font, red, green, blue, white, clash r, g, b, w, volume, ...] and broadcasts
 * ACTION_USER_PROFILES_DONE_UPDATE after profile 7. Tapping a row's cell icon sends NUP.
 */
public class D3UserProfiles extends AppCompatActivity {

    /**
     * Static, so the rows outlive any one activity instance; onCreate and readUserProfiles clear
     * them through the adapter before refilling.
     */
    public static ArrayList<ExtraClasses.userProfileRows> userProfilesItems = new ArrayList<ExtraClasses.userProfileRows>();
    public static ExtraClasses.userProfilesRowsAdapter userProfiles_rows_adapter;

    public ListView userProfileTable;
    public Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profiles);

        userProfileTable = (ListView) findViewById(R.id.userProfileTable);
        backButton = (Button) findViewById(R.id.btnBack);
        // The layout's save button and add hint are hidden because nothing on this screen saves.
        findViewById(R.id.btnSave).setVisibility(View.INVISIBLE);
        findViewById(R.id.etxtTouchToAdd).setVisibility(View.INVISIBLE);

        userProfiles_rows_adapter = new ExtraClasses.userProfilesRowsAdapter(this, R.layout.user_profile_cell, userProfilesItems);
        userProfiles_rows_adapter.clear();
        userProfileTable.setAdapter(userProfiles_rows_adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called by the receiver once MainActivity reports the profiles stored, so the rows match the
     * latest XU reply.
     */
    public void readUserProfiles() {
        userProfiles_rows_adapter.clear();
        soundsFile = getSharedPreferences(LOC_ALL_SOUNDS, MODE_PRIVATE);
        for (int n = 1; n <= 7; n++) {
            try {
                // The key is built from the saber and the slot, so TORRENT with n = 3 reads
                // "TORRENT_3_userProfile". An entry that can't be parsed, or that lacks index 0 or
                // 1, throws, and the catch drops only that row.
                JSONArray p = new JSONArray(soundsFile.getString(currentSaberName + "_" + n + "_userProfile", null));
                // Index 1 is the name, 2 the font, 3 to 5 red, green and blue, 11 the volume, and
                // 0 the number. The opt reads fall back to empty or zero, so a 50 at index 11
                // shows as "Vol 50%".
                userProfilesItems.add(new ExtraClasses.userProfileRows(0, R.drawable.blank, p.getString(1), p.optString(2),
                        "Vol " + p.optString(11) + "%", p.optInt(3), p.optInt(4), p.optInt(5), 0, false, p.getString(0), ""));
            } catch (JSONException | RuntimeException e) {
            }
        }
        // The rows were added straight to the list the adapter was built on, so the table redraws
        // only on this notify.
        userProfiles_rows_adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_USER_PROFILES_DONE_UPDATE".equals(intent.getAction())) {
                readUserProfiles();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Counts this screen among those open; onStop takes it back off.
        sessionDepth++;
        currentActivity = this;

        setAlert(this, "Retrieving info.", "Getting all the page info.", 15000);

        sendDummy = true;
        // Asks the saber for its profiles; the rows appear when the done broadcast reaches
        // bleServiceReceiver.
        MldpBluetoothService.sendStringToSaber("XU", true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_USER_PROFILES_DONE_UPDATE");
        MainActivity.registerOwnReceiver(this, bleServiceReceiver, intentFilter);

        // When resumed without a connection, reconnects to the last saber if lastSaberMac holds an
        // address.
        if (!btStateConnected && !lastSaberMac.equals("")) {
            reconnectNow = true;
            bleService.connect(lastSaberMac);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(bleServiceReceiver);
        // The guard keeps the shared count from going negative. At zero no counted screen is left,
        // so the link is closed and this screen finishes.
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        if (sessionDepth == 0) {
            if (btStateConnected) {
                bleService.disconnect();
            }
            finish();
        }
    }
}
