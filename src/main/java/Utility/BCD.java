package Utility;

/**
 * Packed BCD, two decimal digits a byte.
 */
public class BCD {

    /**
     * The lowest two digits go in [0], the next two in [1], and so on: 25 gives {0x25}, 1234 gives
     * {0x34, 0x12}.
     */
    public static byte[] DecimalToBCD(int num) {
        byte[] bcd = new byte[(Integer.toString(num).length() + 1) / 2];
        for (int i = 0; i < bcd.length; i++) {
            bcd[i] = (byte) ((num / 10 % 10) << 4 | num % 10);
            num /= 100;
        }
        return bcd;
    }
}
