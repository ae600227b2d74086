/*
 * Puts the D3 saber on font 1 and opens its sound settings. EQR fills the three gain sliders, and
 * moving them sends EQB, EQM and EQT. The hi and lo frequency setups open as slider rows.
 * Confirming new smooth files sends an XH or XL line per slot and marks RAVEN smooth in the SD
 * list.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** D3 saber: EQR fills the gains; sliders send EQB/EQM/EQT; smooth-file creation sends XH/XL. */
public class D3SoundSettingsTest extends PhoneTest {

  @Test
  public void gainsAndSmoothFilesFollowAndChangeTheSaber() {
    // Selects font 1 before connecting; the smooth files made below are checked against RAVEN.
    d3.currentFont = 1;
    connect(d3);
    String screen = run("tap SOUND PROFILES", "wait 1500");
    assertShows(screen, "TORRENT > EQR", "TORRENT < AE,4", "frontText3: BASS GAIN | imgEq @eq | sldrCell = 108/217 | backText1: 1.0 dB",
        "frontText3: MID GAIN | imgEq @eq | sldrCell = 119/238");
    assertEquals("[]", phone.shownDialogs().toString());
    screen = run("slide soundSettingsList 1 sldrCell 150", "slide soundSettingsList 2 sldrCell 60", "slide soundSettingsList 3 sldrCell 200");
    assertShows(screen, "TORRENT > EQB150", "TORRENT > EQM060", "TORRENT > EQT200", "backText1: 1.8 dB");
    assertEquals(200, (int) d3.settings.get("EQT"));
    screen = run("tap HI FREQUENCY SETUP", "slide soundSettingsList 5 sldrCell2 9");
    assertShows(screen, "frontText3: HI FREQUENCY 1 | sldrCell = 5/20 | backText1: 5 | freq2Text: HI FREQUENCY 2 | sldrCell2 = 9/20",
        "freq4Text: HI FREQUENCY 4 | sldrCell4 = 8/20 | backText4: 8");
    screen = run("tap LO FREQUENCY SETUP", "slide soundSettingsList 6 sldrCell4 10");
    assertShows(screen, "frontText3: LO FREQUENCY 1 | sldrCell = 1/10", "sldrCell4 = 10/10 | backText4: 10");
    // Tapping the inner entry collapses the setup, leaving LO FREQUENCY SETUP back on row 6.
    assertShows(run("tap LO FREQUENCY 1"), "[6] frontText3: LO FREQUENCY SETUP\n");
    screen = run("tap soundSettingsList 4 colorImage3", "tap Yes", "wait 1000");
    // The Yes answer sends the slots, including XH2009 for the 9 set above and XL4010 for the 10.
    assertShows(screen, "dialog: New Smooth Files?", "TORRENT > XH1005", "TORRENT > XH2009", "TORRENT > XH4008",
        "TORRENT > XL1001", "TORRENT > XL4010", "TORRENT < NewSMOOTH");
    assertEquals(9, (int) d3.settings.get("XH2"));
    assertTrue(MainActivity.sdDirectories.contains("RAVEN,1"));
    assertShows(run("back", "tap SOUND PROFILES", "wait 1500"), "frontText3: RAVEN | textSoundType: SMOOTH");
  }
}
