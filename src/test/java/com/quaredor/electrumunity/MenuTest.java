/*
 * Opens each row of the saber screen, first for the D3 saber and then for the D2 saber. It checks
 * the screen class each row opens and that back returns to the saber screen. CHANGE PASSWORD only
 * shows a toast.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each row of the saber screen opens its screen, for a D3 and for a D2 saber. */
public class MenuTest extends PhoneTest {

  /**
   * Each step waits so the opened or closed screen settles before the top one is checked.
   */
  private void opens(String row, Class<?> screen) {
    run("tap " + row, "wait 300");
    assertEquals(row, screen, phone.top().getClass());
    run("back", "wait 300");
    assertEquals(saberView.class, phone.top().getClass());
  }

  @Test
  public void eachRowOpensItsScreen() {
    connect(d3);
    opens("KINETIC ENGINE", kineticEngine.class);
    opens("USER PROFILES", D3UserProfiles.class);
    opens("BLADE SETTINGS", bladeSettings.class);
    opens("SOUND PROFILES", D3SoundSettings.class);
    opens("SWITCH SETTINGS", switchSettings.class);
    run("tap btnSabers", "wait 2000");
    connect(d2);
    opens("MOTION SETTINGS", motionSettings.class);
    opens("USER PROFILES", userProfiles.class);
    opens("BLADE SETTINGS", bladeSettings.class);
    opens("SOUND PROFILES", soundProfiles.class);
    assertShows(run("tap CHANGE PASSWORD", "wait 300"), "== saberView", "toast: Not functional Yet.");
  }
}
