/*
 * Stand-in for the kernel's uevent socket behind android.os.UEventObserver (a device that the
 * tests cannot have): a Robolectric shadow of its natives. send() queues one uevent and
 * nativeWaitForNextEvent blocks until one is queued; matching stays in UEventObserver's own code.
 */
package shadows;

import android.os.UEventObserver;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UEventObserver.class)
public class ShadowUEventObserver {
  private static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

  /** Queues one uevent made of the given key=value pairs, each ended by '\0'. */
  public static void send(String... pairs) {
    StringBuilder message = new StringBuilder();
    for (String pair : pairs) {
      message.append(pair).append('\0');
    }
    events.add(message.toString());
  }

  @Implementation
  protected static void nativeSetup() {}

  /**
   * The match is ignored here; Android's native side instead drops uevents matching no added key,
   * so here every queued uevent is returned.
   */
  @Implementation
  protected static void nativeAddMatch(String match) {}

  @Implementation
  protected static void nativeRemoveMatch(String match) {}

  @Implementation
  protected static String nativeWaitForNextEvent() {
    try {
      return events.take();
    } catch (InterruptedException e) {
      return null;
    }
  }
}
