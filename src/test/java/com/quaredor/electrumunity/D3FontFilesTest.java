/*
 * Opens a D3 font's file list with XC, mutes and unmutes hum01 with XY1 and XY0 while checking the
 * saber's bank entry, and previews a file. It then checks that an unanswered XY1 is sent twice.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** D3 saber: XC lists a font's files; mute toggles send XY1/XY0; the play icon previews. */
public class D3FontFilesTest extends PhoneTest {

  @Test
  public void filesAreListedMutedAndPreviewed() {
    connect(d3);
    // The first RAVEN tap selects the font, and the second opens its files.
    String screen = run("tap SOUND PROFILES", "wait 1500", "tap RAVEN", "tap RAVEN", "wait 1500");
    assertShows(screen, "TORRENT > XCRAVEN", "TORRENT < FilesSENT", "[2] frontText3: HUM",
        "[3] cellImage3 @option_outline | frontText3: hum01 | plusIconImage3 @play | backIconImage3 @sound",
        "frontText3: flockup01 | plusIconImage3 @play");
    assertEquals("[]", phone.shownDialogs().toString());
    screen = run("tap soundList 3 backIconImage3");
    assertShows(screen, "TORRENT > XY1,RAVEN/hum01", "frontText3: hum01 | plusIconImage3 @play | backIconImage3 @mute");
    assertEquals("hum01.wav;2", d3.banks.get("RAVEN").get(3));
    screen = run("tap soundList 3 backIconImage3", "tap soundList 5 plusIconImage3");
    assertShows(screen, "TORRENT > XY0,RAVEN/hum01", "TORRENT > ?RAVEN/swing01");
    assertEquals("hum01.wav;0", d3.banks.get("RAVEN").get(3));

    run("back", "tap ORACLE", "tap ORACLE", "wait 1500");
    d3.quiet = true;
    screen = run("tap soundList 14 backIconImage3", "wait 2600");
    d3.quiet = false;
    // Counts the XY1 lines by splitting with limit -1, which keeps the trailing empty piece.
    // "a\nX\nX\n" split on "X\n" gives 3 pieces, so the count is 2.
    assertEquals(screen, 2, screen.split("TORRENT > XY1,ORACLE/flockup01\n", -1).length - 1);
  }
}
