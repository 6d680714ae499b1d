/*
 * Gives the app folder under the external storage root, creating it when missing, or null when
 * storage is not mounted.
 */
package com.draranex.pocketoffice.tools;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * 获取外部存储上存放APP包的路径,路径为 外部存储根目录/Acme_Suite，未挂载时返回null
	 */
	public static File getAppDirectory(){
		String state = Environment.getExternalStorageState();
		File file = null;
		// A read-only mount counts as unmounted here.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return file;
        }
		String storageDirectory = Environment.getExternalStorageDirectory() + File.separator
				+ "Acme_Suite";
		file = new File(storageDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
