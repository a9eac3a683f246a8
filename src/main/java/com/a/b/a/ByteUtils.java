/*
 * Small static byte helpers: equality wrappers, a copy of the bytes written into an array-backed
 * buffer, and two 256-entry tables built once at class load from a 16-entry digit table.
 */
package com.a.b.a;

import java.nio.ByteBuffer;

public final class ByteUtils {
    private static final byte[] HEX_HIGH;
    private static final byte[] HEX_LOW;

    public static boolean isEqual(int first, int second) {
        return first == second;
    }

    public static boolean isEqual(Object first, Object second) {
        // A null first argument throws NullPointerException; a null second argument is passed to
        // equals.
        return first.equals(second);
    }

    public static byte[] toByteArray(ByteBuffer buffer) {
        // Position counts the bytes written so far, so after five puts the result holds five
        // bytes; array() throws for a buffer with no accessible backing array.
        int length = buffer.position();
        byte[] result = new byte[length];
        System.arraycopy(buffer.array(), 0, result, 0, length);
        return result;
    }

    // Lookup tables mapping each byte value to its high and low hex digit characters
    static {
        byte[] digits = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
        byte[] high = new byte[256];
        byte[] low = new byte[256];

        for(int index = 0; index < 256; ++index) {
            // The upper four bits pick the first table's digit and the lower four bits pick the
            // second's; for example, index 0xAB gives digits[10] and digits[11].
            high[index] = digits[index >>> 4];
            low[index] = digits[index & 15];
        }

        HEX_HIGH = high;
        HEX_LOW = low;
    }
}
