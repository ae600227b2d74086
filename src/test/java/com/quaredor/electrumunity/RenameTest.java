package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A good name is sent, the screen closes and the saber shows under its new name. */
public class RenameTest extends PhoneTest {

  @Test
  public void aGoodNameRenamesTheSaberAndTheMainScreenFindsItAgain() {
    connect(d3);
    String screen = run("tap CHANGE NAME", "type editName NEWBLADE", "tap imageSave", "wait 2000");
    assertShows(screen, "TORRENT > XnNEWBLADE", "== MainActivity", "dialog: Saving new name.");
    assertEquals("NEWBLADE", d3.name);
    screen = run("wait 10000");
    assertShows(screen, "[0] imgWhatSaber @torrent_box | txtSaberName: NEWBLADE",
        "[1] imgWhatSaber @d2legacybox | txtSaberName: LEGACY");
  }
}
