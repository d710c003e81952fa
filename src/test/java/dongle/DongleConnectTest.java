/*
 * Checks what the constructor does with whatever dongle list exists when it runs. With an empty
 * list the status is false and no command log appears, which shows nothing was sent. With each
 * non-empty list the constructor connects, sends three set-up commands in a fixed order and reads
 * firmware version 1.0d.
 */
package dongle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.hid4java.HidManager;
import org.junit.Test;

/** Dongle on the hidapi stand-in (stubs/hidapi.c), in a JVM of its own. */
public class DongleConnectTest {

    @Test
    public void constructorOpensTheFirstListedDongle() throws Exception {
        final Path devices = Paths.get(System.getenv("DONGLE_STUB_DEVICES"));
        final Path commands = Paths.get(System.getenv("DONGLE_STUB_LOG"));
        Files.writeString(devices, "");
        Files.deleteIfExists(commands);
        assertFalse(new Dongle(false).getDongleStatus());
        assertFalse(Files.exists(commands));
        // Without hid4java's timed scan, no hot-plug event opens a dongle before the constructor.
        HidManager.getHidServices().stop();

        // Each round deletes the log at its end. That way the last three lines of the next round
        // come only from that round's constructor.
        for (final String listed : new String[] { "1234:5678\n20a0:4110\n", "16c0:05df\n" }) {
            Files.writeString(devices, listed);
            final Dongle dongle = new Dongle(false);
            assertTrue(listed, dongle.getDongleStatus());
            final List<String> sent = Files.readAllLines(commands);
            // Only the tail of the log is compared, because opening the dongle may write earlier
            // lines. The three commands must come in this order.
            assertEquals(List.of("VTARGETSET 01", "VFUSESET 00", "VERSIONGET"), sent.subList(sent.size() - 3, sent.size()));
            assertArrayEquals(new byte[] { 0x01, 0x0d }, dongle.getFirmwareVersion());
            Files.delete(commands);
        }
    }
}
