/*
 * Holds the SDK version name as a compile-time string constant.
 */
package com.evromex.sdk.utils;

public class VerisonClass {
    public static final String VERSION_NAME = "2.100.0";
}
