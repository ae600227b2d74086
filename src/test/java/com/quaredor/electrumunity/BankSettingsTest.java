/*
 * Drives the D2 saber LEGACY through the ZEUS bank screen. After a reload it previews a file,
 * mutes and unmutes rows, then saves. It checks the commands sent, the saber's bank and the sound
 * list stored in preferences.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** D2 saber: preview, mute and unmute a file, and Save an SD bank. */
public class BankSettingsTest extends PhoneTest {

  @Test
  public void aBankIsPreviewedMutedAndSaved() {
    // Adds a swing-a entry to the ZEUS bank, so the check below can confirm the screen never shows
    // it as "wing-a".
    d2.banks.get("ZEUS").set(4, "swing-a;s;0005");
    connect(d2);
    String screen = run("tap SOUND PROFILES", "tap btnReloadAll", "wait 8000", "tap SOUND PROFILES", "tap ZEUS");
    assertFalse(screen, screen.contains("frontText3: wing-a"));
    // Row 7 is tapped twice, so it ends on the sound icon while row 1 stays muted.
    screen = run("tap soundProfilesSettingsTable 1 cellImage3", "tap soundProfilesSettingsTable 1 frontIconImage",
        "tap soundProfilesSettingsTable 7 frontIconImage", "tap soundProfilesSettingsTable 7 frontIconImage");
    assertShows(screen, "LEGACY > ?ZEUS/font", "[1] cellImage3 @list_tab | frontIconImage @mute | frontText3: font",
        "[7] cellImage3 @list_tab | frontIconImage @sound | frontText3: hum");
    // Saving sends one & line per bank row and then END; the saber's reply brings the Saved!
    // dialog.
    screen = run("tap btnSave", "wait 1500", "wait 300", "wait 300");
    assertShows(screen, "LEGACY > &ZEUS,q,00,1001", "LEGACY > &ZEUS,h,00,0004", "LEGACY > &ZEUS,s,00,0005",
        "LEGACY > &ZEUS,x,00,0000", "LEGACY > END", "LEGACY < saved", "dialog: Saved!");
    assertTrue(d2.banks.get("ZEUS").contains("font;q;1001"));
    // The stored list keeps the banks in order, each opened by a +name or -name entry, and it
    // includes the added swing-a entry.
    String stored = RuntimeEnvironment.getApplication().getSharedPreferences("MyAllSounds", 0).getString("LEGACY_allSounds", "");
    assertTrue(stored, stored.contains("\"+ZEUS\",\"ZEUS;font;q;1001\",\"ZEUS;poweron;n;0002\""));
    assertTrue(stored, stored.contains("\"ZEUS;lockup;l;0008\",\"+RAVEN\",\"RAVEN;font;q;0011\""));
    assertTrue(stored, stored.contains("\"ZEUS;hum;h;0004\",\"ZEUS;swing-a;s;0005\",\"ZEUS;clash;c;0006\""));
    assertTrue(stored, stored.contains("\"-MYMIX\",\"MYMIX;hum;h;0004\",\"MYMIX;clash;c;0016\",\"MYMIX;font;q;0021\"]"));
  }
}
