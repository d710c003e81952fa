/*
 * Tests GBTX register access and the I2C bus scan on one dongle. The dongle is listed once before
 * the first test runs.
 */
package dongle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dongle on the hidapi stand-in (stubs/hidapi.c), in a JVM of its own. The dongle is listed from
 * the start, so each test's constructor opens it.
 */
public class DongleBusTest {

    private static final byte GBTX = 1;

    @BeforeClass
    public static void listOneDongle() throws Exception {
        // The list must be written before any constructor runs, because the constructor opens a
        // dongle only if one is listed at that moment.
        Files.writeString(Paths.get(System.getenv("DONGLE_STUB_DEVICES")), "16c0:05df\n");
    }

    @Test
    public void gbtxRegistersAboveTheLowByteReadBack() throws Exception {
        final Dongle dongle = new Dongle(false);
        final byte[] values = { 10, 11, 12, 13, 14, 15, 16, 17, 18, (byte) 0x99 };
        // Ten bytes written from 250 fill registers 250 to 259. This range crosses the 255/256
        // boundary, and registers 300 and 435 also need more than eight address bits.
        dongle.gbtx_burstWrite(GBTX, 250, values);
        dongle.gbtx_singleWrite(GBTX, 300, (byte) 0xA5);
        dongle.gbtx_singleWrite(GBTX, 435, (byte) 0x5A);
        assertArrayEquals(values, dongle.gbtx_read(GBTX, 250, 10));
        // Reading 6 bytes from 254 returns values[4] to values[9].
        assertArrayEquals(new byte[] { 14, 15, 16, 17, 18, (byte) 0x99 }, dongle.gbtx_read(GBTX, 254, 6));
        assertArrayEquals(new byte[] { (byte) 0xA5 }, dongle.gbtx_read(GBTX, 300, 1));
        assertArrayEquals(new byte[] { (byte) 0x5A }, dongle.gbtx_read(GBTX, 435, 1));
    }

    @Test
    public void i2cScanFindsTheGbtxOnly() throws Exception {
        final Dongle dongle = new Dongle(false);
        dongle.i2cEnable(true);
        dongle.i2cInit();
        assertArrayEquals(new byte[] { GBTX }, dongle.i2cScan(0, 15));
        // The only device is at address 1, so a scan that starts at 2 finds nothing and returns
        // null.
        assertNull(dongle.i2cScan(2, 15));
    }
}
