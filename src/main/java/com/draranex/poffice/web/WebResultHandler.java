/*
 * A Handler holding the fee details activity, which the dialog listeners finish through it.
 */
package com.draranex.poffice.web;

import android.os.Handler;

/** 传给JSInterface，用于JS与java的交互 */
class WebResultHandler extends Handler
{
	final FeeDetailsWebActivity activity;

	WebResultHandler(FeeDetailsWebActivity checkActivity){
		activity = checkActivity;
	}
}
