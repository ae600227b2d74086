/*
 * Checks that two reserved names typed in the rename field act on stored data rather than renaming
 * the saber. WIPE empties the MyAllSounds preferences, which held TORRENTpassword after
 * connecting, but keeps the CREDENTIALS entry set here. DELETE, typed again without reopening the
 * field, empties both files, returns to MainActivity, sends no XnDELETE line and leaves
 * MainActivity.allSounds empty.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** WIPE clears the stored lists; DELETE clears them and the credentials, and closes the screen. */
public class ReservedNamesTest extends PhoneTest {

  @Test
  public void wipeAndDeleteClearWhatIsStored() {
    connect(d3);
    SharedPreferences sounds = RuntimeEnvironment.getApplication().getSharedPreferences("MyAllSounds", 0);
    SharedPreferences credentials = RuntimeEnvironment.getApplication().getSharedPreferences("CREDENTIALS", 0);
    assertTrue(sounds.contains("TORRENTpassword"));
    credentials.edit().putString("user", "x").commit();
    run("tap CHANGE NAME", "type editName WIPE", "tap imageSave");
    assertTrue(sounds.getAll().isEmpty());
    assertTrue(credentials.contains("user"));

    // Stored after WIPE, so the empty file checked below can only come from DELETE.
    sounds.edit().putString("TORRENT_allSounds", "[]").commit();
    String screen = run("type editName DELETE", "tap imageSave");
    assertShows(screen, "== MainActivity");
    assertFalse(screen.contains("XnDELETE"));
    assertTrue(sounds.getAll().isEmpty());
    assertTrue(credentials.getAll().isEmpty());
    assertEquals(0, MainActivity.allSounds.size());
  }
}
