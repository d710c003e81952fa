/*
 * Checks the byte helpers used to read GBTX registers. It covers single-bit tests, extraction of a
 * bit range as an unsigned number, selection of the low or high byte of a two-byte value, and the
 * mapping of a status byte's five low bits onto GBTXState ordinals.
 */
package telletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void bitHelpersKeepBit7AndSplitTwoByteValues() {
        final byte value = (byte) 0xB4; // 1011 0100
        assertTrue(Utils.isBitSet(value, 7));
        assertFalse(Utils.isBitSet(value, 6));
        assertTrue(Utils.isBitSet(value, 2));
        assertEquals(0xB4, Utils.getDecValue(value, 7, 0));
        // In 1011 0100, bits 5..2 are 1101, which is 13. When the range is given high-to-low
        // reversed, as in (2, 5), the result is 0.
        assertEquals(13, Utils.getDecValue(value, 5, 2));
        assertEquals(0, Utils.getDecValue(value, 2, 5));

        assertEquals((byte) 0xB4, Utils.getByteValue(false, 0xB4));
        // With true the high byte is taken, so 0xB4C3 gives 0xB4 and 0x01B4 gives 0x01. A value
        // under 0x100 gives 0, and so does -1.
        assertEquals((byte) 0xB4, Utils.getByteValue(true, 0xB4C3));
        assertEquals(0x01, Utils.getByteValue(true, 0x01B4));
        assertEquals(0x00, Utils.getByteValue(true, 0xB4));
        assertEquals(0, Utils.getByteValue(true, -1));
    }

    @Test
    public void powerUpStateBitsNameTheGbtxState() {
        // bits 4..0 of the status byte; the bits above them are not part of the code
        assertEquals(GBTXState.Idle, GBTXState.values()[Utils.getDecValue((byte) 0xF9, 4, 0)]);
        assertEquals(GBTXState.reset, GBTXState.values()[Utils.getDecValue((byte) 0xE0, 4, 0)]);
        // 0x0F gives 15 and 0x10 gives 16, so resetTXEPLL and waitTXEPLLLock sit next to each
        // other. 0x18 gives 24, one below Idle.
        assertEquals(GBTXState.resetTXEPLL, GBTXState.values()[Utils.getDecValue((byte) 0x0F, 4, 0)]);
        assertEquals(GBTXState.waitTXEPLLLock, GBTXState.values()[Utils.getDecValue((byte) 0x10, 4, 0)]);
        assertEquals(GBTXState.waitPSdllLocked, GBTXState.values()[Utils.getDecValue((byte) 0x18, 4, 0)]);
    }
}
