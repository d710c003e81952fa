/*
 * Static bit helpers that read a bit field from a byte, take one byte of an int, and test single
 * bits.
 */
package telletia;

public class Utils {

  /**
   * Reads bits indexMinimumBit to indexMaximumBit inclusive as an unsigned number; for example,
   * 0b01101000 with bits 6..3 gives 1101, which is 13.
   */
  public static int getDecValue(byte value, int indexMaximumBit, int indexMinimumBit)
  { int i;
    int valueDec=0;

    for (i=indexMinimumBit; i<=indexMaximumBit; i++) {
      if (isBitSet(value, i) == true) valueDec = (int) (valueDec + Math.pow(2.0, i-indexMinimumBit));
    }

    return(valueDec);
  }

  /**
   * Subtracts powers of two from the top bit down; for example, the high byte of 0x1234 is 0x12.
   */
  public static byte getByteValue(boolean getHighByte, int value)
  { int i;
    byte destValue=0;
    int offset=0;

    if (getHighByte == true) offset=8;

    for (i=7+offset; i>=0+offset; i--) {
      if (value >= Math.pow(2.0, i)) {
        value = (int) (value - Math.pow(2.0, i));
        destValue = (byte) (destValue + Math.pow(2.0, i-offset));
      }
    }

    return(destValue);
  }



  public static boolean isBitSet(byte value, int bit)
  { if ( (value & (1 << bit)) != 0) return(true);
    return(false);
  }
}
