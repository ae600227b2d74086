/*
 * Sliding the volume to 70 and letting go sends SL070 to either saber type, and the D3 saber keeps
 * that value. On the D2, the slider still reads 70 after a trip to motion settings and back.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Releasing the volume slider sends SL and the saber keeps it. */
public class VolumeTest extends PhoneTest {

  @Test
  public void releasingTheSliderSetsTheSabersVolume() {
    connect(d3);
    assertShows(run("slide sldrVolume 70"), "TORRENT > SL070", "sldrVolume = 70/100");
    assertEquals(70, d3.volume);
    run("tap btnSabers", "wait 2000");
    connect(d2);
    assertShows(run("slide sldrVolume 70"), "LEGACY > SL070");
    run("tap MOTION SETTINGS", "wait 1500");
    assertShows(run("back"), "sldrVolume = 70/100");
  }
}
