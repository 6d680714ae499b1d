/*
 * Uploads stored log files in batches through one shared instance from getInstance. Its
 * LogFileStore lists the candidate files and its LogUploadParams sends each one, while an optional
 * UploadCallback hears every result. Both batch methods walk the listed files in order and report
 * a success, an unexpected reply or an exception for each one. They stop early when the callback
 * returns false for a reply or an exception. onBatchDone then fires once with the whole listed
 * array, whether or not the loop stopped early. The dedup batch first repackages each file through
 * the store and deletes the repackaged copy after sending it.
 */
package com.draranex.pocketoffice.tools.upload;

import android.content.Context;
import android.os.SystemClock;

import com.draranex.pocketoffice.domain.http.HttpBase;

import java.io.File;

public class FileUploader {

    /**
     * onFileResponse and onFileException return true to go on to the next file and false to end
     * the batch; onFileUploaded cannot stop it.
     */
    public static interface UploadCallback {
        public boolean onFileResponse(File file, String response);

        public boolean onFileException(File file, Exception e);

        public void onFileUploaded(File file);

        public void onBatchDone(File[] files);
    }

    /**
     * A log upload counts as successful when the server reply contains this JSON text anywhere,
     * not only when it equals it.
     */
    public static String SUCCESS_RESPONSE = "{\"code\":200}";
    LogFileStore fileStore = null;
    LogUploadParams paramsBuilder = new LogUploadParams();
    private boolean debugEnabled = false;
    private long debugDelayMs = 1000L;
    private long lastTickTime;
    private long debugFailAfterMs = -1L;
    private static FileUploader instance = null;

    private FileUploader(Context c) {
        fileStore = new LogFileStore(c);
    }

    /**
     * Only the Context from the first call builds the LogFileStore; later calls ignore theirs,
     * though the upload methods still pass their own Context to the network calls.
     */
    public static FileUploader getInstance(Context c) {
        if (instance == null) {
            instance = new FileUploader(c);
        }
        return instance;
    }

    /**
     * Returns true whenever the store hands back an array. getLogFiles as shown always does, so
     * with no files the callback still gets onBatchDone with an empty array.
     */
    private boolean doUploadLogs(UploadCallback cb, Context c, int limit) {
        boolean done = false;
        File[] files = this.fileStore.getLogFiles(limit);
        if (files != null) {
            int fLen = files.length;
            for (int i = 0; i < fLen; i++) {
                File f = files[i];
                try {
                    String response = paramsBuilder.uploadLog(f, c);
                    // Runs only when debugEnabled is true, which it is not by default. It pauses
                    // debugDelayMs per file and can throw to exercise the exception path.
                    if (debugEnabled) {
                        if (lastTickTime != 0)
                            lastTickTime = System.currentTimeMillis();
                        if (debugFailAfterMs >= 0
                                && (System.currentTimeMillis() - lastTickTime) > debugFailAfterMs) {
                            throw new Exception(
                                    "DEBUG : Manual throw Exception for test");
                        }
                        SystemClock.sleep(debugDelayMs);
                    }
                    if (cb != null) {
                        // A null reply, or one without SUCCESS_RESPONSE, goes to onFileResponse,
                        // where returning false skips the remaining files.
                        if (response != null
                                && response.contains(SUCCESS_RESPONSE)) {
                            cb.onFileUploaded(f);
                        } else if (!cb.onFileResponse(f, response)) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null && !cb.onFileException(f, e))
                        break;
                }
            }
            done = true;
            if (cb != null)
                cb.onBatchDone(files);
        }
        return done;
    }

    private boolean doUploadDedups(UploadCallback cb, Context c, int limit) {
        boolean done = false;
        File[] files = this.fileStore.getDedupFiles(limit);
        if (files != null) {
            for (File f : files) {
                // Skips files whose path contains today's yyyyMMdd string, so only files from
                // earlier days are sent.
                if (f.toString().contains(fileStore.getDateString())) {
                    continue;
                }
                try {
                    // The repackaged copy is uploaded and then deleted whatever the reply. If
                    // renaming or uploading throws, the deletion is skipped and onFileException
                    // gets the original file.
                    File rename = this.fileStore.renameByDate(f);
                    HttpBase resp = paramsBuilder.uploadDeduplicatedFile(rename,
                            c);
                    deleteFile(rename);
                    if (debugEnabled) {
                        if (lastTickTime != 0)
                            lastTickTime = System.currentTimeMillis();
                        if (debugFailAfterMs >= 0
                                && (System.currentTimeMillis() - lastTickTime) > debugFailAfterMs) {
                            throw new Exception(
                                    "DEBUG : Manual throw Exception for test");
                        }
                        SystemClock.sleep(debugDelayMs);
                    }
                    if (cb != null) {
                        // Success here means an HttpBase code of 200. Otherwise the callback gets
                        // the server message, or an empty string when no reply object came back.
                        if (resp != null && resp.code == 200) {
                            cb.onFileUploaded(f);
                        } else {
                            String response = "";
                            if (resp != null)
                                response = resp.msg;
                            if (!cb.onFileResponse(f, response)) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null && !cb.onFileException(f, e))
                        break;
                }
            }
            done = true;
            if (cb != null)
                cb.onBatchDone(files);
        }
        return done;
    }

    public void deleteFile(File f) {
        if (f != null)
            f.delete();
    }

    public boolean uploadLogs(UploadCallback cb, Context c, int limit) {
        return doUploadLogs(cb, c, limit);
    }

    public boolean uploadDedups(UploadCallback cb, Context c, int limit) {
        return doUploadDedups(cb, c, limit);
    }

}
