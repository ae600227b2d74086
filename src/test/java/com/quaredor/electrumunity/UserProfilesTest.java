/*
 * Runs the D2 user-profile screen. A profile can be saved only after motion settings have been
 * read, and each saved profile is kept in MyAllSounds as a JSON array under
 * LEGACY_<name>_userProfile. Tapping a row's image selects that slot with NUP. Tapping its colour
 * image sends the stored values back, so the saber's changed state is restored. A long press
 * followed by Yes deletes one profile and leaves the other.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** D2 saber: save, select a slot, load a profile to the saber, delete one. */
public class UserProfilesTest extends PhoneTest {

  @Test
  public void profilesAreSavedSelectedLoadedAndDeleted() {
    // MSO is 0 when motion settings are read below, so the profile stores 0, and loading it must
    // send MSO000 over the 1 set later.
    d2.settings.put("MSO", 0);
    connect(d2);
    assertShows(run("tap USER PROFILES", "type etxtTouchToAdd DUEL", "tap btnSave"), "toast: Can't save. No motions are set yet!");
    run("back", "tap MOTION SETTINGS", "wait 1500", "back", "tap SOUND PROFILES", "tap btnReloadAll", "wait 5000",
        "tap SOUND PROFILES", "tap RAVEN", "wait 500", "back", "back");
    String screen = run("tap USER PROFILES", "type etxtTouchToAdd DUEL", "tap btnSave", "type etxtTouchToAdd SHOW", "tap btnSave");
    assertShows(screen, "toast: Saving SHOW User Profile.", "frontLabel: {DUEL} | middleLabel: RAVEN | backLabel: Vol 50%",
        "[1] cellImage3 @option_outline | frontLabel: {SHOW}");
    SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("MyAllSounds", 0);
    assertTrue(stored.getString("LEGACY_SHOW_userProfile", "").startsWith("[\"SHOW\",\"50\",\"RAVEN\",\"1\""));

    assertShows(run("tap userProfileTable 1 cellImage3"), "LEGACY > NUP001", "[0] cellImage3 @option_outline |",
        "[1] cellImage3 @option_outline_yellow | frontLabel: {SHOW}");
    assertEquals(1, d2.userProfile);

    // Changes the saber after saving so that each value sent can be seen to restore it: MSS back
    // to 20 (its start, 20 + 0 × 5), MSA to 1, MSO to 0 and volume to 50.
    d2.settings.put("MSS", 99);
    d2.settings.put("MSA", 0);
    d2.settings.put("MSO", 1);
    d2.volume = 20;
    screen = run("tap userProfileTable 0 colorImage3");
    assertShows(screen, "LEGACY > SL050", "LEGACY > XF001", "LEGACY > MSS020", "LEGACY > MSH050", "LEGACY > MSA001",
        "LEGACY > MSO000", "LEGACY > NCP099");
    assertEquals(20, (int) d2.settings.get("MSS"));
    assertEquals(1, (int) d2.settings.get("MSA"));
    assertEquals(0, (int) d2.settings.get("MSO"));
    assertEquals(1, d2.currentFont);
    assertEquals(50, d2.volume);

    assertShows(run("long userProfileTable 1 cellImage3"), "dialog: Delete? | This will delete this user profile.");
    screen = run("tap Yes");
    assertFalse(screen, screen.contains("{SHOW}"));
    assertFalse(stored.contains("LEGACY_SHOW_userProfile"));
    assertTrue(stored.contains("LEGACY_DUEL_userProfile"));
    assertShows(run("back", "tap MOTION SETTINGS", "wait 1500"), "LEGACY > XM", "LEGACY < c2,50");

    run("back", "slide sldrVolume 30", "tap USER PROFILES", "type etxtTouchToAdd XDUEL", "tap btnSave");
    // Row 0 still sends SL050, DUEL's volume rather than the 30 just set, so XDUEL did not take
    // row 0.
    screen = run("tap userProfileTable 0 colorImage3");
    assertShows(screen, "LEGACY > SL050");
    assertShows(run("type frontLabel DUELS", "done frontLabel"), "toast: Editing", "frontLabel: {DUELS}");
  }
}
