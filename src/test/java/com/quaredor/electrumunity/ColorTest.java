/*
 * Opens the colour editors for blade profile 2 on the D3 saber. The sliders and the wheel must
 * send per-channel commands and update the sample, and the test button must send the CT series.
 * The flicker colour is then edited, and both colours appear on the list.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Sliders and the wheel send the profile's channels; the test button lights the colour. */
public class ColorTest extends PhoneTest {

  @Test
  public void slidersWheelAndTestButtonSendTheColour() {
    connect(d3);
    run("tap BLADE SETTINGS", "wait 1000", "tap imgBlade2", "wait 500");
    String screen = run("tap BLADE COLOR", "slide sldrGreenColor 100");
    assertShows(screen, "txtTitle: BLADE COLOR", "TORRENT > BCR030", "TORRENT > BCG100", "imgColorSample #1E6428");
    screen = run("tap imgColorWheel", "tap btnTest");
    assertShows(screen, "TORRENT > BCR250", "TORRENT > BCG000", "imgColorSample #FA0000", "TORRENT > CTR250",
        "TORRENT > CTW000", "TORRENT > CTS", "TORRENT > CTP");
    // Compares only the first four values of the second profile: the wheel's red and three zeros.
    assertArrayEquals(new int[] {250, 0, 0, 0}, java.util.Arrays.copyOf(d3.blades[1], 4));
    screen = run("back", "wait 500", "tap COLOR", "slide sldrBlueColor 77", "back", "wait 500");
    assertShows(screen, "txtTitle: FLICKER COLOR", "TORRENT > FCB077", "frontText3: BLADE COLOR | plusIconImage3 #FA0000",
        "frontText3: COLOR | plusIconImage3 #FFFF4D");
  }
}
