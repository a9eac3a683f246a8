package com.u8.sdk;

/**
 * An order of the single-player pay mode, as IU8SDKListener.onSinglePayResult reports it.
 */
public class U8Order {
}
