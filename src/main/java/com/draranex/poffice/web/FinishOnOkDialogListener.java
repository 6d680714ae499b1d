/*
 * Dialog button callbacks that finish the handler's activity on OK when the stored code is 200;
 * any other code leaves it open.
 */
package com.draranex.poffice.web;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.draranex.poffice.tools.DialogButtonListener;

class FinishOnOkDialogListener implements DialogButtonListener
{
	final WebResultHandler handler; final int code;
	
	FinishOnOkDialogListener(WebResultHandler ahandler, int _code)
	{
		handler = ahandler;
		code = _code;
	}
	
	@Override
    public void onInitDialog(Dialog dialog, ViewGroup contentView)
    {

    }
	
	@Override
	public boolean onOkClick(View okButton)
	{
		// Only code 200 closes the activity; OK still returns true for every code.
		switch(code){
			case 200:
				handler.activity.finish();
				break;
			default:
				break;
		}
		return true;
	}
	
	@Override
	public boolean onNeutralClick(View neutralButton)
	{
		// Neutral and cancel buttons take no action here and return false.
		return false;
	}
	
	@Override
	public boolean onCancelClick(View cancelButton)
	{
		return false;
	}
}
