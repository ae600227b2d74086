/*
 * Walks the D2 sound-bank screens. After a reload the list shows Saber's banks, ZEUS first and the
 * custom MYMIX at row 3. Tapping a bank sends XF with its index and opens soundProfilesSettings
 * for RAVEN but soundChoice for MYMIX. A new bank name is checked when the IME done key is
 * pressed: nine characters or a '-' each give a dialog. A good name opens the editor with
 * makeNewFont holding "-MIX".
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** D2 saber: the banks are listed; a tap selects and opens one; Create Sound Bank checks the name. */
public class SoundBanksTest extends PhoneTest {

  @Test
  public void banksAreListedOpenedAndCreated() {
    connect(d2);
    String screen = run("tap SOUND PROFILES", "tap btnReloadAll", "wait 8000", "tap SOUND PROFILES");
    assertShows(screen, "[0] cellImage3 @configure_tab | frontIconImage @sd_card | frontText3: ZEUS",
        "[3] cellImage3 @configure_tab | frontText3: MYMIX");
    screen = run("tap RAVEN");
    assertShows(screen, "LEGACY > XF001", "== soundProfilesSettings", "txtTitle: RAVEN", "frontText3: hum | middleText3: RAVEN");
    assertEquals(1, d2.currentFont);
    screen = run("back", "tap MYMIX");
    assertShows(screen, "LEGACY > XF003", "== soundChoice", "txtTitle: MYMIX", "frontText3: hum | middleText3: ZEUS");

    run("back", "tap btnCreateSoundBank", "type fontNameEdit NINECHARS");
    assertShows(run("done fontNameEdit"), "dialog: Limit of 8 Characters in Bank name!");
    run("tap OK", "tap btnCreateSoundBank", "type fontNameEdit MY-MIX");
    assertShows(run("done fontNameEdit"), "dialog: No special characters in Bank Name!");
    run("tap OK", "tap btnCreateSoundBank", "type fontNameEdit MIX");
    screen = run("done fontNameEdit");
    assertShows(screen, "== soundChoice", "txtTitle: MIX", "[3] frontText3: HUM | backIconImage @add_new");
    assertEquals("[-MIX]", MainActivity.makeNewFont.toString());
    run("tap soundChoiceTable 3 backIconImage", "tap allSoundsTable 14 cellImage3", "tap btnSave", "wait 1500", "wait 4000", "back", "back",
        "tap SOUND PROFILES");
    // XF004 is expected because banks keep insertion order ZEUS, RAVEN, ORACLE, MYMIX, so MIX,
    // added when its & lines are saved, sits at index 4.
    assertShows(run("tap MIX"), "LEGACY > XF004", "txtTitle: MIX", "frontText3: hum | middleText3: RAVEN");
  }
}
