/*
 * Dialog button callbacks that, on OK, open the login screen in a new task, clear the stored
 * registration, report RESULT_OK and finish the current activity.
 */
package com.draranex.poffice.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.draranex.poffice.tools.DialogButtonListener;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.ui.LoginActivity;

class LoginRedirectDialogListener implements DialogButtonListener
{
	final WebResultHandler handler;
	
	LoginRedirectDialogListener(WebResultHandler ahandler)
	{
		handler = ahandler;
	}
	
	@Override
    public void onInitDialog(Dialog dialog, ViewGroup contentView)
    {

    }
	
	@Override
	public boolean onOkClick(View okButton)
	{
		// Built against the application context, with FLAG_ACTIVITY_NEW_TASK set on the intent.
		Intent intent = new Intent()
		.setClass(handler.activity.getApplicationContext(), LoginActivity.class)
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		handler.activity.startActivity(intent);
		RegistrationManager.clearRegistration(handler.activity.getApplicationContext());
		// The result is set before finish so the caller receives RESULT_OK.
		handler.activity.setResult(Activity.RESULT_OK);
		handler.activity.finish();
		return true;
	}
	
	@Override
	public boolean onNeutralClick(View neutralButton)
	{
		// Neutral and cancel buttons take no action and return false.
		return false;
	}
	
	@Override
	public boolean onCancelClick(View cancelButton)
	{
		return false;
	}
}
