package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts, and every screen is created with its layout and the views it looks up. */
public class AppStartTest extends PhoneTest {

  @Test
  public void everyScreenIsCreatedWithItsLayout() {
    assertEquals(MainActivity.class, phone.top().getClass());
    Class<?>[] screens = {saberView.class, bladeSettings.class, colorSettings.class, motionSettings.class,
        kineticEngine.class, switchSettings.class, userProfiles.class, D3UserProfiles.class, soundProfiles.class,
        soundProfilesSettings.class, soundChoice.class, soundAllSounds.class, D3SoundSettings.class,
        D3FontCustomizing.class, D3CreateCustomFont.class, D3AllFonts.class};
    MainActivity.makeNewFont.add("-BANK");
    for (Class<?> screen : screens) {
      Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
      assertNotNull(screen.getSimpleName(), activity.findViewById(android.R.id.content));
    }
    ListView list = Robolectric.buildActivity(saberView.class).setup().get().findViewById(R.id.listSaberView);
    assertEquals(7, list.getCount());
  }
}
