/*
 * Checks that a Dongle built with no device listed connects once a device is listed, and
 * disconnects once the listing is removed. Both changes arrive through hid4java's background scan,
 * so the test polls the status instead of checking it once.
 */
package dongle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Dongle on the hidapi stand-in (stubs/hidapi.c), in a JVM of its own. */
public class DongleHotPlugTest {

    private static void awaitStatus(final Dongle dongle, final boolean connected) throws InterruptedException {
        // hid4java scans every 500 ms and hands its events to a thread pool
        for (int i = 0; i < 100 && dongle.getDongleStatus() != connected; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void dongleIsOpenedWhenPluggedAndReleasedWhenPulled() throws Exception {
        final Path devices = Paths.get(System.getenv("DONGLE_STUB_DEVICES"));
        Files.writeString(devices, "");
        final Dongle dongle = new Dongle(false);
        assertFalse(dongle.getDongleStatus());

        Files.writeString(devices, "16c0:05df\n");
        awaitStatus(dongle, true);
        assertTrue(dongle.getDongleStatus());
        // Reading the firmware version right after the hot-plug shows that the device was opened
        // as well as marked connected.
        assertArrayEquals(new byte[] { 0x01, 0x0d }, dongle.getFirmwareVersion());

        Files.writeString(devices, "");
        awaitStatus(dongle, false);
        assertFalse(dongle.getDongleStatus());
    }
}
