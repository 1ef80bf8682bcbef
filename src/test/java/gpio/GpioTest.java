/*
 * Checks android.os.Gpio against file-backed sysfs nodes: each test calls Gpio, then reads the
 * node files back through ShadowGpio.node, or seeds them with write to test the getters. Wiegand
 * tests feed uevents through ShadowUEventObserver to the receiver registered in setUp and collect
 * the broadcast cards with cards(), which waits on the main looper for a closing sentinel card.
 */
package gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Gpio;
import android.os.Looper;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import shadows.ShadowGpio;
import shadows.ShadowUEventObserver;

@RunWith(RobolectricTestRunner.class)
public class GpioTest {
  /**
   * The reader's mode node, which WiegandCfg sets to a code: 26 gives 1, 34 gives 2 and anything
   * else 0.
   */
  private static final String WIEGAND = "/sys/class/wiegand/wiegand/wiegand";
  /**
   * Written inverted: RelayOnOff(1) stores 0, and any other argument stores 1.
   */
  private static final String RELAY = "/sys/class/wiegand/wiegand/relay";
  private static final String HM = "/sys/class/param/jld_param/hm";
  private static final String WB = "/sys/class/param/jld_param/wb";
  private static final String PINS = "/sys/class/gpio_sw/";

  @Rule public TemporaryFolder sysfs = new TemporaryFolder();
  private final Context app = RuntimeEnvironment.getApplication();
  private final List<String> received = new ArrayList<>();

  @Before
  public void setUp() {
    // JUnit runs rules around @Before, so the folder already exists here; pointing gpio.sysfs at
    // it gives every test empty nodes.
    System.setProperty("gpio.sysfs", sysfs.getRoot().getPath());
    app.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            received.add(intent.getStringExtra("key"));
          }
        },
        new IntentFilter("com.android.wiegand.data"),
        Context.RECEIVER_EXPORTED);
  }

  private static String read(String node) throws IOException {
    return new String(Files.readAllBytes(ShadowGpio.node(node).toPath()));
  }

  private static void write(String node, int value) throws IOException {
    Files.write(ShadowGpio.node(node).toPath(), Integer.toString(value).getBytes());
  }

  /** Feeds each uevent, then a last card "end"; returns the cards broadcast before it. */
  private List<String> cards(String[]... events) throws InterruptedException {
    for (String[] event : events) {
      ShadowUEventObserver.send(event);
    }
    ShadowUEventObserver.send("Wiegand=end");
    // The uevent queue is FIFO and drained by one observer thread, so once end arrives every
    // earlier event has already become a broadcast or been dropped, which lets a test check that
    // an event sent nothing; the wait gives up after about 5 s.
    for (int i = 0; i < 500 && !received.contains("end"); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("the last card did not arrive", received.contains("end"));
    return received.subList(0, received.indexOf("end"));
  }

  @Test
  public void wiegandReaderForwardsCards() throws Exception {
    assertEquals(0, Gpio.WiegandCfg(26, app));
    assertEquals("1", read(WIEGAND));
    assertEquals(List.of("1234"), cards(new String[] {"ACTION=change", "Wiegand=1234"}));
  }

  @Test
  public void settingTheModeAgainStillSendsOneBroadcastACard() throws Exception {
    Gpio.WiegandCfg(26, app);
    Gpio.WiegandCfg(34, app);
    // Exactly one 5 is expected, so a second WiegandCfg must not add a second listener.
    assertEquals(List.of("5"), cards(new String[] {"Wiegand=5"}));
  }

  @Test
  public void wiegandModeMap() throws Exception {
    // Each pair is a mode and its node code; 34 after 0 shows the node is rewritten on every call,
    // and 99 falls back to 0.
    int[][] modes = {{34, 2}, {0, 0}, {34, 2}, {99, 0}};
    for (int[] mode : modes) {
      Gpio.WiegandCfg(mode[0], app);
      assertEquals(Integer.toString(mode[1]), read(WIEGAND));
    }
  }

  @Test
  public void nullContextKeepsTheStoredOneAndEventsWithoutACardSendNothing() throws Exception {
    Gpio.WiegandCfg(26, app);
    // A null context keeps the app from the first call, so card 9 still arrives; XWiegand=7 has
    // another key and sends no card.
    Gpio.WiegandCfg(34, null);
    assertEquals(
        List.of("9"), cards(new String[] {"XWiegand=7"}, new String[] {"Wiegand=9"}));
  }

  @Test
  public void relayAndBoardSwitches() throws Exception {
    // Runs twice so that both 0 and 5 count as off; SetHm and SetWb store 0 for any value but 1.
    for (int off : new int[] {0, 5}) {
      Gpio.RelayOnOff(1);
      assertEquals("0", read(RELAY));
      assertEquals(0, Gpio.RelayOnOff(off));
      assertEquals("1", read(RELAY));
      assertEquals(0, Gpio.SetHm(1));
      assertEquals("1", read(HM));
      Gpio.SetHm(off);
      assertEquals("0", read(HM));
      assertEquals(0, Gpio.SetWb(1));
      assertEquals("1", read(WB));
      Gpio.SetWb(off);
      assertEquals("0", read(WB));
    }
  }

  @Test
  public void pinMode() throws Exception {
    assertEquals(0, Gpio.SetGpioInput("OUT-1"));
    assertEquals(0, Gpio.GetGpioCfgValue("OUT-1"));
    assertEquals(0, Gpio.SetGpioOutput("OUT-1"));
    assertEquals(1, Gpio.GetGpioCfgValue("OUT-1"));
    // Unaliased pin names pass through unchanged; the cfg codes are 0 for input, 1 for output and
    // 2 for interrupt input, and the second argument lands in pull.
    assertEquals(0, Gpio.SetGpioIrqInput("GPIO1A1", 3));
    assertEquals("3", read(PINS + "GPIO1A1/pull"));
    assertEquals("2", read(PINS + "GPIO1A1/cfg"));
  }

  @Test
  public void pinLevel() throws Exception {
    assertEquals(0, Gpio.SetGpioOutputHigh("OUT-1"));
    assertEquals("1", read(PINS + "GPIO5B4/data"));
    assertEquals(1, Gpio.GetGpioDataValue("OUT-1"));
    assertEquals(0, Gpio.SetGpioOutputLow("OUT-1"));
    assertEquals(0, Gpio.GetGpioDataValue("OUT-1"));
  }

  @Test
  public void rawPinData() throws Exception {
    assertEquals(0, Gpio.writeGpio("GPIO5B4", 1));
    assertEquals(1, Gpio.readGpio("GPIO5B4"));
    // The raw calls map buzzer to GPIO4D5, and its pull node holds the value written.
    assertEquals(0, Gpio.writeGpio("buzzer", 1));
    assertEquals("1", read(PINS + "GPIO4D5/pull"));
    assertEquals(1, Gpio.readGpio("buzzer"));
  }

  @Test
  public void rawCfg() throws Exception {
    assertEquals(0, Gpio.setMulSel("GPIO5B4", 3));
    assertEquals("3", read(PINS + "GPIO5B4/cfg"));
    assertEquals(3, Gpio.getMulSel("GPIO5B4"));
  }

  @Test
  public void pinNamesAreUpperCasedAndRawCallsMapNoAlias() throws Exception {
    // Lower case is upper-cased, but raw calls map no aliases: OUT-1 gets its own folder, and 6 is
    // stored unchanged.
    Gpio.writeGpio("gpio5b4", 1);
    assertEquals("1", read(PINS + "GPIO5B4/data"));
    Gpio.writeGpio("OUT-1", 6);
    assertEquals("6", read(PINS + "OUT-1/data"));
    Gpio.setMulSel("OUT-1", 7);
    assertEquals("7", read(PINS + "OUT-1/cfg"));
  }

  @Test
  public void eachAliasReachesItsOwnPin() throws Exception {
    List<String> aliases = Arrays.asList("IN-1", "IN-2", "IN-3", "OUT-1", "OUT-2");
    List<String> pins = Arrays.asList("GPIO5B3", "GPIO5B2", "GPIO5C3", "GPIO5B4", "GPIO5B5");
    for (int i = 0; i < aliases.size(); i++) {
      String alias = aliases.get(i);
      String pin = PINS + pins.get(i);
      // The values 10+i, 20+i and 30+i differ for each alias, so a swapped pin shows up; for i =
      // 2, IN-3 must give GPIO5C3 pull 12, data 22 and cfg 32.
      Gpio.SetGpioIrqInput(alias, 10 + i);
      assertEquals(Integer.toString(10 + i), read(pin + "/pull"));
      assertEquals("2", read(pin + "/cfg"));
      Gpio.SetGpioInput(alias);
      assertEquals("0", read(pin + "/cfg"));
      Gpio.SetGpioOutput(alias);
      assertEquals("1", read(pin + "/cfg"));
      Gpio.SetGpioOutputHigh(alias);
      assertEquals("1", read(pin + "/data"));
      Gpio.SetGpioOutputLow(alias);
      assertEquals("0", read(pin + "/data"));
      // Written straight to the file, bypassing Gpio, so the getters must return the node's
      // content as it is, not clamped to 0 or 1.
      write(pin + "/data", 20 + i);
      assertEquals(20 + i, Gpio.GetGpioDataValue(alias));
      write(pin + "/cfg", 30 + i);
      assertEquals(30 + i, Gpio.GetGpioCfgValue(alias));
    }
  }
}
