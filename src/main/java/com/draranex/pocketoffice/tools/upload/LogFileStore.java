/*
 * Lists files from two directories that LogHelper supplies on external storage, each capped at a
 * count the caller gives. It also repackages a file into the app log path and gives today's date
 * string, which FileUploader uses to skip current files.
 */
package com.draranex.pocketoffice.tools.upload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.draranex.pocketoffice.tools.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileStore {public LogFileStore(Context c) {super();

		logHelper = LogHelper.getInstance(c);}

	private LogHelper logHelper;

	private FilenameFilter logFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return acceptFile(filename);
		}
	};

	/**
	 * Returns null for an empty path, and an empty array when external storage is not mounted or
	 * the directory is missing, unreadable or not a directory. Otherwise it returns File.listFiles
	 * with a filter that accepts every name; that call itself can still return null on an I/O
	 * error.
	 */
	private File[] listFiles(String path) {
		File[] files = null;
		if (!TextUtils.isEmpty(path)) {
			files = new File[0];
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = new File(path);
				if (dir.exists() && dir.canRead() && dir.isDirectory()) {
					files = dir.listFiles(logFilter);
				}
			}
		}
		return files;
	}

	private boolean acceptFile(String fileName) {
		return true;
	}
	
	public File renameByDate(File f){
		String rename = logHelper.zipLogFile(f, logHelper.getAppLogPath());
		return new File(rename);
	}

	/**
	 * Formats the current date in the device time zone as eight digits: year, then month, then
	 * day.
	 */
	public String getDateString() {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long date = System.currentTimeMillis();
	    return sdf.format(new Date(date));
	}
	
	/**
	 * Copies at most limit entries in File.listFiles order, which is unsorted; for example, five
	 * files with limit 3 give the first three. A limit of 0 gives an empty array, and a negative
	 * limit throws NegativeArraySizeException once any file is found.
	 */
	public File[] getLogFiles(int limit) {
		File[] arrayOfFiles = new File[0];
		File[] files = listFiles(logHelper.getCurrentLogDirectory());
		if (files != null && files.length > 0) {
			int size = files.length > limit ? limit : files.length;
			arrayOfFiles = new File[size];
			for (int i = 0; i < size; i++) {
				arrayOfFiles[i] = files[i];
			}
		}
		return arrayOfFiles;
	}
	
	/**
	 * Applies the same capping to the app log path, which is also where renameByDate places its
	 * output.
	 */
	public File[] getDedupFiles(int limit) {
		File[] arrayOfFiles = new File[0];
		File[] files = listFiles(logHelper.getAppLogPath());
		if (files != null && files.length > 0) {
			int size = files.length > limit ? limit : files.length;
			arrayOfFiles = new File[size];
			for (int i = 0; i < size; i++) {
				arrayOfFiles[i] = files[i];
			}
		}
		return arrayOfFiles;
	}

}
