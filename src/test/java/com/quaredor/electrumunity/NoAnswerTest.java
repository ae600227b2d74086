/*
 * Taps a D2 saber that is switched off. It checks that more than two connection clients were made
 * and each except the last was closed, and that the communication error dialog appears over the
 * main screen.
 */
package com.quaredor.electrumunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import java.util.List;
import org.junit.Test;

/** Connecting to a saber that takes no connection: retries close their clients, then the error is offered. */
public class NoAnswerTest extends PhoneTest {

  @Test
  public void retriesCloseTheirClientsAndTheErrorDialogShows() {
    d2.on = false;
    run("tap LEGACY", "wait 12000");
    List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(d2.address)).getBluetoothGatts();
    // More than two clients show the connection was retried.
    assertTrue(gatts.size() > 2);
    for (int i = 0; i < gatts.size() - 1; i++) assertTrue("client " + i + " left open", shadowOf(gatts.get(i)).isClosed());
    assertShows(run("wait 9000"), "dialog: Communication ERROR!");
    assertEquals(MainActivity.class, phone.top().getClass());
  }
}
