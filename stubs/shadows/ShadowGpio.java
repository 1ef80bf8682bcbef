/*
 * Stand-in for the board's sysfs behind android.os.Gpio's two natives (a device that the tests
 * cannot have): a Robolectric shadow that keeps each node as a plain file at the node's absolute
 * path below the folder named by the system property gpio.sysfs (default target/sysfs).
 */
package shadows;

import android.os.Gpio;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Gpio.class)
public class ShadowGpio {
  /** The file that stands for a sysfs node. */
  public static File node(String path) {
    return new File(System.getProperty("gpio.sysfs", "target/sysfs"), path);
  }

  /** Writes value into the node, creating it and its folders; 0 on success, -1 on failure. */
  @Implementation
  protected static int nativeWriteGpio(String path, String value) {
    File file = node(path);
    try {
      Files.createDirectories(file.getParentFile().toPath());
      Files.write(file.toPath(), value.getBytes(StandardCharsets.US_ASCII));
      return 0;
    } catch (IOException e) {
      return -1;
    }
  }

  /** The node's decimal content, or -1 where the node is missing or holds no number. */
  @Implementation
  protected static int nativeReadGpio(String path) {
    try {
      return Integer.parseInt(
          new String(Files.readAllBytes(node(path).toPath()), StandardCharsets.US_ASCII).trim());
    } catch (IOException | NumberFormatException e) {
      return -1;
    }
  }
}
