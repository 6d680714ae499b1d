/*
 * Hands out sequential string IDs from a shared counter starting at 0, prefixed by nothing until
 * setPrefix installs a caller tag plus a random six-character suffix.
 */
package com.draranex.pocketoffice.tools.contacts;

public class IdGenerator {
    private static String prefix = "";
    private static String suffix;
    private static long counter;

    // 静态初始化
    static {
        suffix = RandomStrings.randomString(6) + "-";
        counter = 0;
    }

    public static synchronized String nextId() {
        return prefix + Long.toString(counter++);
    }

    public static void setPrefix(String s) {
        prefix = s + "-" + suffix;
        System.out.println("prefix id = " + prefix);
    }

    // 等同于 nextId()
    public static String generateId() {
        return nextId();
    }
}
