// Stand-in for MobTools' resource helper (not served by any registry): gives the app's cache directory path.
package com.mob.tools.b;

import android.content.Context;

import java.io.File;

public class h {
    /** The cache directory (a sub-folder when category is given), created if missing, ending with a separator. */
    public static String e(Context context, String category) {
        File dir = category == null ? context.getCacheDir() : new File(context.getCacheDir(), category);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
