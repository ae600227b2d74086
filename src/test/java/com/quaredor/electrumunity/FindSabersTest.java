package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Finding sabers. Each test class runs in a JVM of its own: the app keeps its state in statics. */
public class FindSabersTest extends PhoneTest {

  @Test
  public void listsEverySaberWithItsNameAndTypeIconAndSearchesAgain() {
    String screen = run("wait 1000");
    assertShows(screen, "[0] imgWhatSaber @torrent_box | txtSaberName: TORRENT",
        "[1] imgWhatSaber @d2legacybox | txtSaberName: LEGACY");
    MainActivity.bleService.scanStart();
    assertFalse(run("wait 1000").contains("[2] "));
    d3.name = "TORRENT2";
    d3.advertise();
    assertShows(run("tap btnSearchAgain", "wait 1500"), "txtSaberName: TORRENT2", "txtSaberName: LEGACY");
    run("tap settingsButton");
    assertEquals(2, phone.stack.size());
  }
}
