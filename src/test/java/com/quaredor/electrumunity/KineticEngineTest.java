/*
 * Opens the D3 saber's kinetic engine list filled from XM, flips the motion profile and three
 * switches, and moves three row sliders. It then sets ZEUS non-smooth, reconnects, and checks that
 * the motion profile stays 0 and sends no MST.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** D3 saber: XM fills the list; toggles, the motion profile and the row sliders change the saber. */
public class KineticEngineTest extends PhoneTest {

  @Test
  public void theListFollowsTheSaberAndChangesIt() {
    connect(d3);
    String screen = run("tap KINETIC ENGINE", "wait 1500");
    assertShows(screen, "TORRENT > XM", "TORRENT < HC,50", "frontText3: SWING MAX BASS BOOST | imgEq @eq | sldrCell = 3/10",
        "cellImage3 @checkbox | frontText3: AUTO LOCKUP");
    assertEquals("[]", phone.shownDialogs().toString());
    screen = run("tap MOTION PROFILE", "tap AUTO LOCKUP", "tap CLASH ON SPIN", "tap LOCALIZED LOCKUP");
    assertShows(screen, "TORRENT > MST002", "TORRENT > MSA000", "TORRENT > MSO000", "TORRENT > MSL000",
        "cellImage3 @option_outline | frontText3: LOCALIZED LOCKUP");
    assertEquals(0, (int) d3.settings.get("MSL"));
    // These slider positions are sent unchanged; 61 goes out as MSS061.
    screen = run("slide kineticList 2 sldrCell 7", "tap kineticList 18", "slide kineticList 18 sldrCell 6",
        "tap kineticList 13", "slide kineticList 13 sldrCell 61");
    assertShows(screen, "TORRENT > MCA007", "TORRENT > MSF006", "TORRENT > MSS061");
    assertEquals(61, (int) d3.settings.get("MSS"));

    // With ZEUS non-smooth after reconnecting, the MOTION PROFILE tap is expected to send no MST.
    d3.smooth.put("ZEUS", false);
    run("back", "tap btnSabers", "wait 2000");
    connect(d3);
    screen = run("tap KINETIC ENGINE", "wait 1500", "tap MOTION PROFILE");
    assertEquals(0, MainActivity.whatProfile);
    assertEquals(false, screen.contains("> MST"));
  }
}
