/*
 * Opening switch settings sends XB, and Saber replies with one "iB,value" line for each of SS0 to
 * SS9, ending with 9B,90 because SS9 starts at 10 × 9. Sliding row 5 sends SS4, sliding row 0
 * sends SS1, and the blaster row toggles SS0 between 001 and 000. Reopening the screen shows row 5
 * read back as 4B,30.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** XB fills the list; the row sliders send SS1..SS9 and the manual blaster row SS0. */
public class SwitchSettingsTest extends PhoneTest {

  @Test
  public void rowsFollowTheSaberAndHoldTimesComeBackUnchanged() {
    connect(d3);
    String screen = run("tap SWITCH SETTINGS", "wait 1000");
    assertShows(screen, "TORRENT > XB", "TORRENT < 9B,90", "frontText3: MANUAL BLASTER MODE");
    assertEquals("[]", phone.shownDialogs().toString());
    screen = run("tap switchList 5", "slide switchList 5 sldrCell 30", "tap switchList 0", "slide switchList 0 sldrCell 12",
        "tap MANUAL BLASTER MODE");
    assertShows(screen, "TORRENT > SS4030", "TORRENT > SS1012", "TORRENT > SS0001",
        "cellImage3 @checkbox | frontText3: MANUAL BLASTER MODE");
    assertEquals(30, (int) d3.settings.get("SS4"));
    screen = run("back", "tap SWITCH SETTINGS", "wait 1000", "tap switchList 5");
    assertShows(screen, "TORRENT < 4B,30", "frontText3: BUTTON 2 HOLD TIME | sldrCell = 30/100 | backText1: 1.5s");
    assertShows(run("tap MANUAL BLASTER MODE"), "TORRENT > SS0000");
  }
}
