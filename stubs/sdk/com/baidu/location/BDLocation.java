// Stand-in for the Baidu location SDK result (not served by any registry): one location result; 61 is a GPS fix,
// 161 a network fix.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

    /** A result of the given type code at the given coordinates (tests build fixes with this). */
    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Time of the result, "yyyy-MM-dd HH:mm:ss". */
    public String b() {
        return time;
    }

    /** Latitude. */
    public double c() {
        return latitude;
    }

    /** Longitude. */
    public double d() {
        return longitude;
    }

    /** Speed (none measured). */
    public float e() {
        return 0f;
    }

    /** Radius (none measured). */
    public float f() {
        return 0f;
    }

    /** Location type code. */
    public int h() {
        return locType;
    }

    /** Satellite count (none seen). */
    public int i() {
        return 0;
    }

    /** Address (none known). */
    public String l() {
        return null;
    }
}
