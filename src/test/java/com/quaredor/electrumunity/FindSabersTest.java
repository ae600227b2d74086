package com.quaredor.electrumunity;

import org.junit.Test;

/** Job 1. Each test class runs in a JVM of its own: the app keeps its state in statics. */
public class FindSabersTest extends PhoneTest {

  @Test
  public void listsEverySaberWithItsNameAndTypeIconAndSearchesAgain() {
    String screen = run("wait 1000");
    assertShows(screen, "[0] imgWhatSaber @torrent_box | txtSaberName: TORRENT",
        "[1] imgWhatSaber @d2legacybox | txtSaberName: LEGACY");
    d3.name = "TORRENT2";
    d3.advertise();
    assertShows(run("tap btnSearchAgain", "wait 1500"), "txtSaberName: TORRENT2", "txtSaberName: LEGACY");
  }
}
