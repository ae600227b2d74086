package com.quaredor.electrumunity;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Phone;
import standin.Saber;

/** Starts the app as the start command does, with a D3 and a D2 stand-in saber advertising. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w400dp-h1600dp")
public abstract class PhoneTest {
  protected Phone phone;
  protected Saber d3 = new Saber("TORRENT", "2", "00:11:22:33:44:01", "1234", 3.0f, 4.2f);
  protected Saber d2 = new Saber("LEGACY", "", "00:11:22:33:44:02", "4321", 1.0f, 2.1f);

  @Before
  public void startPhone() {
    phone = new Phone().start(Arrays.asList(d3, d2));
    phone.settle(1000);
    phone.screen();
  }

  @After
  public void stopMail() {
    phone.mail.stop();
  }

  /** Runs the actions and returns the screen after the last one, with all that passed on the way. */
  protected String run(String... actions) {
    StringBuilder seen = new StringBuilder();
    for (String action : actions) seen.append(phone.act(action).screen());
    return seen.toString();
  }

  /** Connects to a saber from the main screen, typing its password first if it isn't the default. */
  protected String connect(Saber saber) {
    if (!saber.password.equals("1234")) {
      run("tap " + saber.name, "wait 7000", "wait 6000", "type editName " + saber.password);
    }
    return run("tap " + saber.name, "wait 9000", "wait 3100");
  }

  protected static void assertShows(String screen, String... parts) {
    for (String part : parts) assertTrue("expected \"" + part + "\" in:\n" + screen, screen.contains(part));
  }
}
