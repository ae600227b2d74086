/*
 * Taps the debug button and checks that two messages were received from one sender, addressed to
 * both recipients, with the connection log in the body. With the mail server stopped, the success
 * toast must not show.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The debug button mails the debug log to both recipients through SMTP. */
public class DebugReportTest extends PhoneTest {

  @Test
  public void theDebugButtonMailsTheDebugLog() throws Exception {
    connect(d3);
    assertShows(run("tap btnDebug"), "toast: Email was sent successfully.");
    MimeMessage[] got = phone.mail.getReceivedMessages();
    assertEquals(2, got.length);
    assertEquals("alerts@mail.example", got[0].getHeader("From")[0]);
    assertEquals("first@mail.example, second@mail.example", got[0].getHeader("To")[0]);
    String body = (String) got[0].getContent();
    assertTrue(body.contains("Sending Connection") && body.contains("EachIncomming: HRev:3.0"));

    phone.mail.stop();
    // Resets the toasts so the earlier success toast can't satisfy the final check.
    ShadowToast.reset();
    String screen = run("tap btnDebug");
    assertFalse(screen, screen.contains("Email was sent successfully."));
  }
}
