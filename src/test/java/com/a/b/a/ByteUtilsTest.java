/*
 * Checks ByteUtils. isEqual compares ints and objects by value, and a null first object makes it
 * throw NullPointerException. toByteArray returns only the bytes written up to the buffer's
 * position.
 */
package com.a.b.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

public class ByteUtilsTest {

    @Test
    public void isEqualComparesIntsAndObjects() {
        assertTrue(ByteUtils.isEqual(7, 7));
        assertFalse(ByteUtils.isEqual(7, 8));
        assertTrue(ByteUtils.isEqual(new String("ab"), "ab"));
        assertFalse(ByteUtils.isEqual("ab", null));
    }

    @Test(expected = NullPointerException.class)
    public void isEqualNeedsAFirstObject() {
        // A null first argument throws, while a null second argument (tested above) only yields
        // false.
        ByteUtils.isEqual(null, "ab");
    }

    @Test
    public void toByteArrayCopiesUpToThePosition() {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // After three bytes are put, the position is 3 while the capacity is 8, so only three
        // bytes are expected back.
        buffer.put(new byte[]{1, 2, 3});

        assertArrayEquals(new byte[]{1, 2, 3}, ByteUtils.toByteArray(buffer));
    }
}
