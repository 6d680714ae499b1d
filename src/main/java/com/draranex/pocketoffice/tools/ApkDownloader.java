/*
 * Downloads an update APK on a background thread into the directory from
 * StorageUtils.getAppDirectory(), and records the result through UpdateChecker's preference
 * helpers. A single shared instance is handed out by getInstance, and its cancelled flag is polled
 * after every chunk read. Unless silent is set, the thread also drives a progress notification.
 * That notification is always posted under id 1, so each update replaces the previous one and the
 * final one installs the APK when tapped. The static downloading flag is set before the thread
 * starts. It is cleared on every failure return and at the normal end.
 */
package com.draranex.pocketoffice.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.draranex.pocketoffice.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

	/**
	 * Set to true synchronously in downloadApk, so callers see it before the worker thread has
	 * done anything.
	 */
	public static boolean downloading = false;
	/**
	 * Holds the silent argument of the most recent download, written from inside the worker
	 * thread.
	 */
	public static boolean silent = false;
	
	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
    /**
     * Connect timeout in milliseconds; no read timeout is set, so a stalled stream blocks in
     * read().
     */
    private final int connectTimeout = 8000;
    /**
     * downloadApk never resets this, so after setCancelled(true) later downloads also stop after
     * their first chunk until setCancelled(false) is called.
     */
    private boolean cancelled = false;
	
    private static ApkDownloader instance;
    private ApkDownloader(final Context context) {
    	this.context = context;
    }

    /**
     * The first context passed is kept for the life of the instance; contexts passed in later
     * calls are ignored.
     */
    public static ApkDownloader getInstance(final Context context) {
    	if (instance==null) {
    		instance = new ApkDownloader(context);
    	}
    	return instance;
    }

    public void setCancelled(boolean cancelled) {
    	this.cancelled = cancelled;
    }
    
    /**
     * lastVersionName names the output file, and lastVersionCode is stored only after a completed
     * download.
     */
    public void downloadApk(final boolean silent, final long lastVersionCode, final String lastVersionName, final String downloadUrl) {
    	
    	downloading = true;
    	new Thread(){
    		@Override
			public void run() {

    			// Clears the stored "downloaded" flag before any bytes are written, so a partial
    			// or failed file is never reported as ready.
    			UpdateChecker.setApkDownloadStatus(context, false);
    			ApkDownloader.silent = silent;
    			if (!silent) {
    				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    				notificationBuilder = new NotificationCompat.Builder(context);
    				notificationBuilder.setSmallIcon(R.drawable.update_download_icon);
    				notificationBuilder.setTicker("示例应用，更新包正在下载中...");
    		        notificationBuilder.setContentTitle("示例应用");
    		        notificationBuilder.setContentText("正在下载");
    		        // Indeterminate bar until the first chunk with a known content length arrives.
    		        notificationBuilder.setProgress(0, 0, true);
    		        notificationBuilder.setAutoCancel(false);
    				notificationManager.notify(1, notificationBuilder.build());
    			}
    	        
    			HttpURLConnection urlConnection = null;
    			InputStream input = null;
    			FileOutputStream output = null;
    			try {
    				String apkUrl = downloadUrl;
    				if (TextUtils.isEmpty(apkUrl)) {
    					downloading = false;
    					if (!silent) {
    						notificationBuilder.setProgress(0, 0, false);
    				        notificationBuilder.setContentText("下载失败");
    						notificationManager.notify(1, notificationBuilder.build());
    					}
    					return;
    				}
    				File destDir = StorageUtils.getAppDirectory();
    				if (destDir==null) {
    					downloading = false;
    					if (!silent) {
    						notificationBuilder.setProgress(0, 0, false);
    				        notificationBuilder.setContentText("下载失败");
    						notificationManager.notify(1, notificationBuilder.build());
    					}
    					return;
    				}
    				// For version name "2.1" this gives acme_suite_2.1.apk; the same expression is
    				// rebuilt for the install intent, so both must stay identical.
    				String title = "acme_suite_" + lastVersionName + ".apk";
    				File destFile = new File(destDir, title);
    				
    				URL url = new URL(apkUrl);
    	            urlConnection = (HttpURLConnection) url.openConnection();
    	            urlConnection.setConnectTimeout(connectTimeout);
    	            urlConnection.connect();
    	            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
    					downloading = false;
    					if (!silent) {
    						notificationBuilder.setProgress(0, 0, false);
    				        notificationBuilder.setContentText("下载失败");
    						notificationManager.notify(1, notificationBuilder.build());
    					}
    	                return;
    	            }
    	            // A byte count despite the name; HttpURLConnection returns -1 when the length
    	            // is unknown, which disables percentage updates below.
    	            int fileLengthOfMB = urlConnection.getContentLength();
    	            input = urlConnection.getInputStream();
    	            
    	            output = new FileOutputStream(destFile);
    	            
    	            byte data[] = new byte[16384];
    	            long total = 0;
    	            int count;
    	            // Starting at -1 guarantees the first chunk always posts a progress update.
    	            int percent = -1;
    	            while ((count = input.read(data)) > 0) {
    	            	output.write(data, 0, count);
    	            	total += count;
    	            	
    					if (!silent) {
    	        			// Notifies only when the whole percentage changes, for example
    	        			// 3,276,800 of 16,384,000 bytes gives 20%, and further chunks stay
    	        			// silent until 21%.
    	        			if (fileLengthOfMB > 0 && percent!=total*100/fileLengthOfMB) {
	        					percent = (int)(total*100/fileLengthOfMB);
	        					notificationBuilder.setProgress(100, (int)(total*100/fileLengthOfMB), false);
	        			        notificationBuilder.setContentText("正在下载："+total*100/fileLengthOfMB+"%");
	        					notificationManager.notify(1, notificationBuilder.build());
    	        			}
        				}
    	            	
    	            	// Checked after the write, so the chunk just read is still saved before
    	            	// stopping.
    	            	if (cancelled) {
    	            		break;
    	            	}
    	            }
    	            output.flush();
    	            output.close();
    	            
    	            input.close();
    	          // 流未读完即退出循环，说明下载被取消
    	          if(count > 0) {
    	        	  downloading = false;
    	        	  if (!silent) {
							notificationBuilder.setProgress(0, 0, false);
					        notificationBuilder.setContentText("下载失败");
							notificationManager.notify(1, notificationBuilder.build());
						}
						return;
					}
    			} catch (Exception e) {
    				e.printStackTrace();
    	            
    	            downloading = false;
    				if (!silent) {
    					notificationBuilder.setProgress(0, 0, false);
    			        notificationBuilder.setContentText("下载失败");
    					notificationManager.notify(1, notificationBuilder.build());
    				}
    				return;
    			} finally {
    				// Runs on every exit from the try, including the early returns, so streams are
    				// closed and the connection released even on failure.
    				closeQuietly(output);
    				closeQuietly(input);
    				if (urlConnection != null) {
    					urlConnection.disconnect();
    				}
    			}
    	        
				if (!silent) {
					notificationBuilder.setContentText("下载完成，点击安装");
					
					Intent updateAPKIntent = new Intent(Intent.ACTION_VIEW);
					File destDir = StorageUtils.getAppDirectory();
    				String title = "acme_suite_" + lastVersionName + ".apk";
					updateAPKIntent.setDataAndType(Uri.parse("file://" + destDir + "/" + title), "application/vnd.android.package-archive");
					updateAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, updateAPKIntent, 0);
					notificationBuilder.setContentIntent(contentIntent);

					// Both branches mark the download complete and save the version only after the
					// stream was fully read.
					UpdateChecker.setApkDownloadStatus(context, true);
					UpdateChecker.saveApkVersion(context, lastVersionCode, lastVersionName);

					notificationBuilder.setProgress(0, 0, false);
			        // Only the finished notification is dismissible by tapping; the progress one
			        // was built with auto-cancel off.
			        notificationBuilder.setAutoCancel(true);
					notificationManager.notify(1, notificationBuilder.build());
				}else {
					UpdateChecker.setApkDownloadStatus(context, true);
					UpdateChecker.saveApkVersion(context, lastVersionCode, lastVersionName);
					
				}
				downloading = false;
			}
    	}.start();
    }

    /**
     * Close failures are printed and swallowed so cleanup in finally cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
    	if (closeable != null) {
    		try {
    			closeable.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
}
