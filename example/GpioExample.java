/*
 * Drives the board's GPIO calls end to end under Robolectric, where ShadowGpio keeps each node as
 * a file below the gpio.sysfs folder, here its default since this class never sets the property.
 * It seeds IN-1's data node, prints OUT-1 set high and both pins read back, then enables the
 * Wiegand reader and queues two card uevents for a receiver that records each card and calls
 * RelayOnOff(1).
 */
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Gpio;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import shadows.ShadowGpio;
import shadows.ShadowUEventObserver;

/**
 * An app's use of Gpio: drive OUT-1, read IN-1, and switch the relay on for each Wiegand card.
 * Robolectric's runner stands in for the device; the two cards come through the uevent stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GpioExample {
  @Test
  public void run() throws IOException, InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    // The board's side: IN-1 (GPIO5B3) is held high.
    File in1 = ShadowGpio.node("/sys/class/gpio_sw/GPIO5B3/data");
    // Files.write creates no folders, so the pin's folder is made first; GetGpioDataValue("IN-1")
    // reads this GPIO5B3 node.
    in1.getParentFile().mkdirs();
    Files.write(in1.toPath(), "1".getBytes());

    System.out.println("SetGpioOutputHigh(OUT-1) -> " + Gpio.SetGpioOutputHigh("OUT-1"));
    System.out.println("GetGpioDataValue(OUT-1) -> " + Gpio.GetGpioDataValue("OUT-1"));
    System.out.println("GetGpioDataValue(IN-1) -> " + Gpio.GetGpioDataValue("IN-1"));

    List<String> cards = new ArrayList<>();
    app.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            String card = intent.getStringExtra("key");
            // Runs on the test thread inside idle(), the same thread that checks cards.size() in
            // the loop below.
            cards.add(card);
            System.out.println("card " + card + ", RelayOnOff(1) -> " + Gpio.RelayOnOff(1));
          }
        },
        new IntentFilter("com.android.wiegand.data"),
        Context.RECEIVER_EXPORTED);
    System.out.println("WiegandCfg(26) -> " + Gpio.WiegandCfg(26, app));

    ShadowUEventObserver.send("ACTION=change", "Wiegand=10012345");
    ShadowUEventObserver.send("ACTION=change", "Wiegand=10067890");
    // The uevents are taken on UEventObserver's own thread, but the receiver runs only when this
    // thread idles the main looper; after up to 500 rounds of 10 ms, about 5 s, it prints however
    // many cards arrived.
    for (int i = 0; i < 500 && cards.size() < 2; i++) {
      Thread.sleep(10);
      Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
    System.out.println(cards.size() + " cards arrived");
  }
}
