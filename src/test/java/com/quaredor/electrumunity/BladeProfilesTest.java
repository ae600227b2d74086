/*
 * Checks on the D3 saber that the twelve blade pickers are painted from the saber's profiles.
 * Tapping picker 3 must send NCP002, set bladeProfile to 2 and show that colour on the list.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The twelve profiles paint the pickers; tapping one selects it and refreshes the list. */
public class BladeProfilesTest extends PhoneTest {

  @Test
  public void profilesPaintThePickersAndATapSelectsOne() {
    // Changes the tenth profile, which imgBlade10 is expected to show as #010101.
    d3.blades[9] = new int[] {1, 0, 1, 0, 255, 255, 255, 0, 200, 200, 0, 0};
    connect(d3);
    String screen = run("tap BLADE SETTINGS", "wait 1000");
    assertShows(screen, "TORRENT > WCP1", "imgBlade1 #0AFF28", "imgBlade3 #32D728", "imgBlade10 #010101",
        "imgBlade12 #E62328", "txtTitle: Blade Profile1");
    assertEquals("[]", phone.shownDialogs().toString());
    screen = run("tap imgBlade3", "wait 500");
    assertShows(screen, "TORRENT > NCP002", "TORRENT < b,32,D7,28,0", "txtTitle: Blade Profile3",
        "frontText3: BLADE COLOR | plusIconImage3 #32D728");
    assertEquals(2, d3.bladeProfile);
  }
}
