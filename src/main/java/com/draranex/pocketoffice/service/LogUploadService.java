/*
 * Uploads log files in batches of twenty on a worker thread started once in onCreate, deleting
 * each file that uploads. After each batch the callback sets the shared flag hasMore, which the
 * loop checks to decide whether to fetch another batch or stop the service. A batch counts as full
 * only if it returned exactly batchSize files with no failure. onStartCommand also sets hasMore,
 * from the main thread, while the worker reads it.
 */
package com.draranex.pocketoffice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draranex.pocketoffice.tools.upload.FileUploader;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogUploadService extends Service {
	private FileUploader logAdapter;
	/**
	 * Passed to the uploader as the batch limit and compared with the returned list length to
	 * guess whether more files are waiting.
	 */
	private int batchSize = 20;
	private Thread worker;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logAdapter = FileUploader.getInstance(getApplicationContext());
		worker = new Thread(uploadLoop);
		worker.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		hasMore.set(true);
		return super.onStartCommand(intent, flags, startId);
	}
	LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	private AtomicBoolean hasMore = new AtomicBoolean(true);
	private Runnable uploadBatch = new Runnable() {
		
		@Override
		public void run() {
			logAdapter.uploadLogs(new FileUploader.UploadCallback() {
				// A new callback is made for each batch, so a failure affects only the batch it
				// happened in.
				boolean failed = false;
				
				@Override
				public void onFileUploaded(File file) {
					logAdapter.deleteFile(file);
				}
				
				@Override
				public void onBatchDone(File[] fileList) {
					// For example, 20 files with no failure run another batch, while 7 files, a
					// null list, or 20 files with one failure end the loop.
					if(null != fileList && fileList.length == batchSize && !failed) {
						LogUploadService.this.hasMore.set(true);
					} else {
						LogUploadService.this.hasMore.set(false);
					}
				}
				
				@Override
				public boolean onFileException(File f, Exception e) {
					failed = true;
					return false;
				}
				
				@Override
				public boolean onFileResponse(File f, String responesCode) {
					failed = true;
					return false;
				}
			}, LogUploadService.this, batchSize);
		}
	};
	private Runnable uploadLoop = new Runnable() {

		@Override
		public void run() {
			// Do-while, so at least one batch is attempted before the flag is checked.
			do {
				uploadBatch.run();
			} while (hasMore.get());

			// Called from the worker thread once a batch comes back short or failed.
			LogUploadService.this.stopSelf();
		}
	};
}
