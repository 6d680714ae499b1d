/*
 * Pairs an int with a softly referenced bitmap, which the garbage collector may clear when memory
 * runs low.
 */
package com.draranex.pocketoffice.tools.contacts;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class CacheEntry {
	public int value;
	public SoftReference<Bitmap> bitmap;
}
