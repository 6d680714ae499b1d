/*
 * Holds one mutable static application key string that other code can read or reassign.
 */
package com.draranex.pocketoffice.common;

public class CommonConstants {
    public static String appKey = "YOUR_KEY";

}
