package com.quaredor.electrumunity;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Power down sends XZ and the saber screen closes a second later. */
public class PowerDownTest extends PhoneTest {

  @Test
  public void powerDownSendsXzAndClosesTheScreen() {
    connect(d3);
    assertShows(run("tap button7"), "TORRENT > XZ", "== saberView");
    assertShows(run("wait 1100"), "== MainActivity");
    assertFalse(d3.on);
    assertFalse(MainActivity.btStateConnected);
  }
}
