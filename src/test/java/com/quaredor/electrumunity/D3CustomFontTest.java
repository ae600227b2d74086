/*
 * Builds a custom font on the D3 saber. Saving an empty font is refused for lack of a hum. A hum
 * and a blaster are then picked from the all-sounds list, and a row is muted and unmuted. The save
 * sends CUSTOM3's lines, leaves no dialog, and adds the font to the SD list and the sounds screen.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** D3 saber: a new font's sounds are picked from all sounds and saved; the saber lists it. */
public class D3CustomFontTest extends PhoneTest {

  @Test
  public void aNewFontIsBuiltSavedAndListed() {
    d3.sounds.get("ZEUS").add("odd");
    connect(d3);
    // The first Save opens D3CreateCustomFont, and the second, on the empty font, gives the hum
    // error.
    String screen = run("tap SOUND PROFILES", "wait 1500", "tap btnSave", "tap btnSave");
    assertShows(screen, "== D3CreateCustomFont", "[3] frontText3: HUM | backIconImage @add_new",
        "dialog: Sound Bank Error! | You need at least a hum");
    screen = run("wait 3500", "tap soundChoiceTable 3 backIconImage", "tap allSoundsTable 14 cellImage3",
        "tap soundChoiceTable 9 backIconImage", "tap allSoundsTable 31 backIconImage", "tap allSoundsTable 27 cellImage3");
    assertShows(screen, "TORRENT > ?ORACLE/flockup");
    assertShows(screen, "== soundAllSounds", "[4] cellImage3 @list_tab | frontIconImage @sound | frontText3: hum | middleText3: RAVEN",
        "frontText3: blaster | middleText3: ORACLE");
    assertShows(run("tap soundChoiceTable 4 frontIconImage"), "[4] cellImage3 @list_tab | frontIconImage @mute | frontText3: hum");
    // The second tap on the mute icon brings the sound icon back before saving.
    assertShows(run("tap soundChoiceTable 4 frontIconImage"), "[4] cellImage3 @list_tab | frontIconImage @sound | frontText3: hum");
    screen = run("tap btnSave", "wait 1500");
    assertShows(screen, "dialog: Saving | Saving your new sound font.", "TORRENT > &CUSTOM3,h,00,0014", "TORRENT > &CUSTOM3,b,00,0027", "TORRENT > END", "TORRENT < ComDone");
    assertEquals("[]", phone.shownDialogs().toString());
    assertEquals(Arrays.asList("hum01.wav;0", "blaster01.wav;0"), d3.banks.get("CUSTOM3"));
    assertTrue(MainActivity.sdDirectories.contains("CUSTOM3,0"));
    assertShows(run("back", "back", "tap SOUND PROFILES", "wait 1500"), "[11] frontText3: CUSTOM3");
  }
}
