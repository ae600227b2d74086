/*
 * Reloads the D2 saber's SD list and checks that the stored sounds hold only SD banks, listed with
 * the SD icon. Reload All then sends XW with the saber's password and lists the custom bank MYMIX
 * too.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Reload SD and Reload All download the sound lists, which are stored and listed. */
public class DownloadTest extends PhoneTest {

  @Test
  public void reloadsDownloadAndStoreTheBanks() {
    connect(d2);
    String screen = run("tap SOUND PROFILES", "tap btnReloadSD", "tap Yes", "wait 3000");
    assertShows(screen, "LEGACY > !!!", "LEGACY < WAVEFILES>28", "dialog: Downloading Soundbanks", "LEGACY < DONE");
    String stored = RuntimeEnvironment.getApplication().getSharedPreferences("MyAllSounds", 0)
        .getString("LEGACY_allSounds", "");
    // MYMIX must be absent after the SD-only reload.
    assertTrue(stored, stored.startsWith("[\"+ZEUS\",\"ZEUS;font;q;0001\"") && !stored.contains("MYMIX"));
    assertShows(run("wait 2000", "tap SOUND PROFILES"), "frontIconImage @sd_card | frontText3: ORACLE");
    screen = run("tap btnReloadAll", "wait 4000", "tap SOUND PROFILES");
    assertShows(screen, "LEGACY > XW,4321", "[3] cellImage3 @configure_tab | frontText3: MYMIX");
  }
}
