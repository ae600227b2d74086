/*
 * Lets the user edit the red, green, blue and white values of the color profile named by
 * MainActivity.currentColorProfile ("BLADE", "FLICKER" or "CLASH"). onCreate copies that profile's
 * stored values from MainActivity's static fields into the working fields thisRed..thisWhite, the
 * sliders and the number boxes. A touch on the color wheel or a released slider updates the
 * working fields and then calls setColorNow. setColorNow writes them back into the profile's
 * MainActivity fields, repaints the sample and sends the values through MldpBluetoothService. The
 * test button and the sample image send their own command sequences, and onStart/onStop keep
 * MainActivity.sessionDepth and currentActivity in step with this screen.
 */
package com.quaredor.electrumunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class colorSettings extends AppCompatActivity
{
  /**
   * The sample shows the chosen color and resends the stored profile when tapped; the wheel's
   * bitmap is sampled under the finger.
   */
  public ImageView imgColorSample, imgColorWheel;
  public Button backButton;
  public Button testButton;
  public SeekBar sldrRed, sldrGreen, sldrBlue, sldrWhite;
  public EditText numberRed, numberGreen, numberBlue, numberWhite;
  /**
   * Working copy of the profile being edited. The default of 1 remains only when the profile name
   * matches none of the three checks in onCreate.
   */
  float thisRed = 1, thisGreen=1, thisBlue=1, thisWhite=1;
  public String red, green, blue, white;
  public TextView textTitle;
  String whichColor;
  /**
   * Set on the test button's first ACTION_DOWN and cleared on ACTION_UP, so the test sequence is
   * sent once per press even if several down events arrive.
   */
  public boolean upDown = false;


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_color_settings);

    sldrRed = (SeekBar) findViewById(R.id.sldrRedColor);
    sldrGreen = (SeekBar) findViewById(R.id.sldrGreenColor);
    sldrBlue = (SeekBar) findViewById(R.id.sldrBlueColor);
    sldrWhite = (SeekBar) findViewById(R.id.sldrWhiteColor);

    numberRed = (EditText) findViewById(R.id.numberRed);
    numberGreen = (EditText) findViewById(R.id.numberGreen);
    numberBlue = (EditText) findViewById(R.id.numberBlue);
    numberWhite = (EditText) findViewById(R.id.numberWhite);

    testButton = (Button) findViewById(R.id.btnTest);
    backButton = (Button) findViewById(R.id.btnBack);

    imgColorSample = (ImageView) findViewById(R.id.imgColorSample);
    imgColorWheel = (ImageView) findViewById(R.id.imgColorWheel);

    textTitle = (TextView) findViewById(R.id.txtTitle);

    textTitle.setText(MainActivity.currentColorProfile + " COLOR");

    numberRed.setFocusable(false);
    numberRed.setFocusableInTouchMode(true); // only focusable through touch
    numberRed.setSelection(numberRed.getText().length()); // put the cursor at the end of the red box

    numberGreen.setFocusable(false);
    numberGreen.setFocusableInTouchMode(true); // only focusable through touch
    numberGreen.setSelection(numberGreen.getText().length()); // put the cursor at the end of the green box

    numberBlue.setFocusable(false);
    numberBlue.setFocusableInTouchMode(true); // only focusable through touch
    numberBlue.setSelection(numberBlue.getText().length()); // put the cursor at the end of the blue box

    numberWhite.setFocusable(false);
    numberWhite.setFocusableInTouchMode(true); // only focusable through touch
    numberWhite.setSelection(numberWhite.getText().length()); // put the cursor at the end of the white box


    // The three checks are separate ifs on distinct strings, so at most one runs. With any other
    // profile name, the working values stay at 1 and the sample keeps its layout background.
    if (MainActivity.currentColorProfile.equals("BLADE")) {
      //set the color of the slider to the saved color for the blade.
      thisWhite = MainActivity.bladeColorWhite;
      thisRed = MainActivity.bladeColorRed;
      thisGreen = MainActivity.bladeColorGreen;
      thisBlue = MainActivity.bladeColorBlue;

      imgColorSample.setBackgroundColor(Color.rgb((int) MainActivity.bladeColorRed, (int)MainActivity.bladeColorGreen, (int)MainActivity.bladeColorBlue));

    }

    if (MainActivity.currentColorProfile.equals("FLICKER")) {
      //set the color of the slider to the saved color for the flicker.
      thisWhite = MainActivity.flickerColorWhite;
      thisRed = MainActivity.flickerColorRed;
      thisGreen = MainActivity.flickerColorGreen;
      thisBlue = MainActivity.flickerColorBlue;


      imgColorSample.setBackgroundColor(Color.rgb((int) MainActivity.flickerColorRed, (int)MainActivity.flickerColorGreen, (int)MainActivity.flickerColorBlue));
    }

    if (MainActivity.currentColorProfile.equals("CLASH")) {
      //set the color of the slider to the saved color for the clash.
      thisWhite = MainActivity.clashColorWhite;
      thisRed = MainActivity.clashColorRed;
      thisGreen = MainActivity.clashColorGreen;
      thisBlue = MainActivity.clashColorBlue;


      imgColorSample.setBackgroundColor(Color.rgb((int) MainActivity.clashColorRed, (int)MainActivity.clashColorGreen, (int)MainActivity.clashColorBlue));
    }



    // Setting progress from code does not call onStopTrackingTouch, so loading the screen writes
    // nothing back and sends nothing to the saber.
    sldrRed.setProgress((int)thisRed);//set progress bar to red color
    numberRed.setText(String.valueOf((int)thisRed));//set textbox to red color

    sldrGreen.setProgress((int)thisGreen);//set progress bar to green color
    numberGreen.setText(String.valueOf((int)thisGreen));//set textbox to green color

    sldrBlue.setProgress((int)thisBlue);//set progress bar to blue color
    numberBlue.setText(String.valueOf((int)thisBlue));//set textbox to blue color

    sldrWhite.setProgress((int)thisWhite);//set progress bar to white setting
    numberWhite.setText(String.valueOf((int)thisWhite));//set textbox to white setting


    // Each touch event delivered here, whether down or move, samples one pixel of the wheel, shows
    // it, stores it in the working fields and sends it. No step filters by action.
    imgColorWheel.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        Activity activity = colorSettings.this;
        DisplayMetrics DM = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(DM);

        float density = getResources().getDisplayMetrics().density;

        ViewConfiguration gvc = ViewConfiguration.get(colorSettings.this);
        int mTouchSlop = gvc.getScaledTouchSlop();

        int touchEventX = (int) event.getX();
        int touchEventY = (int) event.getY();

        ImageView view = (ImageView) v;
        // The wheel's drawable must be a BitmapDrawable, or this cast throws before any color is
        // read.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Bitmap imageBitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = imageBitmap.getWidth();
        int height = imageBitmap.getHeight();

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        int imgViewX = view.getLeft();
        int imgViewY = view.getTop();

        float touchEventImageViewX = 0;
        float touchEventImageViewY = 0;
        // map the touch position onto a pixel of the color wheel bitmap
        if (width/dm.scaledDensity == 300) {
          touchEventImageViewX = touchEventX;
          touchEventImageViewY = touchEventY;
        }
        else
        {
          touchEventImageViewX = touchEventX * (float) imageWidth / view.getWidth();
          touchEventImageViewY = touchEventY * (float) imageHeight / view.getHeight();
        }

        // keep the position inside the bitmap
        if (touchEventImageViewX < 0)
          touchEventImageViewX = 0;
        if (touchEventImageViewY < 0)
          touchEventImageViewY = 0;
        // getPixel throws for an index equal to the width or height, so the largest allowed value
        // is size - 1. For example, x = 600 on a 600 px bitmap becomes 599.
        if (touchEventImageViewX >= imageWidth)
          touchEventImageViewX = imageWidth - 1;
        if (touchEventImageViewY >= imageHeight)
          touchEventImageViewY = imageHeight - 1;

        // getPixel returns ARGB, and only the three color channels are used below, so alpha is
        // discarded.
        int color = bitmap.getPixel((int) touchEventImageViewX, (int) touchEventImageViewY);

        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // The sample and the sliders show the raw pixel values, and only the stored working values
        // are clamped below. For example, a pure white pixel shows 255 in all three boxes but
        // stores 250, 250, 250.
        imgColorSample.setBackgroundColor(Color.rgb(red, green, blue));

        // White is not taken from the wheel, and its slider, box and thisWhite keep their current
        // value.
        sldrRed.setProgress(red);//set progress bar to red color
        sldrGreen.setProgress(green);//set progress bar to green color
        sldrBlue.setProgress(blue);//set progress bar to blue color
        numberRed.setText(String.valueOf(red));
        numberGreen.setText(String.valueOf(green));
        numberBlue.setText(String.valueOf(blue));

        int r, b, g;
        // Each channel is capped at 250 before storage. A channel of 251 to 255 becomes 250, and
        // lower values pass through unchanged.
        if (red > 250)
          r = 250;
        else
          r = red;

        if (blue > 250)
          b = 250;
        else
          b = blue;

        if (green > 250)
          g = 250;
        else
          g = green;

        thisRed = r;
        thisGreen = g;
        thisBlue = b;

        // setColorNow sends four messages with three 200 ms sleeps, all on the thread running this
        // listener. Each wheel event therefore blocks it for about 600 ms.
        setColorNow();

        int action = event.getAction();

        return false;
      }

    });



    // Close the color settings screen when the back button is pressed
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish(); // close the color settings activity window
      }
    });

    testButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // Pressing the test button sends the test color and starts the test, releasing it stops the test
    testButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {

        // The test sequence sends the working values as zero-padded three-digit commands, for
        // example thisRed = 7 gives "CTR007". The channel order is red, green, blue, white, then
        // "CTS", with a 200 ms pause after each, about one second in all.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          if (!upDown) {

            String theColorString = String.format("CTR%03d", (int)thisRed);
            MldpBluetoothService.sendStringToSaber(theColorString,false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("CTG%03d", (int)thisGreen);
            MldpBluetoothService.sendStringToSaber(theColorString,false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("CTB%03d", (int)thisBlue);
            MldpBluetoothService.sendStringToSaber(theColorString,false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("CTW%03d", (int)thisWhite);
            MldpBluetoothService.sendStringToSaber(theColorString,false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            // String.format with no arguments returns the text as is, so this is the literal
            // "CTS".
            theColorString = String.format("CTS");
            MldpBluetoothService.sendStringToSaber(theColorString,false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;

            upDown = true;
          }
        }

        // "CTP" is sent on every release whether or not a test sequence was sent for this press,
        // and upDown is cleared so the next press can send again.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
          String theColorString = String.format("CTP");
          MldpBluetoothService.sendStringToSaber(theColorString,false);

          upDown = false;
        }

        // Returning false leaves the Button's own touch handling in place. Because a Button
        // consumes the down event, the matching up event still reaches this listener.
        return false;
      }

    });


    // Tapping the sample resends the profile's stored values from MainActivity, not the working
    // fields. The prefixes are BC, FC or CC followed by R, G, B or W, for example "BCG120".
    imgColorSample.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          String theColorString;

          if (MainActivity.currentColorProfile.equals("BLADE")) {
            //send the saved blade color to the saber.

            MainActivity.sendDummy = true;
            theColorString = String.format("BCR%03d", (int) MainActivity.bladeColorRed);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("BCG%03d", (int) MainActivity.bladeColorGreen);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("BCB%03d", (int) MainActivity.bladeColorBlue);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("BCW%03d", (int) MainActivity.bladeColorWhite);
            // Unlike the test sequence, no pause follows the last message.
            MldpBluetoothService.sendStringToSaber(theColorString, false);

          }

          if (MainActivity.currentColorProfile.equals("FLICKER")) {
              //send the saved flicker color to the saber.
            MainActivity.sendDummy = true;
            theColorString = String.format("FCR%03d", (int) MainActivity.flickerColorRed);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("FCG%03d", (int) MainActivity.flickerColorGreen);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("FCB%03d", (int) MainActivity.flickerColorBlue);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("FCW%03d", (int) MainActivity.flickerColorWhite);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
          }

          if (MainActivity.currentColorProfile.equals("CLASH")) {
            //send the saved clash color to the saber.
            MainActivity.sendDummy = true;
            theColorString = String.format("CCR%03d", (int) MainActivity.clashColorRed);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("CCG%03d", (int) MainActivity.clashColorGreen);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("CCB%03d", (int) MainActivity.clashColorBlue);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
            SystemClock.sleep(200);

            MainActivity.sendDummy = true;
            theColorString = String.format("CCW%03d", (int) MainActivity.clashColorWhite);
            MldpBluetoothService.sendStringToSaber(theColorString, false);
          }
        }

        return false;
      }

    });


    // Only the release of the slider acts. Dragging changes nothing stored or sent until the
    // finger lifts, and then the box, the working value and the saber are updated together.
    sldrRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onStopTrackingTouch(SeekBar arg0)
      {
        numberRed.setText(String.valueOf(arg0.getProgress()));
        thisRed = (float) arg0.getProgress();//sets the saved profile value for the red to a float value

        setColorNow();
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
      }
    });

    sldrGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onStopTrackingTouch(SeekBar arg0)
      {
        numberGreen.setText(String.valueOf(arg0.getProgress()));
        thisGreen = (float) arg0.getProgress();//sets the saved profile value for the green to a float value

        setColorNow();
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
      }
    });

    sldrBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onStopTrackingTouch(SeekBar arg0)
      {
        numberBlue.setText(String.valueOf(arg0.getProgress()));
        thisBlue = (float) arg0.getProgress();//sets the saved profile value for the blue to a float value

        setColorNow();
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
      }
    });

    // White has no effect on the sample's color, but its slider is sent like the others through
    // setColorNow.
    sldrWhite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onStopTrackingTouch(SeekBar arg0)
      {
        numberWhite.setText(String.valueOf(arg0.getProgress()));
        thisWhite = (float) arg0.getProgress();//sets the saved profile value for the white to a float value

        setColorNow();
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
                                    boolean fromUser) {
      }
    });

  }

  /**
   * Makes the working values the profile's stored values, repaints the sample, then sends the
   * profile's four channel commands. Callers must set thisRed..thisWhite first, because everything
   * here reads them or the fields they were just copied into.
   */
  private void setColorNow()
  {
    if (MainActivity.currentColorProfile.equals("BLADE")) {
      MainActivity.bladeColorWhite = thisWhite;
      MainActivity.bladeColorRed = thisRed;
      MainActivity.bladeColorGreen = thisGreen;
      MainActivity.bladeColorBlue = thisBlue;
    }

    if (MainActivity.currentColorProfile.equals("FLICKER")) {
      MainActivity.flickerColorWhite = thisWhite;
      MainActivity.flickerColorRed = thisRed;
      MainActivity.flickerColorGreen = thisGreen;
      MainActivity.flickerColorBlue = thisBlue;
    }

    if (MainActivity.currentColorProfile.equals("CLASH")) {
      MainActivity.clashColorWhite = thisWhite;
      MainActivity.clashColorRed = thisRed;
      MainActivity.clashColorGreen = thisGreen;
      MainActivity.clashColorBlue = thisBlue;
    }

    // When red, green and blue are all 1 or less, as with the default 1, 1, 1 or with 0, 0, 0, the
    // sample is painted white instead of near-black. Any other mix is painted as is.
    if (thisRed <= 1 && thisGreen <= 1 && thisBlue <= 1)
      imgColorSample.setBackgroundColor(Color.rgb(255,255,255));
    else
      imgColorSample.setBackgroundColor(Color.rgb((int) thisRed, (int)thisGreen, (int)thisBlue));

    String theColorString;

    // The messages read the MainActivity fields just assigned, so they carry the working values
    // truncated to int. For example, thisBlue = 128.0 gives "BCB128", and each message is spaced
    // 200 ms from the next.
    if (MainActivity.currentColorProfile.equals("BLADE")) {
      MainActivity.sendDummy = true;
      theColorString = String.format("BCR%03d", (int) MainActivity.bladeColorRed);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("BCG%03d", (int) MainActivity.bladeColorGreen);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("BCB%03d", (int) MainActivity.bladeColorBlue);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("BCW%03d", (int) MainActivity.bladeColorWhite);
      MldpBluetoothService.sendStringToSaber(theColorString, false);

    }

    if (MainActivity.currentColorProfile.equals("FLICKER")) {
      MainActivity.sendDummy = true;
      theColorString = String.format("FCR%03d", (int) MainActivity.flickerColorRed);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("FCG%03d", (int) MainActivity.flickerColorGreen);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("FCB%03d", (int) MainActivity.flickerColorBlue);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("FCW%03d", (int) MainActivity.flickerColorWhite);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
    }

    // With a profile name other than the three checked here, nothing is stored or sent, and only
    // the sample is repainted.
    if (MainActivity.currentColorProfile.equals("CLASH")) {
      MainActivity.sendDummy = true;
      theColorString = String.format("CCR%03d", (int) MainActivity.clashColorRed);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("CCG%03d", (int) MainActivity.clashColorGreen);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("CCB%03d", (int) MainActivity.clashColorBlue);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
      SystemClock.sleep(200);

      MainActivity.sendDummy = true;
      theColorString = String.format("CCW%03d", (int) MainActivity.clashColorWhite);
      MldpBluetoothService.sendStringToSaber(theColorString, false);
    }
  }

  /**
   * sessionDepth counts this app's started activities, and currentActivity points other code at
   * the screen now in front.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    MainActivity.sessionDepth++;
    MainActivity.currentActivity = this;
  }
  @Override
  protected void onStop()
  {
    super.onStop();
    // The decrement stops at zero, so an extra stop can never make the count negative.
    if (MainActivity.sessionDepth > 0)
      MainActivity.sessionDepth--;
    // A depth of zero means no activity counted by sessionDepth remains started. The saber is then
    // disconnected if connected, and this screen is closed.
    if (MainActivity.sessionDepth == 0)
    {
      // this is okay because we keep track of current activity, so if the user
      // is going back to a previous activity, we SHOULDN'T disconnect
      if (MainActivity.btStateConnected)
        MainActivity.bleService.disconnect();
      finish();
    }

    // The update broadcast is sent on every stop, including when the screen merely goes to the
    // background. A receiver for "ACTION_COLOR_UPDATE" gets the extra "INTENT_COLOR_UPDATE" set to
    // "DONE".
    Intent intent = new Intent("ACTION_COLOR_UPDATE");
    intent.putExtra("INTENT_COLOR_UPDATE", "DONE");
    sendBroadcast(intent);
  }
}
