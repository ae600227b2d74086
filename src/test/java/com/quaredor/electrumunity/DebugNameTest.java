package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The reserved name DEBUG mails the debug log like the debug button. */
public class DebugNameTest extends PhoneTest {

  @Test
  public void theNameDebugMailsTheDebugLog() throws Exception {
    connect(d3);
    assertShows(run("tap CHANGE NAME", "type editName DEBUG", "tap imageSave"), "toast: Email was sent successfully.");
    assertEquals(2, phone.mail.getReceivedMessages().length);
    assertEquals("alerts@mail.example", phone.mail.getReceivedMessages()[1].getHeader("From")[0]);
  }
}
