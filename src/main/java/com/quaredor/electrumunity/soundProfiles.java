/*
 * Lists the sound banks held in MainActivity's shared allSounds list, where each "+" or "-" entry
 * is a bank header, and lets the user open a bank, create a new one or reload all banks. Tapping a
 * row rebuilds makeNewFont with that bank's header and sounds, sends an XF command with the row
 * index over Bluetooth, and opens either soundProfilesSettings or soundChoice. Creating a bank
 * checks the typed name, puts a "-" header alone in makeNewFont and opens soundChoice. The two
 * reload buttons close this screen and broadcast a download intent after a delay. Shared state
 * lives in MainActivity statics such as allSounds, makeNewFont, selectedFont, btStateConnected and
 * sessionDepth.
 */
package com.quaredor.electrumunity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaredor.electrumunity.ExtraClasses.allCellRows;
import com.quaredor.electrumunity.ExtraClasses.allCellRowsAdapter;

import java.util.ArrayList;

import static com.quaredor.electrumunity.MainActivity.alert11;
import static com.quaredor.electrumunity.MainActivity.allSounds;
import static com.quaredor.electrumunity.MainActivity.btStateConnected;
import static com.quaredor.electrumunity.MainActivity.builder1;
import static com.quaredor.electrumunity.MainActivity.currentActivity;
import static com.quaredor.electrumunity.MainActivity.currentFont;
import static com.quaredor.electrumunity.MainActivity.currentFontName;
import static com.quaredor.electrumunity.MainActivity.makeNewFont;
import static com.quaredor.electrumunity.MainActivity.selectedFont;
import static com.quaredor.electrumunity.MainActivity.sendDummy;
import static com.quaredor.electrumunity.MainActivity.sessionDepth;
import static com.quaredor.electrumunity.MainActivity.waveDone;

public class soundProfiles extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Rows shown in the bank list, one per header in allSounds and in the same order, so a row
     * position equals the header's index among headers; findFonts clears and refills it.
     */
    public static ArrayList<allCellRows> allCellsRowsItems = new ArrayList<allCellRows>();
    /**
     * Header strings with their "+" or "-" prefix kept, in the order findFonts meets them.
     */
    public static ArrayList<String> fontNames3 = new ArrayList<String>();

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Static so other code can call notifyDataSetChanged on it through the class name; it is bound
     * to allCellsRowsItems in onCreate.
     */
    public static allCellRowsAdapter allCells_rows_adapter;
    public ListView soundProfileTable;
    public Button reloadAllSD;
    public Button reloadAll;
    public Button createNewFont;
    public EditText fontNameEdit;

    private Button btnBack;

    int fontCount3 = 0;
    /**
     * Number of headers found by the last findFonts run; at 8 or more the create button is hidden.
     */
    int numOfFonts3 = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_profiles);

        reloadAllSD = (Button) findViewById(R.id.btnReloadSD);
        reloadAll = (Button) findViewById(R.id.btnReloadAll);
        createNewFont = (Button) findViewById(R.id.btnCreateSoundBank);

        soundProfileTable = (ListView) findViewById(R.id.soundProfilesTable);
        // Must be built before findFonts runs, because findFonts attaches this adapter to the list
        // and notifies it.
        allCells_rows_adapter = new allCellRowsAdapter(this, R.layout.saber_view_cell_old, allCellsRowsItems);

        //back button
        btnBack = (Button) findViewById(R.id.btnBack);
        fontNameEdit = (EditText) findViewById(R.id.fontNameEdit);
        // The name field stays hidden until the create button is pressed, and each exit path of
        // the editor listener hides it again.
        fontNameEdit.setVisibility(View.INVISIBLE);
        // Runs after createNewFont and the list view are bound, since findFonts sets the button's
        // visibility and the list's adapter.
        findFonts();

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        createNewFont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the name field, focuses it and forces the soft keyboard open so the user
                // can type right away.
                fontNameEdit.setVisibility(View.VISIBLE);
                fontNameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });


        fontNameEdit.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Only the Done key is handled, and every path returns false, so the editor's
                // default action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    dismissKeyboard();

                    // Checks run in this order: connection, empty name, more than 8 characters,
                    // then characters that are neither letters nor digits. When not connected,
                    // only a toast appears, and the field stays visible with its text kept.
                    if(!btStateConnected)
                    {
                        Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if(fontNameEdit.getText().length() == 0)
                    {
                        // Empty name: the dialog's OK clears and hides the field, so the user must
                        // press create again to retry.
                        builder1 = new AlertDialog.Builder(soundProfiles.this);
                        builder1.setTitle("You need a Sound Bank name!");
                        builder1.setCancelable(false);

                        alert11 = builder1.create();
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        fontNameEdit.setText("");
                                        fontNameEdit.setVisibility(View.INVISIBLE);
                                        dialog.cancel();
                                    }
                                });

                        builder1.create();
                        builder1.show();

                        return false;
                    }
                    else if(fontNameEdit.getText().length() > 8)
                    {
                        builder1 = new AlertDialog.Builder(soundProfiles.this);
                        builder1.setTitle("Limit of 8 Characters in Bank name!");
                        builder1.setCancelable(false);

                        alert11 = builder1.create();
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("OK",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        fontNameEdit.setText("");
                                        fontNameEdit.setVisibility(View.INVISIBLE);
                                        dialog.cancel();
                                    }
                                });

                        builder1.create();
                        builder1.show();

                        return false;
                    }
                    else {
                        String text = fontNameEdit.getText().toString();
                        boolean isValid = true;
                        // Checks every character; Character.isAlphabetic accepts letters from any
                        // script, so "Épée" passes while "My Bank" fails on the space and "A_B"
                        // fails on the underscore.
                        for (int i = 0; i < fontNameEdit.getText().length(); i++)
                        {
                            if (!Character.isDigit(text.charAt(i)) && !Character.isAlphabetic(text.charAt(i))) {
                                isValid = false;
                            }
                        }
                        if (!isValid) {
                            builder1 = new AlertDialog.Builder(soundProfiles.this);
                            builder1.setTitle("No special characters in Bank Name!");
                            builder1.setCancelable(false);

                            alert11 = builder1.create();
                            builder1.setCancelable(false);
                            builder1.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            fontNameEdit.setVisibility(View.INVISIBLE);
                                            fontNameEdit.setText("");
                                            dialog.cancel();
                                        }
                                    });

                            builder1.create();
                            builder1.show();

                            return false;
                        } else {
                            // makeNewFont holds only the new "-" header and no sounds; the "-"
                            // prefix matches the one findFonts uses for banks without the SD card
                            // icon.
                            makeNewFont.clear();
                            makeNewFont.add("-" + text);
                            findFonts();
                            // selectedFont keeps the bare name, without the prefix that
                            // makeNewFont carries.
                            selectedFont = text;
                            fontNameEdit.setVisibility(View.INVISIBLE);

                            soundProfiles.allCells_rows_adapter.notifyDataSetChanged();

                            fontNameEdit.setText("");

                            // Unlike the row tap path, no FONT_NAME extra is added here, so
                            // soundChoice gets the name only through the shared statics.
                            Intent intent1 = new Intent(soundProfiles.this, soundChoice.class);
                            startActivity(intent1);
                            return false;
                        }
                    }
                }
                return false;
            }
        });


        soundProfileTable.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The bank name is read from the tapped row's title view, which findFonts filled
                // with the header minus its prefix.
                TextView soundProfileTitle = (TextView) view.findViewById(R.id.frontText3);
                ImageView soundImage = (ImageView) view.findViewById(R.id.frontIconImage);

                String fontName = soundProfileTitle.getText().toString();
                view.getTag().toString();

                boolean isDownloadFont = false;

                makeNewFont.clear();
                // The sd_card icon is set by findFonts only for "+" headers, so this puts the
                // original prefix back, e.g. row "Blue" with the icon becomes "+Blue", which then
                // matches its allSounds entry.
                if(allCellsRowsItems.get(position).frontIcon == R.drawable.sd_card)
                {
                    makeNewFont.add("+"+fontName);
                    isDownloadFont = true;
                }
                else
                {
                    makeNewFont.add("-"+fontName);
                }

                // Copies the tapped bank's sound list: find the allSounds entry equal to the
                // header, then take each following entry until the next one starting with "+" or "-".
                // For allSounds ["-AB","s1","s2","+CD"], tapping AB gives makeNewFont
                // ["-AB","s1","s2"].
                for(int i=0; i<allSounds.size(); i++)
                {
                    if(allSounds.get(i).equals(makeNewFont.get(0)))
                    {
                        for(int u=i+1; u<allSounds.size(); u++)
                        {
                            if(!(allSounds.get(u).startsWith("+")) && !(allSounds.get(u).startsWith("-")))
                            {
                                makeNewFont.add(allSounds.get(u));
                            }
                            else
                                break;
                        }
                        break;
                    }
                }

                // Zero-padded to three digits, so row 4 gives "XF004" and row 12 gives "XF012";
                // the index counts both header kinds in findFonts order.
                String sendXF = String.format("XF%03d",position);
                // currentFont, currentFontName and selectedFont are set before the send and before
                // the next screen starts, so both see the tapped bank.
                currentFont = position;
                currentFontName = fontName;
                selectedFont = fontName;
                sendDummy = true;

                MldpBluetoothService.sendStringToSaber(sendXF, true);

                // SD card banks open the settings screen and custom banks open the sound list;
                // both get the bare name as FONT_NAME.
                if (isDownloadFont == true) {
                    final Intent intent1;
                    intent1 = new Intent(soundProfiles.this, soundProfilesSettings.class);
                    intent1.putExtra("FONT_NAME", fontName);
                    startActivity(intent1);
                }
                else
                {
                    soundProfiles.allCells_rows_adapter.notifyDataSetChanged();
                    final Intent intent1;
                    intent1 = new Intent(soundProfiles.this, soundChoice.class);
                    intent1.putExtra("FONT_NAME", fontName);
                    startActivity(intent1);
                }
            }
        });


        reloadAllSD.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // waveDone is cleared even when the connection check below fails.
                waveDone = false;

                if(!btStateConnected)
                {
                    Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // A confirmation is asked here because the reload replaces the custom banks;
                    // the reload-all button below has no such prompt.
                    builder1 = new AlertDialog.Builder(soundProfiles.this);
                    builder1.setTitle("Reload from SD card?");
                    builder1.setMessage("This will delete all of your custom sound Banks. Are you sure?");
                    builder1.setCancelable(false);

                    alert11 = builder1.create();
                    builder1.setCancelable(false);
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The screen closes first, and the broadcast waits 1500 ms;
                                    // onTick does nothing, because only the end of the countdown
                                    // matters.
                                    finish();

                                    new CountDownTimer(1500, 200)
                                    {
                                        public void onTick(long millisUntilFinished)
                                        {
                                        }

                                        public void onFinish()
                                        {
                                            waveDone = false;
                                            // The intent is sent as a broadcast with action
                                            // "ACTION_DOWNLOAD" and an empty INTENT_DOWNLOAD
                                            // extra, so any receiver registered for that action
                                            // handles the reload.
                                            Intent resetSaber_i = new Intent("ACTION_DOWNLOAD");
                                            resetSaber_i.putExtra("INTENT_DOWNLOAD", "");
                                            sendBroadcast(resetSaber_i);
                                        }
                                    }.start();

                                    dialog.cancel();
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
            }
        });


        reloadAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                waveDone = false;

                if(!btStateConnected)
                {
                    Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // This closes the screen at once and broadcasts "ACTION_DOWNLOAD2" after 2000
                    // ms, with no confirmation step.
                    finish();

                    new CountDownTimer(2000, 200) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            waveDone = false;
                            Intent resetSaber_i = new Intent("ACTION_DOWNLOAD2");
                            resetSaber_i.putExtra("INTENT_DOWNLOAD2", "");
                            sendBroadcast(resetSaber_i);
                        }
                    }.start();
                }
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();

        // sessionDepth is shared by the app's screens; each onStart adds one and each onStop takes
        // one away, so it counts started activities. currentActivity is the context the toasts in
        // this screen use.
        sessionDepth++;
        currentActivity = this;
    }




    @Override
    protected void onStop() {
        super.onStop();

        // The guard keeps the counter from going below zero.
        if(sessionDepth > 0)
            sessionDepth--;

        // Zero is treated as the app going to the background: the Bluetooth link is dropped if
        // connected and this screen closes. Android runs the next activity's onStart before the
        // previous one's onStop, so the count stays above zero when moving between screens.
        if(sessionDepth == 0)
        {
            //app went to background
            if(btStateConnected)
                MainActivity.bleService.disconnect();

            finish();
        }
    }


    /**
     * Rebuilds the bank list from allSounds. Any entry starting with "+" or "-" is a bank header, and
     * every other entry is a sound under the header before it. Both lists are cleared first, so
     * calling this again never duplicates rows.
     */
    public void findFonts()
    {
        // Any exception is caught and ignored, leaving the lists as far as the loop got.
        try
        {
            fontNames3.clear();
            allCellsRowsItems.clear();

            numOfFonts3 = 0;

            // With an empty allSounds, both lists stay empty, the create button keeps its current
            // visibility, and the adapter is still notified below.
            if(allSounds.size() != 0)
            {
                for(int i=0;i<allSounds.size();i++)
                {
                    if(allSounds.get(i).startsWith("+") || allSounds.get(i).startsWith("-"))
                    {
                        fontNames3.add(allSounds.get(i));

                        // Drops the one-character prefix, so "+Blue" becomes the row title "Blue".
                        String fontCut = allSounds.get(i).substring(1);

                        if(allSounds.get(i).startsWith("+"))
                        {
                            // Only "+" headers get the sd_card icon, which the row click handler
                            // uses to rebuild the prefix.
                            allCellsRowsItems.add(
                                    new allCellRows(R.drawable.sd_card, 0, R.drawable.configure_tab, 0, 0, fontCut, "", "", "", 3,
                                            false, true, ""));
                        }
                        else
                        {
                            allCellsRowsItems.add(
                                    new allCellRows(0, 0, R.drawable.configure_tab, 0, 0, fontCut, "", "", "", 3,
                                            false, true, ""));
                        }

                        soundProfileTable.setAdapter(allCells_rows_adapter);
                        numOfFonts3++;
                    }
                }

                // Both header kinds count toward the limit, so 7 banks leave the create button
                // visible and 8 hide it.
                if(numOfFonts3 >= 8)
                {
                    createNewFont.setVisibility(View.INVISIBLE);
                }
                else
                {
                    createNewFont.setVisibility(View.VISIBLE);
                }
            }

            // Runs after the rebuild so the list redraws from the new rows.
            allCells_rows_adapter.notifyDataSetChanged();
        }
        catch(Exception e)
        {

        }
    }


    /**
     * Hides the soft keyboard using the focused view's window token; if nothing has focus, nothing
     * happens.
     */
    public void dismissKeyboard()
    {

        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
