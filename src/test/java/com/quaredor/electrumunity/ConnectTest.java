/*
 * Connects to the D3 saber and checks the name, revisions, battery, signal and volume on the saber
 * screen, then that a changed signal value appears after the next wait.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Connecting opens the saber screen, which follows the saber's status. */
public class ConnectTest extends PhoneTest {

  @Test
  public void connectingOpensTheSaberScreenWithItsStatus() {
    run("type editCharWait ");
    String screen = connect(d3);
    assertShows(screen, "TORRENT > XS,1234", "== saberView", "txtsaberName: TORRENT", "SRev: 4.2", "HRev: 3.0",
        "txtBattery: 71%", "txtRssi: -60", "sldrVolume = 25/100");
    assertFalse(MainActivity.isD2);
    d3.rssi = -70;
    assertShows(run("wait 3100"), "txtRssi: -70");
  }
}
