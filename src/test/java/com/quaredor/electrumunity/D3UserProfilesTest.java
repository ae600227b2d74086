/*
 * Lists the D3 saber's seven user profiles after XU, each with name, font, volume, number and
 * colour. Tapping a row's cell sends NUP with the one-based number and moves the yellow outline.
 * Leaving and reconnecting soon after must not raise the communication error.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** D3 saber: the saber's seven profiles are listed; tapping one selects it; connecting soon after shows no error. */
public class D3UserProfilesTest extends PhoneTest {

  @Test
  public void theSabersProfilesAreListedAndOneIsSelected() {
    connect(d3);
    String screen = run("tap USER PROFILES", "wait 2000");
    assertShows(screen, "TORRENT > XU", "TORRENT < _a1,RAVEN", "TORRENT < _k,7",
        "[0] cellImage3 @option_outline | frontLabel: {PROFILE 1} | middleLabel: RAVEN | backLabel: Vol 50% | txtWhatProfile: 1 | colorImage3 #1EEB28",
        "[6] cellImage3 @option_outline | frontLabel: {PROFILE 7} | middleLabel: RAVEN");
    assertEquals("[]", phone.shownDialogs().toString());
    screen = run("tap userProfileTable 3 cellImage3");
    // Row 3 is the fourth profile, so the tap sends NUP004 and the saber's userProfile becomes 4.
    assertShows(screen, "TORRENT > NUP004", "[3] cellImage3 @option_outline_yellow | frontLabel: {PROFILE 4}");
    assertEquals(4, d3.userProfile);
    screen = run("tap userProfileTable 5 cellImage3");
    // The row picked earlier loses its yellow outline when another is picked.
    assertShows(screen, "TORRENT > NUP006", "[3] cellImage3 @option_outline | frontLabel: {PROFILE 4}",
        "[5] cellImage3 @option_outline_yellow | frontLabel: {PROFILE 6}");
    assertEquals(6, d3.userProfile);
    run("back", "tap btnSabers", "wait 7000", "tap TORRENT");
    screen = run("wait 9000", "wait 3100");
    assertFalse(screen, screen.contains("Communication ERROR!"));
    assertEquals(saberView.class, phone.top().getClass());
  }
}
