package com.u8.sdk.utils;

public class Arrays {

    /**
     * Whether the array holds an element equal to the value.
     */
    public static <T> boolean contain(T[] arr, T value) {
        for (T item : arr) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
