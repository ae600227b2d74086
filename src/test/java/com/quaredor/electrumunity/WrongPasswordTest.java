/*
 * Tapping LEGACY first sends the password 1234; Saber holds a different one, so it answers
 * BADPASS. The app then shows Password Incorrect!, later an empty editName field, and no
 * Connecting dialog. A typed password containing a letter, or only three digits, raises a dialog
 * each time. 4321 logs in and opens the D2 saber view with HRev 1.0.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Connecting refused: a wrong password, then a typed one checked before it is sent. */
public class WrongPasswordTest extends PhoneTest {

  @Test
  public void aWrongPasswordAsksForOneAndChecksWhatIsTyped() {
    String screen = run("tap LEGACY", "wait 9000");
    assertShows(screen, "LEGACY > XS,1234", "LEGACY < BADPASS", "dialog: Password Incorrect!");
    screen = run("wait 6000");
    assertShows(screen, "editName: {}");
    assertFalse(screen.contains("dialog: Connecting to"));
    run("wait 10000");
    assertShows(run("type editName 12a4", "tap LEGACY", "wait 7000"), "dialog: Password can only be numbers.");
    assertShows(run("wait 20000", "type editName 432", "tap LEGACY", "wait 7000"), "Password is 4 number long only.");
    screen = run("wait 20000", "type editName 4321", "tap LEGACY", "wait 9000", "wait 3100");
    assertShows(screen, "LEGACY > XS,4321", "== saberView", "txtsaberName: LEGACY", "HRev: 1.0", "sldrVolume = 50/100");
    assertTrue(MainActivity.isD2);
    assertFalse(phone.screen().contains("dialog: Connecting to"));
  }
}
