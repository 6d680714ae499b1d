/*
 * Holds the table and column names for the multimedia table and the web cache table, which
 * PocketDbHelper uses to build their CREATE statements.
 */
package com.draranex.pocketoffice.db;

public class UserMultimediaColumns {


	public static String userMultimediaTable = "user_sys_multimedia";
	public static String idColumn = "_id";
	public static String midColumn = "mid";
	public static String fileUrlColumn = "fileUrl";
	public static String filePathColumn = "filePath";
	public static String fileNameColumn = "fileName";
	public static String fileSizeColumn = "fileSize";
	public static String fileTypeColumn = "fileType";
	
	/**
	 * These three names belong to web_cache_table, not to the multimedia table.
	 */
	public static String webTypeColumn = "web_type";
	public static String oldTimeColumn = "old_time";
	public static String webDataColumn = "web_data";
	
}
