/*
 * Abstract generic base extending Android's AsyncTask without adding any behavior.
 */
package com.draranex.pocketoffice.tools;

import android.os.AsyncTask;

abstract public class AsyncTaskBase<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private static String TAG = "AsyncTaskUtility";
}
