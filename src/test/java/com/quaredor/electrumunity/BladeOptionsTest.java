/*
 * Sets the pixel profile, flicker and duration options on the D3 saber and checks each command and
 * the value the saber stores. It then runs the D2 saber's Save twice, once with replies and once
 * silent, when the failure dialog must appear.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Pixel profile, flicker with audio or pulse, the durations; a D2 saber's Save. */
public class BladeOptionsTest extends PhoneTest {

  @Test
  public void optionsChangeTheSaberAndD2SavesTheSet() {
    connect(d3);
    // PIXEL PROFILE is tapped twice, sending BPP001 and then BPP002, so the saber ends on profile
    // 2.
    String screen = run("tap BLADE SETTINGS", "wait 1000", "tap PIXEL PROFILE", "tap PIXEL PROFILE", "tap WITH PULSE");
    assertShows(screen, "TORRENT > BPP001", "TORRENT > BPP002", "TORRENT > FWA000", "cellImage3 @checkbox | frontText3: WITH PULSE");
    assertEquals(2, d3.pixelProfile);
    assertEquals(0, (int) d3.settings.get("FWA"));
    // Durations are sent one above the slider position: 90 sends FD091, and 200 sends CD201 while
    // the cell shows 200ms.
    screen = run("tap WITH AUDIO", "tap bladeList 5", "slide bladeList 5 sldrCell 90", "tap bladeList 9", "slide bladeList 9 sldrCell 200");
    assertShows(screen, "TORRENT > FWA001", "TORRENT > FD091", "TORRENT > CD201", "backText1: 200ms");
    assertEquals(201, (int) d3.settings.get("CD"));

    run("back", "tap btnSabers", "wait 2000");
    connect(d2);
    screen = run("tap BLADE SETTINGS", "wait 1000", "tap btnSave", "wait 600", "wait 300", "wait 300");
    assertShows(screen, "LEGACY > WCP", "dialog: Saving Now", "LEGACY > BCR", "LEGACY > CCW", "LEGACY > BCO001",
        "LEGACY < saved", "dialog: Saved!");
    // With quiet set, the same Save is expected to reach BCO001 and then end in the failure
    // dialog.
    d2.quiet = true;
    screen = run("wait 8000", "tap btnSave", "wait 4000");
    assertShows(screen, "LEGACY > BCO001", "dialog: Save FAILED | Please Reconnect and try again.");
  }
}
