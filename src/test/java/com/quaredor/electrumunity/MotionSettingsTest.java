/*
 * Opens the D2 saber's motion settings filled from XM and checks that blank or lone-dot input in a
 * number box leaves the screen open. It then changes sliders, boxes and a switch, reopens, and
 * finds the same values read back.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** D2 saber: XM fills sliders and switches; sliders, number boxes and switches change the saber. */
public class MotionSettingsTest extends PhoneTest {

  @Test
  public void settingsFollowTheSaberAndComeBackTheSame() {
    connect(d2);
    String screen = run("tap MOTION SETTINGS", "wait 1500");
    assertShows(screen, "LEGACY > XM", "motionStartSlider = 20/100", "hardClashNumber: {50}", "autoLockupSwitch: [Auto lockup (on)]");
    assertShows(run("type stabNumber ", "done stabNumber", "type stabNumber .", "done stabNumber"), "== motionSettings");
    // Number boxes take effect on done: 45 sends MSD045 and also moves the stab slider to 45.
    screen = run("slide motionStartSlider 33", "slide motionStopSlider 44", "type stabNumber 45", "done stabNumber",
        "type hardClashNumber 77", "done hardClashNumber", "tap autoLockupSwitch");
    assertShows(screen, "LEGACY > MSS033", "LEGACY > MSE044", "LEGACY > MSD045", "LEGACY > MSH077", "LEGACY > MSA000",
        "stabSlider = 45/100");
    screen = run("back", "tap MOTION SETTINGS", "wait 1500");
    assertShows(screen, "motionStartSlider = 33/100", "motionStopSlider = 44/100", "stabNumber: {45}",
        "hardClashSlider = 77/100", "autoLockupSwitch: [Auto lockup (off)]");
    assertEquals(77, (int) d2.settings.get("MSH"));
  }
}
