/*
 * Supplies the rows for several settings and sound list screens through four ArrayAdapter
 * subclasses, each paired with a plain row-data class and a view-holder class. Every getView
 * follows the same recycling pattern: when convertView is null it inflates the layout and caches
 * the child views in a holder stored as the view's tag, otherwise it takes the holder back from
 * the tag, then copies the row's fields into the views and attaches listeners. The listeners read
 * and write static state imported from MainActivity, such as slider settings, the current profile,
 * font file lists and the sendDummy flag. They turn user actions into short command strings for
 * MldpBluetoothService.sendStringToSaber, or into broadcast intents. Sliders are seeded from those
 * statics when a row is bound, so the statics must hold current values before the list is shown,
 * and slider values are saved, and sent where a command exists, when the user releases the slider
 * rather than while dragging.
 */
package com.quaredor.electrumunity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import static com.quaredor.electrumunity.MainActivity.*;
import static com.quaredor.electrumunity.MldpBluetoothService.sendStringToSaber;

/**
 * Container for static nested adapter, row and holder classes; apart from the log tag it holds no
 * state of its own.
 */
public class ExtraClasses {

    /**
     * Log tag taken from the saberView class name, so the Log.d calls in allCellRowsAdapter appear
     * under that tag rather than under ExtraClasses.
     */
    private static final String TAG = saberView.class.getSimpleName();

//row contents via java.
    public static class userProfilesRowsAdapter extends ArrayAdapter<userProfileRows> {
        /**
         * getView casts the context to Activity to get a LayoutInflater, so the adapter must be
         * built with an Activity; the same context sends the profile update and delete broadcasts.
         */
        Context context;
        int layoutResourceId;
        /**
         * Same list handed to the ArrayAdapter superclass; getView reads rows from this reference
         * directly, so a row field edited in place, such as a renamed profile, shows on the next
         * bind of that position.
         */
        private ArrayList<userProfileRows> objects = null;

        /**
         * layoutResourceId is kept for inflating rows; the layout must contain the view ids looked
         * up in getView, or findViewById returns null and the first use of that holder field
         * throws.
         */
        public userProfilesRowsAdapter(Context context, int layoutResourceId, ArrayList<userProfileRows> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.objects = objects;
        }

        /**
         * Binds one profile row. Title rows show a cyan heading and hide the rest; other rows show
         * the profile's icons, colour swatch and labels, highlight the row whose number equals
         * currentUserProfile, and get listeners for renaming, selecting, loading and deleting.
         * Views are recycled, so a property that differs between title and profile rows has to be
         * set in both branches or it carries over from whatever row last used the view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowItem = convertView;
            final userProfilesHolder holder;

            // position comes from the ListView and stays below getCount, which ArrayAdapter takes
            // from this same list, so get stays in range while list and adapter are in step.
            userProfileRows rows = objects.get(position);

            // A null convertView means no recycled row is available: inflate a new one and look up
            // its child views once; later binds of the same view reuse the cached references from
            // the tag instead of searching the view tree again.
            if (rowItem == null) {

                //set the layout being used
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                // attachToRoot is false because the ListView adds the row itself; passing parent
                // still lets the inflater build layout params from the layout's root element.
                rowItem = inflater.inflate(layoutResourceId, parent, false);

                //holder for each row
                holder = new userProfilesHolder();

                //set up the elements for each row from the XML
                holder.colorIcon = (ImageView) rowItem.findViewById(R.id.colorImage3);
                holder.frontIcon = (ImageView) rowItem.findViewById(R.id.frontImage);
                holder.frontLabel = (EditText) rowItem.findViewById(R.id.frontLabel);
                holder.middleLabel = (TextView) rowItem.findViewById(R.id.middleLabel);
                holder.backLabel = (TextView) rowItem.findViewById(R.id.backLabel);
                holder.cellIcon = (ImageView) rowItem.findViewById(R.id.cellImage3);
                holder.whatProfile = (TextView) rowItem.findViewById(R.id.txtWhatProfile);
                holder.bladeProfile = (TextView) rowItem.findViewById(R.id.txtBladeProfile);

                //assign holder to the row
                rowItem.setTag(holder);

            } else {

                //assign holder to the row
                holder = (userProfilesHolder) rowItem.getTag();

            }

            //Set What is what
            if (rows.isTitle) {

                //Set text color colors
                holder.frontLabel.setTextColor(Color.CYAN);
                holder.frontLabel.setTextSize(18);
                holder.frontLabel.setClickable(false);
                // Clearing the cell image and clickability keeps a title row from looking or
                // acting like a selectable profile; a recycled profile row would otherwise keep
                // its outline.
                holder.cellIcon.setImageResource(R.drawable.blank);

                // Title rows keep frontLabel visible with the heading text; the other views become
                // INVISIBLE rather than GONE, so they still take up space and the title row keeps
                // the same layout as a profile row.
                holder.frontLabel.setVisibility(View.VISIBLE);
                holder.frontLabel.setText(rows.frontLabel);
                holder.frontIcon.setImageResource(rows.frontIcon);

                holder.whatProfile.setVisibility(View.INVISIBLE);
                holder.frontIcon.setVisibility(View.INVISIBLE);
                holder.colorIcon.setVisibility(View.INVISIBLE);
                holder.backLabel.setVisibility(View.INVISIBLE);
                holder.middleLabel.setVisibility(View.INVISIBLE);

            } else {

                // whatProfile holds the profile number as text; it is parsed with Integer.valueOf
                // for the highlight check and again in the selection click, so a non-numeric or
                // null value throws NumberFormatException for a profile row.
                holder.whatProfile.setText(rows.whatProfile);
                holder.bladeProfile.setText(rows.bladeProfile);
                holder.frontLabel.setTextSize(21);

                // Views a title row hid are made visible again, since this view may have been a
                // title row before it was recycled.
                holder.frontLabel.setVisibility(View.VISIBLE);
                holder.frontIcon.setVisibility(View.VISIBLE);
                holder.colorIcon.setVisibility(View.VISIBLE);
                holder.backLabel.setVisibility(View.VISIBLE);
                holder.middleLabel.setVisibility(View.VISIBLE);

                //Set all to values in array.
                holder.frontIcon.setImageResource(rows.frontIcon);
                // Default outline for unselected rows; the current profile's row swaps it for the
                // yellow outline just below.
                holder.cellIcon.setImageResource(R.drawable.option_outline);
                // Swatch background built from the row's channels, each meant to be 0 to 255; for
                // example 255, 0, 0 gives opaque red.
                holder.colorIcon.setBackgroundColor(Color.rgb(rows.red, rows.green, rows.blue));
                // Highlights the selected profile: with currentUserProfile 3 and whatProfile "3"
                // the comparison is true, the front icon is hidden, the yellow outline is set, and
                // the holder is stored in MainActivity.oldHolder so the next selection click can
                // turn this outline back to plain.
                if (Integer.valueOf(rows.whatProfile) == currentUserProfile) {
                    holder.frontIcon.setVisibility(View.INVISIBLE);
                    holder.cellIcon.setImageResource(R.drawable.option_outline_yellow);
                    MainActivity.oldHolder = holder;
                }
                rowItem.isFocusable();
                    holder.colorIcon.setImageResource(rows.colorIcon);
                holder.backLabel.setText(rows.backLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.frontLabel.setText(rows.frontLabel);
                final ImageView cellIcon = holder.cellIcon;


              // Returning false reports the key as not handled, so the EditText still processes it
              // normally.
              holder.frontLabel.setOnKeyListener(new View.OnKeyListener() {
                  @Override
                  public boolean onKey(View v, int keyCode, KeyEvent event) {
                      return false;
                  }
              });

                // Final reference to this row view for the listeners below; they fetch the holder
                // through its tag at event time, which gives the holder currently bound to this
                // view.
                final View newRow = rowItem;



                // Touching the name makes it focusable and gives it focus so it can be edited;
                // returning false leaves the touch unconsumed, so the EditText still places the
                // cursor and handles the tap itself.
                holder.frontLabel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        userProfilesHolder rowHolder = (userProfilesHolder) newRow.getTag();
                        rowHolder.frontLabel.isFocused();
                        rowHolder.frontLabel.setFocusable(true);
                        rowHolder.frontLabel.isInEditMode();
                        rowHolder.frontLabel.requestFocus();

                        return false;
                    }
                });
                // Replaces the EditText's key listener: getInputType reports plain text, which
                // TextView uses when configuring the soft keyboard, and the key callbacks show a
                // toast and return false to report the key as not handled.
                holder.frontLabel.setKeyListener(new KeyListener() {
                    @Override
                    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                        Toast.makeText(MainActivity.currentActivity, "Editing2", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                        Toast.makeText(MainActivity.currentActivity, "Editing3", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                        Toast.makeText(MainActivity.currentActivity, "Editing4", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public void clearMetaKeyState(View view, Editable content, int states) {
                        Toast.makeText(MainActivity.currentActivity, "Editing5", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }
                });




                // Row-level key listener that passes every key on by returning false.
                rowItem.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {



                        return false;
                    }
                });




                // When the keyboard action fires, the edited text becomes both
                // currentUserProfileName and the row's frontLabel, so later binds of this position
                // and the swatch and delete broadcasts carry the new name. Returning false lets
                // TextView apply its default handling of the action.
                holder.frontLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        Toast.makeText(MainActivity.currentActivity, "Editing", Toast.LENGTH_SHORT).show();
                        currentUserProfileName = v.getText().toString();
                        rows.frontLabel = v.getText().toString();

                        // Return true if you have consumed the action, else false.
                        return false;
                    }
                });

            // Selects this profile; set in the profile-row branch together with the swatch and
            // long-press listeners. The old highlight is cleared before the new one is set, so
            // clicking the row that is already selected clears and re-sets the same outline and it
            // stays yellow. The number goes out as NUP plus at least three digits: whatProfile
            // "12" sends "NUP012", while 1234 sends "NUP1234" because %03d pads but never
            // truncates.
            holder.cellIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                // View view-the View that was clicked
                public void onClick(View view) {
                    currentUserProfile = Integer.valueOf(rows.whatProfile);
                    // oldHolder stays null until a row has been highlighted or clicked, so the
                    // reset is skipped on the first selection.
                    if (oldHolder != null) oldHolder.cellIcon.setImageResource(R.drawable.option_outline);

                    userProfilesHolder clickedHolder = (userProfilesHolder) newRow.getTag();

                    clickedHolder.cellIcon.setImageResource(R.drawable.option_outline_yellow);

                    // sendDummy is a MainActivity static set to true just before
                    // sendStringToSaber, the same pattern the settings sliders follow.
                    sendDummy = true;
                    sendStringToSaber(String.format("NUP%03d", currentUserProfile), true);

                    // Remembered so the next selection, on this row or another, can reset this
                    // outline.
                    oldHolder = clickedHolder;


                }
            });

            // The swatch loads this profile to the saber and a long press on its cell deletes it,
            // through userProfiles' ACTION_USER_UPDATE and ACTION_USER_DELETE_UPDATE.
            holder.colorIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The extra is keyed by the action string itself, so a receiver reads
                    // getStringExtra("ACTION_USER_UPDATE"); the value is the row's current name,
                    // including an edit made through the editor action.
                    context.sendBroadcast(new Intent("ACTION_USER_UPDATE").putExtra("ACTION_USER_UPDATE", rows.frontLabel));
                }
            });
            holder.cellIcon.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    context.sendBroadcast(new Intent("ACTION_USER_DELETE_UPDATE").putExtra("ACTION_USER_DELETE_UPDATE", rows.frontLabel));
                    // Returning true consumes the long press, so the cell's click listener does
                    // not also select the profile.
                    return true;
                }
            });

            }

            // Returns the recycled or newly inflated view; the ListView keeps it and may pass it
            // back later as convertView for another position.
            return rowItem;
        }

        //Extended for item contents
        static class userProfilesHolder {
            /**
             * View references cached once per inflated row and stored as the row's tag; getView
             * rebinds content through these references instead of calling findViewById on each
             * bind.
             */
            ImageView frontIcon;
            ImageView colorIcon;
            EditText frontLabel;
            TextView middleLabel;
            TextView backLabel;
            ImageView cellIcon;
            int red;
            int green;
            int blue;
            int white;
            boolean isTitle;
            TextView whatProfile;
            TextView bladeProfile;




        }
    }

    //fills the arrays for the row items
    public static class userProfileRows{

        /**
         * Row data with public mutable fields: frontIcon and colorIcon are drawable resource ids
         * for setImageResource, red, green and blue colour the swatch, and whatProfile is the
         * profile number as text, compared with currentUserProfile.
         */
        public int frontIcon;
        public int colorIcon;
        public String frontLabel;
        public String middleLabel;
        public String backLabel;
        public int red;
        public int green;
        public int blue;
        public int white;
        public boolean isTitle;
        public String whatProfile;
        public String bladeProfile;





        /**
         * Leaves the fields at their defaults (null strings, zero ids, false); a profile row built
         * this way needs whatProfile set before it is bound, because getView parses it.
         */
        public userProfileRows(){
            super();
        }

        /**
         * The parameter title is stored as isTitle; arguments are positional, so callers must keep
         * the red, green, blue, white order and put whatProfile before bladeProfile.
         */
        public userProfileRows(int frontIcon, int colorIcon, String frontLabel, String middleLabel, String backLabel,
                        int red, int green, int blue, int white, boolean title, String whatProfile, String bladeProfile){

            super();
            this.frontIcon = frontIcon;
            this.colorIcon = colorIcon;
            this.frontLabel = frontLabel;
            this.middleLabel = middleLabel;
            this.backLabel = backLabel;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.white = white;
            this.isTitle = title;
            this.whatProfile = whatProfile;
            this.bladeProfile = bladeProfile;
        }
    }



//MainSaber Rows setup
    public static class mainSaberRowsAdapter extends ArrayAdapter<mainSaberRows> {
            /**
             * Adapter for the saber list: the context must be an Activity for the inflater cast,
             * and objects is read directly by position.
             */
            Context context;
            int layoutResourceId;
            private ArrayList<mainSaberRows> objects = null;

            public mainSaberRowsAdapter(Context context, int layoutResourceId, ArrayList<mainSaberRows> objects) {
                super(context, layoutResourceId, objects);
                this.layoutResourceId = layoutResourceId;
                this.context = context;
                this.objects = objects;
            }

            /**
             * Binds a saber row: name and icon are set on every call, so a recycled row never
             * shows the previous saber; this adapter attaches no listeners of its own.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowItem = convertView;
                final mainSaberHolder holder;

                mainSaberRows rows = objects.get(position);

                // Same recycling pattern as the profile adapter: inflate and cache the two views
                // on first use, then reuse them from the tag.
                if (rowItem == null) {

                    //set the layout being used
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    rowItem = inflater.inflate(layoutResourceId, parent, false);

                    //holder for each row
                    holder = new mainSaberHolder();

                    //set up the elements for each row from the XML
                    holder.frontIcon = (ImageView) rowItem.findViewById(R.id.imgWhatSaber);
                    holder.txtSaberName = (TextView) rowItem.findViewById(R.id.txtSaberName);

                    //assign holder to the row
                    rowItem.setTag(holder);

                } else {

                    //assign holder to the row
                    holder = (mainSaberHolder) rowItem.getTag();

                }
                holder.txtSaberName.setText(rows.saberName);


                //Set what is what
                holder.frontIcon.setImageResource(rows.frontIcon);


                return rowItem;
            }

            //Extended for item contents
             static class mainSaberHolder {
                    /**
                     * Cached icon and name views for one saber row.
                     */
                    ImageView frontIcon;
                    TextView txtSaberName;
             }
        }

        //fills the arrays for the row items
        public static class mainSaberRows{

            /**
             * frontIcon is a drawable resource id and saberName the shown text; the no-argument
             * constructor leaves the name null, which TextView displays as empty.
             */
            public int frontIcon;
            public String saberName;


            public mainSaberRows(){
                super();
            }

            public mainSaberRows(int frontIcon, String saberName){
                super();
                this.frontIcon = frontIcon;
                this.saberName = saberName;
            }
        }





//Expandable Cell Type
public static class expandCellRowsAdapter extends ArrayAdapter<expandCellRows> {
    /**
     * Fields for the expandable settings cells; the context is cast to Activity for inflation and
     * also supplies the display metrics used to turn dp heights into pixels.
     */
    Context context;
    int layoutResourceId;
    private ArrayList<expandCellRows> objects = null;

    public expandCellRowsAdapter(Context context, int layoutResourceId, ArrayList<expandCellRows> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.objects = objects;
    }

    /**
     * Binds one settings cell. position is final because the slider, colour and mute listeners
     * created here read it: labels such as DURATION appear at more than one position, and position
     * decides which MainActivity value the slider reads and writes. After copying the row's texts
     * and flags, the method seeds the slider by label, sizes the row from its flags, attaches
     * fresh slider listeners, colours the swatch for colour rows and, for cell type 5, adds
     * preview and mute handlers.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowItem = convertView;
        final expandCellsHolder holder;

        expandCellRows rows = objects.get(position);

        if (rowItem == null) {

            //set the layout being used
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowItem = inflater.inflate(layoutResourceId, parent, false);

            //holder for each row
            holder = new expandCellsHolder();

            //set up the elements for each row from the XML
            holder.cellIcon3 = (ImageView) rowItem.findViewById(R.id.cellImage3);
            holder.frontIcon3 = (ImageView) rowItem.findViewById(R.id.frontIconImage);
            holder.backIcon3 = (ImageView) rowItem.findViewById(R.id.backIconImage3);
            holder.plusIcon3 = (ImageView) rowItem.findViewById(R.id.plusIconImage3);
            holder.colorIcon3 = (ImageView) rowItem.findViewById(R.id.colorImage3);
            holder.frontLabel3 = (TextView) rowItem.findViewById(R.id.frontText3);
            holder.middleLabel3 = (TextView) rowItem.findViewById(R.id.middleText3);
            holder.backLabel3 = (TextView) rowItem.findViewById(R.id.backText1);
            holder.extraLabel3 = (TextView) rowItem.findViewById(R.id.extraText3);
            holder.cellSlider3 = (SeekBar) rowItem.findViewById(R.id.sldrCell);
            holder.imgEQ3 = (ImageView) rowItem.findViewById(R.id.imgEq);
            // Flags copied here on first inflation are copied again after the if/else, so the
            // holder reflects the current row for recycled views as well.
            holder.whatCell3 = rows.whatCell3;
            holder.soundType3 = (TextView) rowItem.findViewById(R.id.textSoundType);
            holder.isTitle3 = rows.isTitle3;
            holder.canClick3 = rows.canClick3;
            holder.showEQ3 = rows.showEQ3;
            holder.alwaysExpanded = rows.alwaysExpanded;
            holder.superExpanded = rows.superExpanded;

            holder.freq2Label = (TextView) rowItem.findViewById(R.id.freq2Text);
            holder.freq3Label = (TextView) rowItem.findViewById(R.id.freq3Text);
            holder.freq4Label = (TextView) rowItem.findViewById(R.id.freq4Text);

            holder.freq2OutLabel = (TextView) rowItem.findViewById(R.id.backText2);
            holder.freq3OutLabel = (TextView) rowItem.findViewById(R.id.backText3);
            holder.freq4OutLabel = (TextView) rowItem.findViewById(R.id.backText4);

            holder.sldrfreq2 = (SeekBar) rowItem.findViewById(R.id.sldrCell2);
            holder.sldrfreq3 = (SeekBar) rowItem.findViewById(R.id.sldrCell3);
            holder.sldrfreq4 = (SeekBar) rowItem.findViewById(R.id.sldrCell4);

            //assign holder to the row
            rowItem.setTag(holder);

        } else {

            //assign holder to the row
           holder = (expandCellsHolder) convertView.getTag();

        }


        //Set what is what
            holder.cellIcon3.setImageResource(rows.cellIcon3);
            holder.frontIcon3.setImageResource(rows.frontIcon3);
            holder.backIcon3.setImageResource(rows.backIcon3);
            holder.plusIcon3.setImageResource(rows.plusIcon3);
            holder.colorIcon3.setImageResource(rows.colorIcon3);
            holder.imgEQ3 = (ImageView) rowItem.findViewById(R.id.imgEq);
            holder.frontLabel3.setText(rows.frontLabel3);
            holder.middleLabel3.setText(rows.middleLabel3);
            holder.backLabel3.setText(rows.backLabel3);
            holder.extraLabel3.setText(rows.extraLabel3);
            holder.soundType3.setText(rows.soundType3);

            holder.showEQ3 = rows.showEQ3;

            // The row field is spelled iseExpanded3; the holder keeps it as isExpanded3, and it
            // decides between the 90dp and 50dp heights further down.
            holder.isExpanded3 = rows.iseExpanded3;
            holder.whatCell3 = rows.whatCell3;
            holder.isTitle3 = rows.isTitle3;
            holder.canClick3 = rows.canClick3;
            holder.alwaysExpanded = rows.alwaysExpanded;
            holder.superExpanded = rows.superExpanded;

            holder.freq2Label.setText(rows.freq2Label);
            holder.freq3Label.setText(rows.freq3Label);
            holder.freq4Label.setText(rows.freq4Label);

            holder.freq2OutLabel.setText(rows.freq2OutLabel);
            holder.freq3OutLabel.setText(rows.freq3OutLabel);
            holder.freq4OutLabel.setText(rows.freq4OutLabel);

            // Hidden on each bind: colorIcon3 reappears for the SMOOTH FILE CREATION title,
            // plusIcon3 for colour rows and type-5 cells.
            holder.colorIcon3.setVisibility(View.INVISIBLE);
            holder.plusIcon3.setVisibility(View.INVISIBLE);
            holder.soundType3.setVisibility(View.VISIBLE);

            //Set the slider values
            switch (holder.frontLabel3.getText().toString()) {

                // The label text picks the MainActivity value and slider maximum, so labels must
                // match these strings exactly, case and spaces included; a label without a case
                // here leaves the slider with whatever maximum and progress it had before.
                // DURATION is seeded at position 5 from flickerDuration and at 9 from
                // clashDuration, and at other positions it is left untouched too.
                case"DURATION":
                    //position check used due to cells being used in multiple places
                    if (position == 5 ) {
                        holder.cellSlider3.setMax(250);
                        // Seeded one above the stored duration, while saving stores the raw
                        // progress and sends it plus one: releasing at 49 stores 49 and sends
                        // "FD050".
                        holder.cellSlider3.setProgress(flickerDuration+1);
                    }
                    if (position == 9 ) {
                        holder.cellSlider3.setMax(250);
                        holder.cellSlider3.setProgress(clashDuration+1);
                    }
                    break;

                case "SWING MAX BASS BOOST":
                    holder.cellSlider3.setMax(10);
                    // Max 10; the live label divides by 3.33, so progress 10 reads 3.0 dB and 5
                    // reads 1.5 dB.
                    holder.cellSlider3.setProgress(curtBassMax);
                    break;

                case "SWING MAX MID BOOST":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(curtMidMax);
                    break;

                case "SWING BASS INTERVAL":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(curtBassInt);
                    break;

                case "SWING MID INTERVAL":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(curtMidInt);
                    break;

                case "REVERB MAX INTENSITY":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(curtReverbMax);
                    break;

                case "REVERB INTERVAL":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(curtReverbInt);
                    break;

                case "SWING START DETECTION":
                    // Position 8 is the cell backed by curtMotionStart, sent as MCG on release;
                    // other positions use motionStart, sent as MSS. The break inside each branch
                    // ends the case.
                    if (position == 8) {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(curtMotionStart);
                        break;
                    } else {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(motionStart);
                        break;
                    }

                case "SWING SWITCH SPEED":
                    // Same split for the switch speed: position 9 uses curtMotionSpeed and MCH,
                    // other positions motionSwingSwitchSpeed and MSP.
                    if (position == 9) {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(curtMotionSpeed);
                        break;
                    } else {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(motionSwingSwitchSpeed);
                        break;
                    }
                case "CLASSIC ADD INTERVAL":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(classicAddInt);
                    break;

                case "CLASH SENSITIVITY":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(clashSensitivity);
                    break;

                case "BASS GAIN":
                    // Max 217 pairs with the label formula progress/54.25 minus 1, so the range
                    // reads -1.0 dB at 0 and 3.0 dB at 217, since 217/54.25 is exactly 4.
                    holder.cellSlider3.setMax(217);
                    holder.cellSlider3.setProgress(bassGain);
                    break;

                case "MID GAIN":
                    // Max 238 with the label formula progress/59.25 minus 1: 0 reads -1.0 dB and
                    // 238 reads 3.0 dB, as 238/59.25 is about 4.017.
                    holder.cellSlider3.setMax(238);
                    holder.cellSlider3.setProgress(midGain);
                    break;

                case "TREBLE GAIN":
                    holder.cellSlider3.setMax(238);
                    holder.cellSlider3.setProgress(trebleGain);
                    break;

                // A HI FREQUENCY 1 cell carries four sliders, the main one and sldrfreq2 to
                // sldrfreq4, seeded from hiFreq1 to hiFreq4 with a maximum of 20; their value
                // labels are written here from the same numbers, so the cell shows them before a
                // slider moves.
                case "HI FREQUENCY 1":
                    holder.cellSlider3.setMax(20);
                    holder.cellSlider3.setProgress(hiFreq1);
                    holder.sldrfreq2.setMax(20);
                    holder.sldrfreq2.setProgress(hiFreq2);
                    holder.sldrfreq3.setMax(20);
                    holder.sldrfreq3.setProgress(hiFreq3);
                    holder.sldrfreq4.setMax(20);
                    holder.sldrfreq4.setProgress(hiFreq4);


                    holder.backLabel3.setText(String.valueOf(hiFreq1));
                    holder.freq2OutLabel.setText(String.valueOf(hiFreq2));
                    holder.freq3OutLabel.setText(String.valueOf(hiFreq3));
                    holder.freq4OutLabel.setText(String.valueOf(hiFreq4));

                    break;

                // The LO FREQUENCY 1 cell mirrors the HI one with loFreq1 to loFreq4 and a maximum
                // of 10. The sliders store these values on release but send nothing; the SMOOTH
                // FILE CREATION dialog sends them.
                case "LO FREQUENCY 1":
                    holder.cellSlider3.setMax(10);
                    holder.cellSlider3.setProgress(loFreq1);
                    holder.sldrfreq2.setMax(10);
                    holder.sldrfreq2.setProgress(loFreq2);
                    holder.sldrfreq3.setMax(10);
                    holder.sldrfreq3.setProgress(loFreq3);
                    holder.sldrfreq4.setMax(10);
                    holder.sldrfreq4.setProgress(loFreq4);

                    holder.backLabel3.setText(String.valueOf(loFreq1));
                    holder.freq2OutLabel.setText(String.valueOf(loFreq2));
                    holder.freq3OutLabel.setText(String.valueOf(loFreq3));
                    holder.freq4OutLabel.setText(String.valueOf(loFreq4));

                    break;

                case "MOTION OFF THRESHOLD":
                    holder.cellSlider3.setMax(100);
                    holder.cellSlider3.setProgress(buttonMotionOff);
                    break;

                case "SWITCHPLATE SENSITIVITY":
                    // Max 8; saving floors 0 to 1, so the stored value runs from 1 to 8.
                    holder.cellSlider3.setMax(8);
                    holder.cellSlider3.setProgress(buttonSensitivity);
                    break;

                case "SLEEP WAIT TIME":
                    // Max 101; saving floors 0 to 1, giving stored values from 1 to 101.
                    holder.cellSlider3.setMax(101);
                    holder.cellSlider3.setProgress(sleepWaitTime);
                    break;

                case "BUTTON 1 HOLD TIME":
                    // Position 4 is the ON hold time sent as SS3, other positions the OFF time
                    // sent as SS5; the label shows progress/20.48 seconds, so 100 reads 4.9s.
                    if (position == 4) {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(bottonHold1ON);
                        break;
                    } else {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(bottonHold1OFF);
                        break;
                    }

                case "BUTTON 2 HOLD TIME":
                    // Position 5 splits BUTTON 2 HOLD TIME into bottonHold2ON, sent as SS4, and
                    // bottonHold2OFF, sent as SS6, in the same way.
                    if (position == 5) {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(bottonHold2ON);
                        break;
                    } else {
                        holder.cellSlider3.setMax(100);
                        holder.cellSlider3.setProgress(bottonHold2OFF);
                        break;
                    }

                case "BUTTON HOLD TIME":
                    // This label scales by progress/10.24 seconds instead, so 100 reads 9.8s.
                    holder.cellSlider3.setMax(100);
                    holder.cellSlider3.setProgress(blasterHoldTime);
                    break;

                case "SABER MIN ANGLE":
                    // Max 90; the value is shown and sent as it is, with no floor, so 0 sends
                    // "SS8000".
                    holder.cellSlider3.setMax(90);
                    holder.cellSlider3.setProgress(blasterMinAngle);
                    break;
            }

            //set the expanded text color
            if(holder.isTitle3){

                // Title rows are 40dp tall; applyDimension multiplies by the screen density, so at
                // density 2.0 the row is 80px. Setting new params on each bind undoes a taller
                // height left by a recycled expanded cell.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,context.getResources().getDisplayMetrics());
                int newHeight = (int) px;
                rowItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight));

                // Title styling is yellow 14sp; the non-title path below, outside super-expanded
                // cells, resets colour and size so recycled views do not keep it.
                holder.frontLabel3.setTextColor(Color.parseColor("#FFDD0A"));
                holder.frontLabel3.setTextSize(14);

                // Only the SMOOTH FILE CREATION title gets a visible swatch, which acts as the
                // button that sends the stored HI and LO frequencies.
                if(holder.frontLabel3.getText().equals("SMOOTH FILE CREATION")){

                    holder.colorIcon3.setVisibility(View.VISIBLE);
                    holder.colorIcon3.isClickable();

                    holder.colorIcon3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            // builder1 is a MainActivity static, replaced by a fresh builder on
                            // every tap so a dialog from an earlier tap does not carry over.
                            builder1 = new AlertDialog.Builder(MainActivity.currentActivity);
                            builder1.setTitle("New Smooth Files?");
                            builder1.setMessage("You are about to create new smoothProfile files. " +
                                    "This will overwrite your current files ONLY on this font. " +
                                    "DO NOT DO ANYTHING ON THE APP UNTIL THE CREATION IS DONE!");

                            // Not cancelable: the back key and taps outside do not dismiss it, so
                            // the user has to answer Yes or No.
                            builder1.setCancelable(false);

                            // alert11, another MainActivity static, is created before the buttons
                            // are added, so it has the title and message but no buttons; the
                            // dialog the user sees is the one builder1.show() creates at the end.
                            alert11 = builder1.create();

                            builder1.setCancelable(false);

                            builder1.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Yes sends eight commands, XH1 to XH4 then XL1 to
                                            // XL4, each with a three-digit value: hiFreq1 of 5
                                            // sends "XH1005". sendDummy is set once for the whole
                                            // batch.
                                            sendDummy = true;

                                            MldpBluetoothService.sendStringToSaber(String.format("XH1%03d", hiFreq1), false);
                                            // The dialog callback runs on the main thread, so the
                                            // seven 60 ms pauses between commands hold the UI for
                                            // about 420 ms while spacing the sends apart.
                                            SystemClock.sleep(60);
                                            MldpBluetoothService.sendStringToSaber(String.format("XH2%03d", hiFreq2), false);
                                            SystemClock.sleep(60);
                                            MldpBluetoothService.sendStringToSaber(String.format("XH3%03d", hiFreq3), false);
                                            SystemClock.sleep(60);
                                            MldpBluetoothService.sendStringToSaber(String.format("XH4%03d", hiFreq4), false);
                                            SystemClock.sleep(60);

                                            MldpBluetoothService.sendStringToSaber(String.format("XL1%03d", loFreq1), false);
                                            SystemClock.sleep(60);
                                            MldpBluetoothService.sendStringToSaber(String.format("XL2%03d", loFreq2), false);
                                            SystemClock.sleep(60);
                                            MldpBluetoothService.sendStringToSaber(String.format("XL3%03d", loFreq3), false);
                                            SystemClock.sleep(60);
                                            MldpBluetoothService.sendStringToSaber(String.format("XL4%03d", loFreq4), false);

                                        }
                                    });

                            builder1.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // No dismisses the dialog without sending anything.
                                            dialog.cancel();
                                        }
                                    });

                            builder1.create();
                            builder1.show();


                        }
                    });





                } else {
                   // Other titles hide the back icon; the SMOOTH FILE CREATION title leaves it as
                   // the layout or a recycled row set it.
                   holder.backIcon3.setVisibility(View.INVISIBLE);
               }
                // Titles hide the cell outline and EQ image, and clearing backLabel3 removes value
                // text written by the row data or the seeding switch.
                holder.cellIcon3.setVisibility(View.INVISIBLE);
                holder.imgEQ3.setVisibility(View.INVISIBLE);
               holder.backLabel3.setText("");

            }
            else {

                // superExpanded takes precedence over the other size flags: the row is 240dp and
                // the rest of the non-title styling (text colour, EQ image, folder icon, outline
                // visibility) is skipped, so those keep whatever the layout or a recycled row
                // left.
                if(holder.superExpanded){

                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,240,context.getResources().getDisplayMetrics());
                    int newHeight = (int) px;

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);

                    rowItem.setLayoutParams(params);
                    // Row and outline share one params object, so the outline fills the full
                    // 240dp.
                    holder.cellIcon3.setLayoutParams(params);


                }
                else {

                    // alwaysExpanded sets 90dp, but the isExpanded3 step further down runs
                    // afterwards and sets the height again, so the final height is 90dp when
                    // isExpanded3 is true and 50dp when it is false.
                    if(holder.alwaysExpanded) {

                        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());
                        int newHeight = (int) px;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);

                        rowItem.setLayoutParams(params);
                        holder.cellIcon3.setLayoutParams(params);

                    }

                    // The collapsed branch below hides the EQ image again, so it ends up visible
                    // when showEQ3 and isExpanded3 are both true and hidden whenever isExpanded3
                    // is false.
                    if(holder.showEQ3){

                        holder.imgEQ3.setVisibility(View.VISIBLE);

                        holder.backLabel3.getText().toString().replaceAll("[^0-9.]", "");

                    } else {
                            holder.imgEQ3.setVisibility(View.INVISIBLE);
                    }

                    // The back icon is shown for rows whose icon is the open-folder drawable; for
                    // other rows its visibility is left unchanged here.
                    if(rows.backIcon3 == R.drawable.folder_open) {

                        holder.backIcon3.setVisibility(View.VISIBLE);

                    }

                    holder.cellIcon3.setVisibility(View.VISIBLE);
                    // Non-title styling is reapplied on every bind because the same view may have
                    // been a yellow 14sp title before it was recycled.
                    holder.frontLabel3.setTextColor(Color.parseColor("#C7D5F8"));
                    holder.frontLabel3.setTextSize(21);

                    if(holder.isExpanded3){

                        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,90,context.getResources().getDisplayMetrics());
                        int newHeight = (int) px;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);

                        rowItem.setLayoutParams(params);
                        holder.cellIcon3.setLayoutParams(params);

                    } else {

                        // Collapsed cells are 50dp; the outline gets newHeight minus 10, and those
                        // 10 are pixels, not dp, so at density 3.0 the row is 150px and the
                        // outline 140px.
                        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,context.getResources().getDisplayMetrics());
                        int newHeight = (int) px;

                        rowItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight));

                        holder.imgEQ3.setVisibility(RelativeLayout.INVISIBLE);

                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight - 10);
                        holder.cellIcon3.setLayoutParams(params2);

                    }

                }

            }

            // The local listener classes below can capture only effectively final locals, so the
            // label views are copied here; the listeners reach the views directly rather than
            // through the holder, and a new set of listeners is attached on every bind.
            final TextView innerBackLabel = holder.backLabel3;
            final TextView innerBackLabel2 = holder.freq2OutLabel;
            final TextView innerBackLabel3 = holder.freq3OutLabel;
            final TextView innerBackLabel4 = holder.freq4OutLabel;

            final TextView innerFrontLabel = holder.frontLabel3;

            //Changes the Slider Labels per value. Number conversion for special cases
            class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
                @Override
                public void onProgressChanged(SeekBar sldrCell, int frequency, boolean fromUser) {

                    switch (innerFrontLabel.getText().toString()) {

                        case"DURATION":
                            String durationText = String.valueOf(frequency);
                            innerBackLabel.setText(durationText + "ms");
                            break;

                        case "SWING MAX BASS BOOST":
                            // Boost labels scale by 1/3.33: progress 7 gives 2.102, printed "2.1
                            // dB". String.format uses the default locale, so some locales print a
                            // comma instead of a point.
                            Double ang1 = sldrCell.getProgress() / 3.33;
                            String curtBoost = String.format("%2.1f", ang1);
                            innerBackLabel.setText(curtBoost + " dB");
                            break;

                        case "SWING MAX MID BOOST":
                            Double ang2 = sldrCell.getProgress() / 3.33;
                            String curtMidBoost = String.format("%2.1f",ang2);
                            innerBackLabel.setText(curtMidBoost + " dB");
                            break;

                        case "SWING BASS INTERVAL":
                            String curtBassInt = String.valueOf(frequency);
                            innerBackLabel.setText(curtBassInt);
                            break;

                        case "SWING MID INTERVAL":
                            String curtMidInt = String.valueOf(frequency);
                            innerBackLabel.setText(curtMidInt);
                            break;

                        case "REVERB MAX INTENSITY":
                            String curtRevMax = String.valueOf(frequency);
                            innerBackLabel.setText(curtRevMax);
                            break;

                        case "REVERB INTERVAL":
                            String curtRevInt = String.valueOf(frequency);
                            innerBackLabel.setText(curtRevInt);
                            break;

                        // Both branches show the raw progress; the position split matters when the
                        // value is saved.
                        case "SWING START DETECTION":
                            if (position == 8) {
                                String motionStart = String.valueOf(frequency);
                                innerBackLabel.setText(motionStart);
                                break;
                            } else {
                                String motionSpeed = String.valueOf(frequency);
                                innerBackLabel.setText(motionSpeed);
                                break;
                            }

                        case "SWING SWITCH SPEED":
                            if (position == 9) {
                                String motionStart = String.valueOf(frequency);
                                innerBackLabel.setText(motionStart);
                                break;
                            } else {
                                String motionSwingSwitchSpeed = String.valueOf(frequency);
                                innerBackLabel.setText(motionSwingSwitchSpeed);
                                break;
                            }

                        case "CLASSIC ADD INTERVAL":
                            String classicAddInt = String.valueOf(frequency);
                            innerBackLabel.setText(classicAddInt);
                            break;

                        case "CLASH SENSITIVITY":
                            String clashSense = String.valueOf(frequency);
                            innerBackLabel.setText(clashSense);
                            break;

                        case "BASS GAIN":
                            // Gain labels use progress/54.25 minus 1 for bass and progress/59.25
                            // minus 1 for mid and treble, so bass progress 108 gives 0.9908,
                            // printed "1.0 dB".
                            Double ang5 = (sldrCell.getProgress()/54.25)-1;
                            String bassBoost = String.format("%2.1f",ang5);
                            innerBackLabel.setText(bassBoost + " dB");
                            break;

                        case "MID GAIN":
                            Double ang6 = (sldrCell.getProgress()/59.25)-1;
                            String midBoost = String.format("%2.1f",ang6);
                            innerBackLabel.setText(midBoost + " dB");
                            break;

                        case "TREBLE GAIN":
                            Double ang7 = (sldrCell.getProgress()/59.25)-1;
                            String trebleBoost = String.format("%2.1f",ang7);
                            innerBackLabel.setText(trebleBoost + " dB");
                            break;

                        // The main slider of a frequency cell updates just the first value label;
                        // sldrfreq2 to sldrfreq4 have their own listeners.
                        case "HI FREQUENCY 1":
                            String freq1 = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(freq1);

                            break;

                        case "LO FREQUENCY 1":
                                String loFreqText = String.valueOf(sldrCell.getProgress());
                                innerBackLabel.setText(loFreqText);
                            break;

                        case "MOTION OFF THRESHOLD":
                            String buttonMotion = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(buttonMotion);
                            break;

                        case "SWITCHPLATE SENSITIVITY":
                            String buttonSense = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(buttonSense);
                            break;

                        case "SLEEP WAIT TIME":
                            String sleepTime = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(sleepTime);
                            break;

                        case "BUTTON 1 HOLD TIME":
                            if (position == 4) {
                                // Hold times display as progress/20.48 seconds: 41 gives 2.0019,
                                // shown as "2.0s".
                                Double ang12 = (sldrCell.getProgress() / 20.48);
                                String onTime = String.format("%2.1f", ang12);
                                innerBackLabel.setText(onTime + "s");
                                break;
                            } else {
                                Double ang13 = (sldrCell.getProgress() / 20.48);
                                String offTime = String.format("%2.1f", ang13);
                                innerBackLabel.setText(offTime + "s");
                                break;
                            }

                        case "BUTTON 2 HOLD TIME":
                            if (position == 5) {
                                Double ang14 = (sldrCell.getProgress() / 20.48);
                                String pOnTime = String.format("%2.1f", ang14);
                                innerBackLabel.setText(pOnTime + "s");
                                break;
                            } else {
                                Double ang15 = (sldrCell.getProgress() / 20.48);
                                String poffTime = String.format("%2.1f", ang15);
                                innerBackLabel.setText(poffTime + "s");
                                break;
                            }

                        case "BUTTON HOLD TIME":
                            Double ang16 = (sldrCell.getProgress() / 10.24);
                            String bTime = String.format("%2.1f", ang16);
                            innerBackLabel.setText(bTime + "s");
                            break;

                        case "SABER MIN ANGLE":
                            String minAngle = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(minAngle);
                            break;
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar sldrCell) {
                }
                /**
                 * Values are saved and sent here, on release, so dragging a slider issues one
                 * command rather than one per step.
                 */
                @Override
                //Saves the slider value and sends it to the saber.
                public void onStopTrackingTouch(SeekBar sldrCell) {

                    // Where a case floors the value at 1, the slider thumb is not moved: dragging
                    // REVERB MAX INTENSITY to 0 stores 1, shows "1" and sends "MCE001" while the
                    // thumb stays at 0. Cases without a floor send 0 as a "000" suffix.
                    switch(innerFrontLabel.getText().toString()){

                        case"DURATION":
                            innerBackLabel.setText(String.valueOf(sldrCell.getProgress()) + "ms");
                            // Position 5 saves the flicker duration and position 9 the clash
                            // duration; at other positions the label updates and nothing is sent.
                            // The sent value is progress plus one, so 250 sends "FD251".
                            if(position == 5) {
                                flickerDuration = sldrCell.getProgress();
                                sendDummy = true;
                                sendStringToSaber(String.format("FD%03d", flickerDuration+1), true);
                            }
                            if(position == 9) {
                                clashDuration = sldrCell.getProgress();
                                sendDummy = true;
                                sendStringToSaber(String.format("CD%03d", clashDuration+1), true);
                            }
                            break;

                        case"SWING MAX BASS BOOST":
                            curtBassMax = sldrCell.getProgress();
                            Double ang1 = (sldrCell.getProgress()/3.33);
                            String curtBoost = String.format("%2.1f", ang1);
                            innerBackLabel.setText(curtBoost + " dB");
                            sendDummy = true;
                            // Stored as raw progress 0 to 10 and sent three digits wide, so 7
                            // sends "MCA007"; the dB figure is for display.
                            sendStringToSaber(String.format("MCA%03d", curtBassMax), true);
                            break;

                        case "SWING MAX MID BOOST":
                            curtMidMax = sldrCell.getProgress();
                            Double ang2 = (sldrCell.getProgress()/3.33);
                            String curtMidBoost = String.format("%2.1f", ang2);
                            innerBackLabel.setText(curtMidBoost + " dB");
                            sendDummy = true;
                            sendStringToSaber(String.format("MCC%03d", curtMidMax), true);
                            break;

                        case "SWING BASS INTERVAL":
                            curtBassInt = sldrCell.getProgress();
                            String bassInt = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(bassInt);
                            sendDummy = true;
                            sendStringToSaber(String.format("MCB%03d", curtBassInt), true);
                            break;

                        case "SWING MID INTERVAL":
                            curtMidInt = sldrCell.getProgress();
                            String midInt = String.valueOf(sldrCell.getProgress());
                            innerBackLabel.setText(midInt);
                            sendDummy = true;
                            sendStringToSaber(String.format("MCD%03d", curtMidInt), true);
                            break;

                        case "REVERB MAX INTENSITY":
                            curtReverbMax = sldrCell.getProgress();
                            if(curtReverbMax < 1) {
                                curtReverbMax = 1;
                            }
                            String curtRevMax = String.valueOf(curtReverbMax);
                            innerBackLabel.setText(curtRevMax);
                            sendDummy = true;
                            sendStringToSaber(String.format("MCE%03d", curtReverbMax), true);
                            break;

                        case "REVERB INTERVAL":
                            curtReverbInt = sldrCell.getProgress();
                            String curtRevInt = String.valueOf(curtReverbInt);
                            innerBackLabel.setText(curtRevInt);
                            sendDummy = true;
                            sendStringToSaber(String.format("MCF%03d", curtReverbInt), true);
                            break;

                        case "SWING START DETECTION":
                            // The floor applies before both label and command, so releasing at 0
                            // shows "1" and sends "MCG001" at position 8 or "MSS001" elsewhere.
                            if (position == 8) {
                                curtMotionStart = sldrCell.getProgress();
                                if(curtMotionStart < 1) {
                                    curtMotionStart = 1;
                                }
                                String motionStartText = String.valueOf(curtMotionStart);
                                innerBackLabel.setText(motionStartText);
                                sendDummy = true;
                                sendStringToSaber(String.format("MCG%03d", curtMotionStart), true);
                                break;
                            } else  {
                                motionStart = sldrCell.getProgress();
                                if(motionStart < 1) {
                                    motionStart = 1;
                                }
                                String motionSpeed = String.valueOf(motionStart);
                                innerBackLabel.setText(motionSpeed);
                                sendDummy = true;
                                sendStringToSaber(String.format("MSS%03d", motionStart), true);
                            }
                            break;

                        case "SWING SWITCH SPEED":
                            if (position == 9) {
                                curtMotionSpeed = sldrCell.getProgress();
                                if(curtMotionSpeed < 1) {
                                    curtMotionSpeed = 1;
                                }
                                String motionSwitchSpeed = String.valueOf(curtMotionSpeed);
                                innerBackLabel.setText(motionSwitchSpeed);
                                sendDummy = true;
                                sendStringToSaber(String.format("MCH%03d", curtMotionSpeed), true);
                                break;
                            } else {
                                motionSwingSwitchSpeed = sldrCell.getProgress();
                                if(motionSwingSwitchSpeed < 1) {
                                    motionSwingSwitchSpeed = 1;
                                }
                                String motionSwitchSpeed = String.valueOf(motionSwingSwitchSpeed);
                                innerBackLabel.setText(motionSwitchSpeed);
                                sendDummy = true;
                                sendStringToSaber(String.format("MSP%03d", motionSwingSwitchSpeed), true);
                            }
                            break;

                        case "CLASSIC ADD INTERVAL":
                            classicAddInt = sldrCell.getProgress();
                            if(classicAddInt < 1) {
                                classicAddInt = 1;
                            }
                            String classicInt = String.valueOf(classicAddInt);
                            innerBackLabel.setText(classicInt);
                            sendDummy = true;
                            sendStringToSaber(String.format("MCI%03d", classicAddInt), true);
                            break;

                        case "CLASH SENSITIVITY":
                            clashSensitivity = sldrCell.getProgress();
                            if(clashSensitivity < 1) {
                                clashSensitivity = 1;
                            }
                            String clash = String.valueOf(clashSensitivity);
                            innerBackLabel.setText(clash);
                            sendDummy = true;
                            sendStringToSaber(String.format("MSF%03d", clashSensitivity), true);
                            break;

                        case "BASS GAIN":
                            // The raw slider step is stored and sent, not the dB label: 217 sends
                            // "EQB217" while the label reads 3.0 dB.
                            bassGain = sldrCell.getProgress();
                            Double ang5 = (sldrCell.getProgress()/54.25)-1;
                            String bass = String.format("%2.1f", ang5);
                            innerBackLabel.setText(bass + " dB");
                            sendDummy = true;
                            sendStringToSaber(String.format("EQB%03d", bassGain), true);
                            break;

                        case "MID GAIN":
                            midGain = sldrCell.getProgress();
                            Double ang6 = (sldrCell.getProgress()/59.25)-1;
                            String mid = String.format("%2.1f", ang6);
                            innerBackLabel.setText(mid + " dB");
                            sendDummy= true;
                            sendStringToSaber(String.format("EQM%03d", midGain), true);
                            break;

                        case "TREBLE GAIN":
                            trebleGain = sldrCell.getProgress();
                            Double ang7 = (sldrCell.getProgress()/59.25)-1;
                            String treble = String.format("%2.1f", ang7);
                            innerBackLabel.setText(treble + " dB");
                            sendDummy = true;
                            sendStringToSaber(String.format("EQT%03d", trebleGain), true);
                            break;

                        // HI and LO FREQUENCY 1 are floored and stored but not sent here; they go
                        // out with the other three frequencies from the SMOOTH FILE CREATION
                        // dialog.
                        case "HI FREQUENCY 1":
                            hiFreq1 = sldrCell.getProgress();
                            if(hiFreq1 < 1) {
                                hiFreq1 = 1;
                            }
                            String freq1 = String.valueOf(hiFreq1);
                            innerBackLabel.setText(freq1);
                            break;

                        case "LO FREQUENCY 1":
                            loFreq1 = sldrCell.getProgress();
                            if(loFreq1 < 1) {
                                loFreq1 = 1;
                            }
                            String loFreqText = String.valueOf(loFreq1);
                            innerBackLabel.setText(loFreqText);
                            break;

                        case "MOTION OFF THRESHOLD":
                            buttonMotionOff = sldrCell.getProgress();
                            if(buttonMotionOff < 1) {
                                buttonMotionOff = 1;
                            }
                            String buttonMotion = String.valueOf(buttonMotionOff);
                            innerBackLabel.setText(buttonMotion);
                            sendDummy = true;
                            sendStringToSaber(String.format("SS1%03d", buttonMotionOff), true);
                            break;

                        case "SWITCHPLATE SENSITIVITY":
                            buttonSensitivity = sldrCell.getProgress();
                            if(buttonSensitivity < 1) {
                                buttonSensitivity = 1;
                            }
                            String buttonSense = String.valueOf(buttonSensitivity);
                            innerBackLabel.setText(buttonSense);
                            sendDummy= true;
                            sendStringToSaber(String.format("SS2%03d", buttonSensitivity), true);
                            break;

                        case "SLEEP WAIT TIME":
                            sleepWaitTime = sldrCell.getProgress();
                            if(sleepWaitTime < 1) {
                                sleepWaitTime = 1;
                            }
                            String sleepTime = String.valueOf(sleepWaitTime);
                            innerBackLabel.setText(sleepTime);
                            sendDummy= true;
                            sendStringToSaber(String.format("SS9%03d", sleepWaitTime), true);
                            break;

                        case "BUTTON 1 HOLD TIME":
                            if (position == 4) {
                                bottonHold1ON = sldrCell.getProgress();
                                if(bottonHold1ON < 1) {
                                    bottonHold1ON = 1;
                                }
                                // The label is computed from the raw progress while the stored
                                // value is floored, so releasing at 0 shows "0.0s" but sends
                                // "SS3001".
                                Double ang12 = (sldrCell.getProgress() / 20.48);
                                String onTime = String.format("%2.1f", ang12);
                                innerBackLabel.setText(onTime + "s");
                                sendDummy = true;
                                sendStringToSaber(String.format("SS3%03d", bottonHold1ON), true);
                                break;

                            } else {
                                bottonHold1OFF = sldrCell.getProgress();
                                if(bottonHold1OFF < 1) {
                                    bottonHold1OFF = 1;
                                }
                                Double ang13 = (sldrCell.getProgress() / 20.48);
                                String offTime = String.format("%2.1f", ang13);
                                innerBackLabel.setText(offTime + "s");
                                sendDummy = true;
                                sendStringToSaber(String.format("SS5%03d", bottonHold1OFF), true);
                            }
                            break;

                        case "BUTTON 2 HOLD TIME":
                            if(position == 5) {
                                bottonHold2ON = sldrCell.getProgress();
                                Double ang14 = (sldrCell.getProgress() / 20.48);
                                String pOnTime = String.format("%2.1f", ang14);
                                innerBackLabel.setText(pOnTime + "s");
                                sendDummy = true;
                                // Progress 50 sends "SS4050". No floor of 1 is applied here,
                                // so 0 sends "SS4000".
                                sendStringToSaber(String.format("SS4%03d", bottonHold2ON), true);
                                break;
                            } else {
                                bottonHold2OFF = sldrCell.getProgress();
                                Double ang15 = (sldrCell.getProgress() / 20.48);
                                String poffTime = String.format("%2.1f", ang15);
                                innerBackLabel.setText(poffTime + "s");
                                sendDummy = true;
                                // Multiplying by 1.0f and casting back yields the same integer for
                                // progress 0 to 100, so 37 sends "SS6037"; as with the ON time, no
                                // floor is applied.
                                sendStringToSaber(String.format("SS6%03d", (int) (bottonHold2OFF * 1.0f)), true);
                            }
                            break;

                        case "BUTTON HOLD TIME":
                            blasterHoldTime = sldrCell.getProgress();
                            Double ang16 = (sldrCell.getProgress() / 10.24);
                            String bTime = String.format("%2.1f", ang16);
                            innerBackLabel.setText(bTime + "s");
                            sendDummy = true;
                            // Stored raw and sent three digits wide: 100 sends "SS7100" and is
                            // shown as 9.8s.
                            sendStringToSaber(String.format("SS7%03d", blasterHoldTime), true);
                            break;

                        case "SABER MIN ANGLE":
                            blasterMinAngle = sldrCell.getProgress();
                            innerBackLabel.setText(String.valueOf(blasterMinAngle));
                            sendDummy = true;
                            sendStringToSaber(String.format("SS8%03d", blasterMinAngle), true);
                            break;
                    }
                }
            }
            holder.cellSlider3.setOnSeekBarChangeListener(new SeekBarChangeListener());



            // Listener for the second frequency slider: shows the raw progress while dragging, and
            // on release stores it, floored at 1, into hiFreq2 when the cell's label contains "HI"
            // and into loFreq2 otherwise. Nothing is sent on release.
            class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
                String text;
                String tempString;
                @Override
                public void onProgressChanged(SeekBar sldrfreq2, int i, boolean b) {
                    tempString = String.valueOf(sldrfreq2.getProgress());
                    innerBackLabel2.setText(tempString);
                }
                @Override
                public void onStartTrackingTouch(SeekBar sldrfreq2) {
                }
                @Override
                //Saves the slider value.
                public void onStopTrackingTouch(SeekBar sldrfreq2) {



                     // The label test is a substring check, so "HI FREQUENCY 1" selects the hi
                     // values and "LO FREQUENCY 1" falls to the else branch; a label without "HI"
                     // also lands in the lo branch.
                     if (innerFrontLabel.getText().toString().contains("HI")) {
                         hiFreq2 = sldrfreq2.getProgress();
                         if(hiFreq2 < 1) {
                             hiFreq2 = 1;
                         }
                         innerBackLabel2.setText(String.valueOf(hiFreq2));
                     } else {
                         loFreq2 = sldrfreq2.getProgress();
                         if(loFreq2 < 1) {
                             loFreq2 = 1;
                         }
                         innerBackLabel2.setText(String.valueOf(loFreq2));
                     }
                    }
                }
            holder.sldrfreq2.setOnSeekBarChangeListener(new SeekBarChangeListener2());


            // Same behaviour as the second slider's listener, for the third slider with hiFreq3
            // and loFreq3.
            class SeekBarChangeListener3 implements SeekBar.OnSeekBarChangeListener {
                String text;
                String tempString;
                @Override
                public void onProgressChanged(SeekBar sldrfreq3, int i, boolean b) {
                    tempString = String.valueOf(sldrfreq3.getProgress());
                    innerBackLabel3.setText(tempString);
                }
                @Override
                public void onStartTrackingTouch(SeekBar sldrfreq3) {
                }
                @Override
                //Saves the slider value.
                public void onStopTrackingTouch(SeekBar sldrfreq3) {

                    if (innerFrontLabel.getText().toString().contains("HI")) {
                        hiFreq3 = sldrfreq3.getProgress();
                        if(hiFreq3 < 1) {
                            hiFreq3 = 1;
                        }
                        innerBackLabel3.setText(String.valueOf(hiFreq3));
                    } else {
                        loFreq3 = sldrfreq3.getProgress();
                        if(loFreq3 < 1) {
                            loFreq3 = 1;
                        }
                        innerBackLabel3.setText(String.valueOf(loFreq3));
                    }
                }
            }
            holder.sldrfreq3.setOnSeekBarChangeListener(new SeekBarChangeListener3());

            // Same again for the fourth slider with hiFreq4 and loFreq4.
            class SeekBarChangeListener4 implements SeekBar.OnSeekBarChangeListener {
                String text;
                String tempString;
                @Override
                public void onProgressChanged(SeekBar sldrfreq4, int i, boolean b) {
                    tempString = String.valueOf(sldrfreq4.getProgress());
                    innerBackLabel4.setText(tempString);
                }
                @Override
                public void onStartTrackingTouch(SeekBar sldrfreq4) {
                }
                @Override
                //Saves the slider value.
                public void onStopTrackingTouch(SeekBar sldrfreq4) {

                    if (innerFrontLabel.getText().toString().contains("HI")) {
                        hiFreq4 = sldrfreq4.getProgress();
                        if(hiFreq4 < 1) {
                            hiFreq4 = 1;
                        }
                        innerBackLabel4.setText(String.valueOf(hiFreq4));
                    } else {
                        loFreq4 = sldrfreq4.getProgress();
                        if(loFreq4 < 1) {
                            loFreq4 = 1;
                        }
                        innerBackLabel4.setText(String.valueOf(loFreq4));
                    }
                }
            }
            holder.sldrfreq4.setOnSeekBarChangeListener(new SeekBarChangeListener4());

            //Sets the color values for all.
            holder.plusIcon3.setVisibility(View.INVISIBLE);
            // Colour swatches: BLADE COLOR at any position uses the blade channels, COLOR at
            // position 6 the flicker channels and COLOR at position 8 the clash channels. The
            // casts truncate, so a channel of 200.7 gives 200.
            if(holder.frontLabel3.getText().equals("BLADE COLOR") ) {
                holder.plusIcon3.setBackgroundColor(Color.rgb((int) bladeColorRed, (int) bladeColorGreen, (int) bladeColorBlue));
                holder.plusIcon3.setVisibility(View.VISIBLE);
            }
            if(holder.frontLabel3.getText().equals("COLOR") && position == 6) {
                holder.plusIcon3.setBackgroundColor(Color.rgb((int) flickerColorRed, (int) flickerColorGreen, (int) flickerColorBlue));
                holder.plusIcon3.setVisibility(View.VISIBLE);
            }
            if(holder.frontLabel3.getText().equals("COLOR") && position == 8) {
                holder.plusIcon3.setBackgroundColor(Color.rgb((int) clashColorRed, (int) clashColorGreen, (int) clashColorBlue));
                holder.plusIcon3.setVisibility(View.VISIBLE);
            }

        // Returning false leaves touches unconsumed, so the swatch's click listener still fires.
        holder.colorIcon3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return false;
            }
        });

        // Only cell type 5 gets the preview handler on the plus icon, the mute handler on the back
        // icon, and visible back and plus icons.
        if(holder.whatCell3 == 5) {

        // Preview: sends "?" plus the font name, a slash and the label, so font "font1" and label
        // "hum" send "?font1/hum".
        holder.plusIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            // View view-the View that was clicked
            public void onClick(View view) {

                sendDummy=true;
                sendStringToSaber(String.format("?%s/%s",currentFontName ,innerFrontLabel.getText().toString()), true);


            }
        });

            // tempBool is a MainActivity static, reset to false on each bind of a type-5 cell and
            // set to true once a mute toggle has been sent.
            tempBool = false;
            final View newRow = rowItem;
            // Mute toggle: finds the currentFontFiles entry for this label, flips its flag, writes
            // the rebuilt entry back at the same index, sends the XY command, then stores this
            // cell's position in whatRow and the file index in whatRow2 just before calling
            // D3FontCustomizing.rebuidlRow.
            holder.backIcon3.setOnClickListener(new View.OnClickListener() {
                @Override
                // View view-the View that was clicked
                public void onClick(View view) {

                        int whichRow;

                    //Finds the font file matching the clicked row.
                    for (whichRow = 0; whichRow < currentFontFiles.size(); whichRow++) {

                        // Entries have the form "name.wav;flag" and are lowercased before
                        // comparing while the label is not, so a match needs the label in lower
                        // case: "Hum.wav;2" becomes "hum.wav;2" and matches the label "hum".
                        String tempString11 = currentFontFiles.get(whichRow).toLowerCase();
                        String[] tempStringArr = tempString11.split(";");

                        if (tempStringArr[0].replace(".wav", "").equals(innerFrontLabel.getText().toString())) {
                            break;
                        }
                    }
                    // When the loop ends without a match, whichRow equals the list size and the
                    // click does nothing.
                    if (whichRow == currentFontFiles.size()) return;
                        String tempString10 = currentFontFiles.get(whichRow).toLowerCase();
                        String[] tempStringArr10 = tempString10.split(";");
                        // The second field is parsed as the flag; an entry with no ';' or with a
                        // non-numeric flag throws here.
                        int soundCode = Integer.valueOf(tempStringArr10[1]);

                        //Mutes the smooth sound file according to the current hex value.

                        String dataToSend = "";
                        expandCellsHolder rowHolder = (expandCellsHolder) newRow.getTag();
                        //Toggles the mute flag (2); soundCode becomes 1 when muted, 0 when unmuted

                        if ((soundCode & 2) == 2) {
                            // Flag bit 2 set means muted: "hum.wav;3" has 3 & 2 = 2, so it becomes
                            // "hum.wav;0" with the sound icon and code 0; "hum.wav;1" lacks bit 2,
                            // so it becomes "hum.wav;2" with the mute icon and code 1.
                            rowHolder.backIcon3.setImageResource(R.drawable.sound);
                            tempStringArr10[1] = "0";
                            // The rebuilt entry uses the lowercased name, so an original
                            // "Hum.wav;3" is stored back as "hum.wav;0".
                            dataToSend = tempStringArr10[0] + ";" + tempStringArr10[1];
                            soundCode = 0;
                        } else {
                            rowHolder.backIcon3.setImageResource(R.drawable.mute);
                            tempStringArr10[1] = "2";
                            dataToSend = tempStringArr10[0] + ";" + tempStringArr10[1];
                            soundCode = 1;
                        }

                        //Saves the new data string to the ArrayList
                        currentFontFiles.set(whichRow, dataToSend);

                        sendDummy=true;

                        // The command carries the new code, the font and the label: unmuting "hum"
                        // in font "font1" sends "XY0,font1/hum".
                        sendStringToSaber(String.format("XY%d,%s/%s", soundCode, currentFontName, innerFrontLabel.getText().toString()), true);

                        tempBool = true;

                        whatRow = position;

                        whatRow2 = whichRow;

                        D3FontCustomizing.rebuidlRow();

                    }



        });

            // These run after the colour step, which hides plusIcon3 for non-colour rows, so
            // type-5 cells end up showing both the preview and the mute icons.
            holder.backIcon3.setVisibility(View.VISIBLE);
            holder.plusIcon3.setVisibility(View.VISIBLE);

        }

            return rowItem;
        }

        //Extended for item contents
    static class expandCellsHolder {

        /**
         * Holder for a settings cell; isTitle3 and canClick3 are boxed Booleans but cannot be null
         * here, because getView copies them from primitive row fields.
         */
        ImageView cellIcon3;
        ImageView imgEQ3;
        ImageView frontIcon3;

        ImageView backIcon3;
        ImageView plusIcon3;
        ImageView colorIcon3;
        TextView frontLabel3;
        TextView middleLabel3;
        TextView extraLabel3;
        TextView soundType3;
        SeekBar cellSlider3;
        SeekBar sldrfreq2;
        SeekBar sldrfreq3;
        SeekBar sldrfreq4;

        TextView backLabel3;
        /**
         * Value 5 marks a sound-file cell that gets the preview and mute handlers; cells with
         * other values do not get them attached.
         */
        int whatCell3;
        Boolean isTitle3;
        Boolean canClick3;
        boolean isExpanded3;
        boolean showEQ3;
        boolean alwaysExpanded;
        boolean superExpanded;

        TextView freq2Label;
        TextView freq3Label;
        TextView freq4Label;

        TextView freq2OutLabel;
        TextView freq3OutLabel;
        TextView freq4OutLabel;



    }
}
    /**
     * Row data for settings cells: the icon fields are drawable ids, frontLabel3 is the key the
     * adapter switches on, and superExpanded, alwaysExpanded and iseExpanded3 choose the row
     * height. Neither constructor sets the SeekBar and ImageView fields.
     */
    public static class expandCellRows {

        public int frontIcon3;
        public int cellIcon3;
        public int backIcon3;
        public int plusIcon3;
        public int colorIcon3;
        public String frontLabel3;
        public String extraLabel3;
        public String soundType3;
        public String middleLabel3;
        public String backLabel3;
        public int whatCell3;
        public boolean isTitle3;
        public boolean canClick3;
        public boolean iseExpanded3;
        public boolean showEQ3;
        public boolean alwaysExpanded;
        public boolean superExpanded;
        public SeekBar sldrCell3;
        public ImageView imgEQ3;
        public String freq2Label;
        public String freq3Label;
        public String freq4Label;

        public String freq2OutLabel;
        public String freq3OutLabel;
        public String freq4OutLabel;

        public SeekBar sldrfreq2;
        public SeekBar sldrfreq3;
        public SeekBar sldrfreq4;



        public expandCellRows(){
        super();
    }

        /**
         * Parameters are positional, and backIcon3 comes before cellIcon3, unlike the field order;
         * the boxed Boolean arguments are unboxed into primitive fields, so passing null throws
         * NullPointerException.
         */
        public expandCellRows(int frontIcon3, int backIcon3, int cellIcon3, int plusIcon3, int colorIcon3,
                       String frontLabel3, String middleLabel3, String backLabel3, String extraLabel3, int whatCell3, Boolean isTitle3, Boolean canClick3,
                       String soundType3, Boolean isExpanded3, boolean showEQ3, boolean alwaysExpanded, boolean superExpanded,
                       String freq2Label, String freq3Label, String freq4Label,
                       String freq2OutLabel, String freq3OutLabel, String freq4OutLabel)
    {
        super();
        this.frontIcon3 = frontIcon3;
        this.cellIcon3 = cellIcon3;
        this.backIcon3 = backIcon3;
        this.plusIcon3 = plusIcon3;
        this.colorIcon3 = colorIcon3;
        this.frontLabel3 = frontLabel3;
        this.extraLabel3 = extraLabel3;
        this.soundType3 = soundType3;
        this.middleLabel3 = middleLabel3;
        this.backLabel3 = backLabel3;
        this.whatCell3 = whatCell3;
        this.isTitle3 = isTitle3;
        this.canClick3 = canClick3;
        this.iseExpanded3 = isExpanded3;
        this.showEQ3 = showEQ3;
        this.alwaysExpanded = alwaysExpanded;
        this.superExpanded = superExpanded;
        this.freq2Label = freq2Label;
        this.freq3Label = freq3Label;
        this.freq4Label = freq4Label;
        this.freq2OutLabel = freq2OutLabel;
        this.freq3OutLabel = freq3OutLabel;
        this.freq4OutLabel = freq4OutLabel;
    }
}

    //SoundAllSounds row Setup
    public static class allCellRowsAdapter extends ArrayAdapter<allCellRows> {
        /**
         * Adapter for sound and font cells; the context must be an Activity for the inflater cast.
         */
        Context context;
        int layoutResourceId;
        private ArrayList<allCellRows> objects = null;

        public allCellRowsAdapter(Context context, int layoutResourceId, ArrayList<allCellRows> objects) {
            super(context, layoutResourceId, objects);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.objects = objects;
        }



        /**
         * Binds one sound cell by whatCell: 0 a heading with the saber icon, 1 to 3 plain cells, 4
         * a choose-sound cell, 5 a font sound cell with delete, preview and mute, 6 a sound to add
         * to makeNewFont, 7 a title with text input. The branches are separate ifs on distinct
         * values, so at most one runs; a whatCell outside 0 to 7 gets nothing but the hidden
         * soundType label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowItem = convertView;
            final allCellsHolder holder;

            allCellRows rows = objects.get(position);

            if (rowItem == null) {

                //set the layout being used
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowItem = inflater.inflate(layoutResourceId, parent, false);

                //holder for each row
                holder = new allCellsHolder();

                //set up the elements for each row from the XML
                holder.cellIcon = (ImageView) rowItem.findViewById(R.id.cellImage3);
                holder.frontIcon = (ImageView) rowItem.findViewById(R.id.frontIconImage);
                holder.backIcon = (ImageView) rowItem.findViewById(R.id.backIconImage);
                holder.plusIcon = (ImageView) rowItem.findViewById(R.id.plusIconImage);
                holder.colorIcon = (ImageView) rowItem.findViewById(R.id.colorImage3);
                holder.frontLabel = (TextView) rowItem.findViewById(R.id.frontText3);
                holder.middleLabel = (TextView) rowItem.findViewById(R.id.middleText3);
                holder.backLabel = (TextView) rowItem.findViewById(R.id.backText);
                holder.extraLabel = (TextView) rowItem.findViewById(R.id.extraText);
                holder.soundType = (TextView) rowItem.findViewById(R.id.textSoundType);

                //assign holder to the row
                rowItem.setTag(holder);

            } else {

                //assign holder to the row
                holder = (allCellsHolder) convertView.getTag();

            }
            // Flags are copied on every bind so the branches and listeners below see this row's
            // values, not a recycled row's.
            holder.whatCell = rows.whatCell;
            holder.isTitle = rows.isTitle;
            holder.canClick = rows.canClick;

             holder.soundType.setVisibility(View.INVISIBLE);

            if(holder.whatCell == 0) {

                holder.frontIcon.setVisibility(View.VISIBLE);
                // Layout params are in pixels, so 120 means 120px whatever the screen density;
                // requestLayout makes the new size take effect.
                holder.frontIcon.getLayoutParams().height = 120;
                holder.frontIcon.getLayoutParams().width = 120;
                holder.frontIcon.requestLayout();
                holder.frontIcon.setImageResource(R.drawable.saber_icon);
                holder.backIcon.setVisibility(View.INVISIBLE);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.backLabel.setVisibility(View.INVISIBLE);
                holder.middleLabel.setVisibility(View.VISIBLE);
                holder.middleLabel.setText(rows.middleLabel);
                holder.extraLabel.setVisibility(View.INVISIBLE);
                holder.cellIcon.setVisibility(View.VISIBLE);
                holder.cellIcon.setImageResource(R.drawable.option_outline);
            }

            if (holder.whatCell == 1){
                holder.cellIcon.setImageResource(rows.cellIcon);
                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.backIcon.setImageResource(rows.backIcon);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.backLabel.setText(rows.backLabel);
                holder.extraLabel.setText(rows.extraLabel);
            }

            if (holder.whatCell == 2){
                holder.cellIcon.setImageResource(rows.cellIcon);
                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.backIcon.setImageResource(rows.backIcon);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.backLabel.setText(rows.backLabel);
                holder.extraLabel.setText(rows.extraLabel);
                holder.backIcon.setVisibility(View.INVISIBLE);
                // Title cells of type 2 are set to 130px tall, a pixel value rather than dp, and
                // get the yellow 14sp heading style.
                if(holder.isTitle){
                    //Set text color colors
                    rowItem.getLayoutParams().height = 130;
                    holder.frontLabel.setTextColor(Color.parseColor("#FFDD0A"));
                    holder.frontLabel.setTextSize(14);
                    holder.backIcon.setVisibility(View.INVISIBLE);
                    int backIcon = rows.backIcon;
                }

                // Same swatch rule as the settings cells: blade colour at any position, flicker
                // colour at position 6, clash colour at position 8.
                if(holder.frontLabel.getText().equals("BLADE COLOR") ) {
                    holder.colorIcon.setBackgroundColor(Color.rgb((int) bladeColorRed, (int) bladeColorGreen, (int) bladeColorBlue));
                }
                if(holder.frontLabel.getText().equals("COLOR") && position == 6) {
                    holder.colorIcon.setBackgroundColor(Color.rgb((int) flickerColorRed, (int) flickerColorGreen, (int) flickerColorBlue));
                }
                if(holder.frontLabel.getText().equals("COLOR") && position == 8) {
                    holder.colorIcon.setBackgroundColor(Color.rgb((int) clashColorRed, (int) clashColorGreen, (int) clashColorBlue));
                }

            }


            if (holder.whatCell == 3) {
                holder.cellIcon.setImageResource(rows.cellIcon);
                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.backIcon.setImageResource(rows.backIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                // Type 3 hides the swatch and draws the middle label in yellow.
                holder.colorIcon.setVisibility(View.INVISIBLE);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.middleLabel.setTextColor(Color.YELLOW);
                holder.backLabel.setText(rows.backLabel);
                holder.extraLabel.setText(rows.extraLabel);
            }

            //Cell type 4 is Choose Sound Cell Type
            if (holder.whatCell == 4){

                //Hides the soundType label
                holder.soundType.setVisibility(View.INVISIBLE);
                holder.soundType.setText(rows.soundType);

                //Hides the extraLabel label
                holder.extraLabel.setVisibility(View.INVISIBLE);
                holder.extraLabel.setText(rows.extraLabel);

                if(rows.isTitle){

                    // Title choose-sound rows show a cyan heading and hide the outline, the icon
                    // and the preview label.
                    holder.frontLabel.setTextColor(Color.CYAN);
                    holder.cellIcon.setVisibility(View.INVISIBLE);
                    holder.frontIcon.setVisibility(View.INVISIBLE);
                    holder.backLabel.setVisibility(View.INVISIBLE);

                } else {

                    // Choose-sound rows that are not titles get green 12sp middle text, a 120px
                    // icon, yellow 17sp front text and a "Preview" label; the outline gets a
                    // preview click and the icon a mute toggle.
                    holder.middleLabel.setTextColor(Color.GREEN);
                    holder.middleLabel.setTextSize(12);
                    holder.cellIcon.setVisibility(View.VISIBLE);
                    holder.cellIcon.setImageResource(rows.cellIcon);
                    holder.frontIcon.setVisibility(View.VISIBLE);
                    holder.frontIcon.setImageResource(rows.frontIcon);
                    holder.frontIcon.getLayoutParams().height = 120;
                    holder.frontIcon.getLayoutParams().width = 120;
                    holder.frontIcon.requestLayout();
                    holder.frontLabel.setTextColor(Color.YELLOW);
                    holder.frontLabel.setTextSize(17);

                    holder.backLabel.setVisibility(View.VISIBLE);
                    holder.backLabel.setTextColor(Color.parseColor("#ff0099cc"));
                    holder.backLabel.setTextSize(12);
                    holder.backLabel.setText("Preview");
                    holder.extraLabel.setVisibility(View.INVISIBLE);
                    holder.extraLabel.setText(rows.extraLabel);


                    // Preview: when connected, sends "?" plus the middle label, a slash and the
                    // front label, so "bank1" and "hum01" send "?bank1/hum01"; otherwise a toast
                    // asks the user to reconnect.
                    holder.cellIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            if (btStateConnected) {

                                sendStringToSaber("?" + rows.middleLabel + "/" + rows.frontLabel, true);

                            } else {
                                Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    //Toggles the mute state of the file in makeNewFont
                    holder.frontIcon.setOnClickListener(new View.OnClickListener() {
                        // Mute toggle for a makeNewFont entry of the form
                        // middle;front;soundType;extra. The entry text is rebuilt from the row
                        // before the row changes, so the lookup uses the old number. Muting adds
                        // 1000 to the four-digit number and unmuting subtracts it: "0042" becomes
                        // "1042" and back. Integer.valueOf accepts the leading zeros; a
                        // non-numeric extra throws.
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            String tempString10 = rows.middleLabel;

                            String tempString11 = rows.frontLabel;

                            String tempString12 = rows.extraLabel;

                            String tempString13 = rows.soundType;

                            //current string in makeNewFont
                            String tempFullString = tempString10 + ";" + tempString11 + ";" + tempString13 + ";" + tempString12;

                            //new cell string to save
                            String tempFullString2 = "";

                            if (rows.frontIcon == R.drawable.sound) {

                                //string output in right format for saving into file
                                tempString12 = String.format("%04d", Integer.valueOf(tempString12) + 1000);

                                //cell String recreated
                                tempFullString2 = tempString10 + ";" + tempString11 + ";" + tempString13 + ";" + tempString12;

                                // The row keeps the new state, so the next click toggles back and
                                // the refreshed list shows the mute icon.
                                rows.frontIcon = R.drawable.mute;

                                rows.extraLabel = tempString12;

                                //notifies the dataset has changed in the list.
                                soundProfilesSettings.allCells_rows_adapter.notifyDataSetChanged();

                            } else {

                                //string output in right format for saving into file
                                tempString12 = String.format("%04d", Integer.valueOf(tempString12) - 1000);

                                //cell String recreated
                                tempFullString2 = tempString10 + ";" + tempString11 + ";" + tempString13 + ";" + tempString12;

                                rows.frontIcon = R.drawable.sound;

                                rows.extraLabel = tempString12;

                                //notifies the dataset has changed in the list.
                                soundProfilesSettings.allCells_rows_adapter.notifyDataSetChanged();

                            }

                            Log.d(TAG, "Data Out : Shit!  " + tempFullString);

                            //finds the index of the full string
                            int tempArrayPos = makeNewFont.indexOf(tempFullString);

                            //Checks to make sure it's not one of the additions.
                            if (tempArrayPos < 1000) {
                                // indexOf compares with equals, so the stored entry has to match
                                // the rebuilt text exactly, four-digit number included.
                                makeNewFont.set(tempArrayPos, tempFullString2);

                            }


                        }
                    });
                }


                // Applied after the title check so the icon follows the row's current state,
                // including a change made by the mute toggle.
                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.backIcon.setVisibility(View.INVISIBLE);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.extraLabel.setText(rows.extraLabel);
            }

            //Cell type 5 is TOP Cell for All
            if (holder.whatCell == 5){

                //Hides the soundType label
                holder.soundType.setVisibility(View.INVISIBLE);
                holder.soundType.setText(rows.soundType);

                //Hides the extraLabel label
                holder.extraLabel.setVisibility(View.INVISIBLE);
                holder.extraLabel.setText(rows.extraLabel);

                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.backIcon.setVisibility(View.VISIBLE);
                holder.backIcon.setImageResource(rows.backIcon);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.extraLabel.setText(rows.extraLabel);

                if(rows.isTitle){

                    holder.backIcon.setVisibility(View.VISIBLE);
                    holder.backIcon.setImageResource(rows.backIcon);
                    // Title back icon is 80px and the non-title one 120px, both in pixels.
                    holder.backIcon.getLayoutParams().height = 80;
                    holder.backIcon.getLayoutParams().width = 80;
                    holder.backIcon.requestLayout();


                    holder.frontLabel.setTextColor(Color.CYAN);
                    holder.cellIcon.setVisibility(View.INVISIBLE);
                    holder.frontIcon.setVisibility(View.INVISIBLE);
                    holder.backLabel.setVisibility(View.INVISIBLE);

                    // Opens the soundAllSounds screen; whichFileType is assigned before
                    // startActivity, so it holds this title's soundType when the new screen starts
                    // and later when a type-6 cell builds its makeNewFont entry.
                    holder.backIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            //moves to the allCells screen
                            Intent goToAllCells = new Intent(view.getContext(), soundAllSounds.class);
                            whichFileType = rows.soundType;
                            view.getContext().startActivity(goToAllCells);


                        }
                    });

                } else {

                    // Font cells that are not titles make visible again what a recycled title row
                    // hid, and size both icons to 120px.
                    holder.cellIcon.setVisibility(View.VISIBLE);
                    holder.frontIcon.setVisibility(View.VISIBLE);
                    holder.backLabel.setVisibility(View.VISIBLE);

                    holder.backIcon.setVisibility(View.VISIBLE);
                    holder.backIcon.setImageResource(rows.backIcon);
                    holder.backIcon.getLayoutParams().height = 120;
                    holder.backIcon.getLayoutParams().width = 120;
                    holder.backIcon.requestLayout();


                    holder.middleLabel.setTextColor(Color.GREEN);
                    holder.middleLabel.setTextSize(12);
                    holder.cellIcon.setVisibility(View.VISIBLE);
                    holder.cellIcon.setImageResource(rows.cellIcon);
                    holder.frontIcon.setImageResource(rows.frontIcon);
                    holder.frontIcon.getLayoutParams().height = 120;
                    holder.frontIcon.getLayoutParams().width = 120;
                    holder.frontIcon.requestLayout();
                    holder.frontLabel.setTextColor(Color.YELLOW);
                    holder.frontLabel.setTextSize(17);

                    holder.backLabel.setTextColor(Color.parseColor("#ff0099cc"));
                    holder.backLabel.setTextSize(12);
                    holder.backLabel.setText("Preview");
                    holder.extraLabel.setVisibility(View.INVISIBLE);
                    holder.extraLabel.setText(rows.extraLabel);

                    // Delete: when connected, removes the first makeNewFont entry whose text
                    // contains this row's number anywhere, then broadcasts the number under the
                    // extra key INTENT_ADD_SOUND_UPDATE, which differs from the action name.
                    // Returning false leaves the long press unconsumed, so click handling can
                    // still follow it.
                    holder.cellIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            Log.d(TAG, "Data Delete");

                            if (btStateConnected) {

                                //remove the string from the array
                                for (int i = 0; i < makeNewFont.size(); i++) {
                                    if (makeNewFont.get(i).contains(rows.extraLabel)) {
                                        makeNewFont.remove(i);
                                        break;
                                    }
                                }

                                //the screen showing the font, soundChoice or D3CreateCustomFont, rebuilds its rows.
                                v.getContext().sendBroadcast(new Intent("ACTION_ADD_SOUND_UPDATE").putExtra("INTENT_ADD_SOUND_UPDATE", rows.extraLabel));

                            } else {

                                Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });

                    // Preview through the back label, with the same "?middle/front" command as the
                    // type-4 cell.
                    holder.backLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            if (btStateConnected) {

                                sendStringToSaber("?" + rows.middleLabel + "/" + rows.frontLabel, true);

                            } else {
                                Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                    //Toggles the mute state of the file in makeNewFont
                    holder.frontIcon.setOnClickListener(new View.OnClickListener() {
                        // Same mute toggle as the type-4 cell, but it refreshes this adapter
                        // directly with notifyDataSetChanged.
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            String tempString10 = rows.middleLabel;

                            String tempString11 = rows.frontLabel;

                            String tempString12 = rows.extraLabel;

                            String tempString13 = rows.soundType;

                            //current string in makeNewFont
                            String tempFullString = tempString10 + ";" + tempString11 + ";" + tempString13 + ";" + tempString12;

                            //new cell string to save
                            String tempFullString2 = "";

                            if (rows.frontIcon == R.drawable.sound) {

                                //string output in right format for saving into file
                                tempString12 = String.format("%04d", Integer.valueOf(tempString12) + 1000);

                                //cell String recreated
                                tempFullString2 = tempString10 + ";" + tempString11 + ";" + tempString13 + ";" + tempString12;

                                rows.frontIcon = R.drawable.mute;

                                rows.extraLabel = tempString12;

                                //notifies the dataset has changed in the list.
                                notifyDataSetChanged();

                            } else {

                                //string output in right format for saving into file
                                tempString12 = String.format("%04d", Integer.valueOf(tempString12) - 1000);

                                //cell String recreated
                                tempFullString2 = tempString10 + ";" + tempString11 + ";" + tempString13 + ";" + tempString12;

                                rows.frontIcon = R.drawable.sound;

                                rows.extraLabel = tempString12;

                                //notifies the dataset has changed in the list.
                                notifyDataSetChanged();
                            }

                            //finds the index of the full string
                            int tempArrayPos = makeNewFont.indexOf(tempFullString);
                            // A downloaded custom bank stores its own name first, where the row
                            // shows the bank the sound comes from.
                            for (int k = 1; tempArrayPos < 0 && k < makeNewFont.size(); k++) {
                                // Fallback when the exact text is absent: from index 1 on, it
                                // looks for an entry ending with everything from the first ';'
                                // onward. For "bank1;hum;hum;0042" the suffix is ";hum;hum;0042",
                                // so "myfont;hum;hum;0042" matches; the loop stops at the first
                                // match and never tests index 0.
                                if (makeNewFont.get(k).endsWith(tempFullString.substring(tempFullString.indexOf(";")))) tempArrayPos = k;
                            }

                            //Checks to make sure it's not one of the additions.
                            if (tempArrayPos < 1000) {

                                makeNewFont.set(tempArrayPos, tempFullString2);

                            }


                        }
                    });
                }
            }


            //Cell type 6 is TOP Cell for Preview
            if (holder.whatCell == 6){

                //Hides the soundType label
                holder.soundType.setVisibility(View.INVISIBLE);
                holder.soundType.setText(rows.soundType);

                //Hides the extraLabel label
                holder.extraLabel.setVisibility(View.INVISIBLE);
                holder.extraLabel.setText(rows.extraLabel);

                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.backIcon.setVisibility(View.VISIBLE);
                holder.backIcon.setImageResource(rows.backIcon);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.extraLabel.setText(rows.extraLabel);

                if(rows.isTitle){

                    holder.backIcon.setVisibility(View.VISIBLE);
                    holder.backIcon.setImageResource(rows.backIcon);
                    holder.backIcon.getLayoutParams().height = 80;
                    holder.backIcon.getLayoutParams().width = 80;
                    holder.backIcon.requestLayout();


                    holder.frontLabel.setTextColor(Color.CYAN);
                    holder.cellIcon.setVisibility(View.INVISIBLE);
                    holder.frontIcon.setVisibility(View.INVISIBLE);
                    holder.backLabel.setVisibility(View.INVISIBLE);

                    holder.backIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                        }
                    });

                } else {

                    // Type-6 sound rows hide the mute icon and the preview label: the outline adds
                    // the sound and the back icon previews it.
                    holder.backIcon.setVisibility(View.VISIBLE);
                    holder.backIcon.setImageResource(rows.backIcon);
                    holder.backIcon.getLayoutParams().height = 120;
                    holder.backIcon.getLayoutParams().width = 120;
                    holder.backIcon.requestLayout();


                    holder.middleLabel.setTextColor(Color.GREEN);
                    holder.middleLabel.setTextSize(12);
                    holder.cellIcon.setVisibility(View.VISIBLE);
                    holder.cellIcon.setImageResource(rows.cellIcon);
                    holder.frontIcon.setVisibility(View.INVISIBLE);
                    holder.frontIcon.setImageResource(rows.frontIcon);
                    holder.frontLabel.setTextColor(Color.YELLOW);
                    holder.frontLabel.setTextSize(17);

                    holder.backLabel.setVisibility(View.INVISIBLE);

                    holder.extraLabel.setVisibility(View.INVISIBLE);
                    holder.extraLabel.setText(rows.extraLabel);

                    // Adds this sound: when connected, formats the row's number to four digits, so
                    // "42" becomes "0042", sends that string, appends
                    // middle;front;whichFileType;number to makeNewFont, closes currentActivity and
                    // posts a sticky broadcast with the new entry. A non-numeric extraLabel throws
                    // at the parse. finish() only schedules the close, so the broadcast after it
                    // still runs, and being sticky it still reaches a receiver registered after it
                    // was sent.
                    holder.cellIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            if (btStateConnected) {

                        //Grabs the extra string which holds the file number
                                int tempString12Int = Integer.valueOf(rows.extraLabel);

                        //Grabs the cell name
                                String tempString10 = rows.middleLabel;

                        //string output in right format for saving into file
                                String tempString12 = String.format("%04d", tempString12Int);

                                // The four-digit number goes out on its own, with false as the
                                // second argument, before the entry is added to makeNewFont.
                                sendStringToSaber(tempString12, false);


                        //cell String recreated
                                String tempFullString2 = tempString10 + ";" + rows.frontLabel + ";" + whichFileType + ";" + tempString12;

                        //Adds the new file to the makenewfont list
                                makeNewFont.add(tempFullString2);

                             Log.d(TAG, "MakeNewFont = " + tempString10 + ";" + rows.frontLabel + ";" + whichFileType + ";" + tempString12);

//close the previous screen
                                currentActivity.finish();

//the screen that asked for the sound, soundChoice or D3CreateCustomFont, rebuilds its rows when it is back.
                                view.getContext().sendStickyBroadcast(new Intent("ACTION_ADD_SOUND_UPDATE").putExtra("INTENT_ADD_SOUND_UPDATE", tempFullString2));



                            } else {

                                Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                    // Preview for type 6 uses the same "?middle/front" command, with false as the
                    // second argument where the type-4 and type-5 previews pass true.
                    holder.backIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        // View view-the View that was clicked
                        public void onClick(View view) {

                            if (btStateConnected) {

                                sendStringToSaber("?" + rows.middleLabel + "/" + rows.frontLabel, false);

                            } else {

                                Toast.makeText(currentActivity, "You are not connected. Reconnect and Try Again.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }



            }

            //Custom title 2 with input text
            if (holder.whatCell == 7){
                //set text colors
                holder.backLabel.setTextColor(Color.RED);
                holder.extraLabel.setTextColor(Color.CYAN);
                holder.backLabel.setTextSize(14);

                //Set the rows
                holder.cellIcon.setImageResource(rows.cellIcon);
                holder.frontIcon.setImageResource(rows.frontIcon);
                holder.frontLabel.isClickable();


                holder.frontIcon.isInEditMode();
                holder.frontIcon.requestFocus();
                holder.frontLabel.setInputType(InputType.TYPE_CLASS_TEXT);

                // Type 7 is a title with text input: tapping the label forces the soft keyboard
                // open with SHOW_FORCED, and the editor action shows a toast and returns false so
                // TextView's default handling still runs.
                holder.frontLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    // View view-the View that was clicked
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        Toast.makeText(currentActivity, "Poopy Poop.", Toast.LENGTH_SHORT).show();

                    }

                });

                holder.frontLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        Toast.makeText(MainActivity.currentActivity, "Editing", Toast.LENGTH_SHORT).show();
                        // Return true if you have consumed the action, else false.
                        return false;
                    }
                });


                holder.backIcon.setImageResource(rows.backIcon);
                holder.plusIcon.setImageResource(rows.plusIcon);
                holder.colorIcon.setImageResource(rows.colorIcon);
                holder.frontLabel.setText(rows.frontLabel);
                holder.middleLabel.setText(rows.middleLabel);
                holder.backLabel.setText(rows.backLabel);
                holder.extraLabel.setText(rows.extraLabel);
                holder.frontIcon.setVisibility(View.INVISIBLE);
                holder.colorIcon.setImageResource(rows.colorIcon);
                // Fixed swatch colour for this cell type, set as the background so it shows behind
                // the swatch image.
                holder.colorIcon.setBackgroundColor(Color.rgb(200, 67, 90));
            }
            return rowItem;
        }

        //Extended for item contents
        static class allCellsHolder {
            /**
             * Holder for a sound cell; isTitle and canClick are boxed but copied from primitive
             * row fields on every bind, so they are never null.
             */
            ImageView frontIcon;
            ImageView backIcon;
            ImageView plusIcon;
            ImageView colorIcon;
            TextView frontLabel;
            TextView middleLabel;
            TextView extraLabel;
            TextView soundType;
            SeekBar cellSlider;
            TextView backLabel;
            int whatCell;
            Boolean isTitle;
            Boolean canClick;
            ImageView cellIcon;
        }
    }

    //fills the arrays for the row items
    public static class allCellRows{

        /**
         * Row data for sound cells: middleLabel, frontLabel, soundType and extraLabel form a
         * makeNewFont entry in that order, extraLabel is the file number as digits with 1000 added
         * while muted, and frontIcon doubles as the mute state through comparison with the sound
         * drawable.
         */
        public int frontIcon;
        public int backIcon;
        public int cellIcon;
        public int plusIcon;
        public int colorIcon;
        public String frontLabel;
        public String extraLabel;
        public String soundType;
        public String middleLabel;
        public String backLabel;
        public int whatCell;
        public boolean isTitle;
        public boolean canClick;


        /**
         * Leaves the strings null; a type 4 to 6 row built this way needs extraLabel filled with
         * digits before a mute or add click parses it.
         */
        public allCellRows(){
            super();
        }

        /**
         * Boxed Boolean arguments are unboxed into primitive fields, so passing null throws
         * NullPointerException; the positional order puts backIcon before cellIcon and soundType
         * last.
         */
        public allCellRows(int frontIcon, int backIcon, int cellIcon, int plusIcon, int colorIcon,
                    String frontLabel, String middleLabel, String backLabel, String extraLabel, int whatCell, Boolean isTitle, Boolean canClick, String soundType)
        {
            super();
            this.frontIcon = frontIcon;
            this.backIcon = backIcon;
            this.cellIcon = cellIcon;
            this.plusIcon = plusIcon;
            this.colorIcon = colorIcon;
            this.frontLabel = frontLabel;
            this.extraLabel = extraLabel;
            this.soundType = soundType;
            this.middleLabel = middleLabel;
            this.backLabel = backLabel;
            this.whatCell = whatCell;
            this.isTitle = isTitle;
            this.canClick = canClick;
        }
    }

}
