package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A new name's checks: too long or not letters and digits gets a dialog; empty only closes the field. */
public class RefusedNameTest extends PhoneTest {

  @Test
  public void badNamesAreRefusedAndNothingIsSent() {
    connect(d3);
    String screen = run("tap CHANGE NAME", "type editName ABCDEFGHIJKLMNO", "tap imageSave");
    assertShows(screen, "dialog: Name Error! | Saber name can only be 14 characters");
    screen = run("wait 3500", "type editName BAD-NAME", "tap imageSave");
    assertShows(screen, "dialog: Name Error! | Letters and numbers only!");
    run("wait 3500", "type editName");
    screen = run("tap imageSave");
    assertFalse(screen, screen.contains("editName"));
    assertFalse(screen, screen.contains("> Xn"));
    assertEquals("TORRENT", d3.name);
  }
}
