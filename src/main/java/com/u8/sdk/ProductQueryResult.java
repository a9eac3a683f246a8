package com.u8.sdk;

/**
 * One product of a product query, as IU8SDKListener.onProductQueryResult reports it.
 */
public class ProductQueryResult {
}
