package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** D3 saber: the SD fonts are listed; a tap selects one; tapping the current one opens its files. */
public class D3FontsTest extends PhoneTest {

  @Test
  public void fontsAreListedSelectedAndOpened() {
    connect(d3);
    String screen = run("tap SOUND PROFILES", "wait 1500");
    assertShows(screen, "[8] frontText3: ZEUS | textSoundType: SMOOTH | backIconImage3 @folder_open", "[9] frontText3: RAVEN",
        "[10] frontText3: ORACLE");
    screen = run("tap ORACLE");
    assertShows(screen, "TORRENT > XF002", "[8] frontText3: ZEUS | textSoundType: SMOOTH\n",
        "[10] frontText3: ORACLE | backIconImage3 @folder_open");
    assertEquals(2, d3.currentFont);
    screen = run("tap ORACLE", "wait 1500");
    assertShows(screen, "== D3FontCustomizing", "TORRENT > XCORACLE", "frontText3: hum01");
  }
}
