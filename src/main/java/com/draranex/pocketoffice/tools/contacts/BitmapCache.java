/*
 * Holds CacheEntry objects in one static concurrent map shared by every caller. A null key is
 * ignored on put and yields null on get, because ConcurrentHashMap rejects null keys.
 */
package com.draranex.pocketoffice.tools.contacts;

import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {

	private static final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();

	public static CacheEntry get(String key) {
		if(key != null) {
			return cache.get(key);
		}
		return null;
	}

	public static void put(String key, CacheEntry entry) {
		if (key != null) {
			cache.put(key, entry);
		}
	}
}
