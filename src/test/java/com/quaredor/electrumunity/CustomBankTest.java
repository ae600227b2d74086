/*
 * Edits the D2 saber's custom banks. MYMIX gets a muted row, loses its clash and is saved. NEWMIX
 * is built from other banks' sounds, first failing the hum check and then saving. Finally NEWMIX
 * is saved again and RAVEN still lists its own hum.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.Test;

/** D2 saber: a custom bank's sounds are muted, previewed, removed and added, then saved. */
public class CustomBankTest extends PhoneTest {

  @Test
  public void aCustomBankIsEditedAndSaved() {
    connect(d2);
    run("tap SOUND PROFILES", "tap btnReloadAll", "wait 8000", "tap SOUND PROFILES", "tap MYMIX");
    // The long press on row 10 removes its clash, so the screen must no longer end with it and the
    // saber's MYMIX keeps only font and hum.
    String screen = run("tap soundChoiceTable 1 frontIconImage", "tap soundChoiceTable 5 backText",
        "long soundChoiceTable 10 cellImage3");
    assertShows(screen, "[1] cellImage3 @list_tab | frontIconImage @mute | frontText3: font | middleText3: ORACLE",
        "LEGACY > ?ZEUS/hum");
    assertFalse(screen.endsWith("frontText3: clash"));
    screen = run("tap btnSave", "wait 1500");
    assertShows(screen, "LEGACY > &MYMIX,q,00,1021", "LEGACY > &MYMIX,h,00,0004", "LEGACY > &MYMIX,c,00,0000", "LEGACY > END");
    assertEquals(Arrays.asList("font;q;1021", "hum;h;0004"), d2.banks.get("MYMIX"));

    run("wait 4000", "back", "tap btnCreateSoundBank", "type fontNameEdit NEWMIX", "done fontNameEdit");
    screen = run("tap soundChoiceTable 7 backIconImage", "tap allSoundsTable 23 cellImage3", "tap btnSave");
    // A bank that has a clash but no hum is refused with the Sound Bank Error dialog.
    assertShows(screen, "frontText3: clash | middleText3: ORACLE", "dialog: Sound Bank Error! | You need at least a hum");
    screen = run("wait 3500", "tap soundChoiceTable 3 backIconImage", "tap allSoundsTable 14 backIconImage",
        "tap allSoundsTable 14 cellImage3", "tap btnSave", "wait 1500");
    assertShows(screen, "LEGACY > ?RAVEN/hum", "[4] cellImage3 @list_tab | frontIconImage @sound | frontText3: hum | middleText3: RAVEN",
        "LEGACY > &NEWMIX,h,00,0014", "LEGACY > &NEWMIX,c,00,0026", "LEGACY < saved");
    assertEquals(Arrays.asList("hum;h;0014", "clash;c;0026"), d2.banks.get("NEWMIX"));
    // Reopening and saving NEWMIX must leave RAVEN's own hum row in place.
    run("wait 4000", "back", "back", "tap SOUND PROFILES", "tap NEWMIX", "tap btnSave", "wait 1500", "wait 4000", "back");
    assertShows(run("tap RAVEN"), "txtTitle: RAVEN", "frontText3: hum | middleText3: RAVEN");
  }
}
