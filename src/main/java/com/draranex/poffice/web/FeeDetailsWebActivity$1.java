/*
 * Turns messages posted to this handler into dialogs or a broadcast for the fee details screen.
 * Code 1000 shows a re-login dialog. Code 3000 either sends an alarm broadcast when arg1 is 906,
 * or shows msg.obj as the dialog text and passes the error code to the dialog's listener. Other
 * codes are ignored.
 */
package com.draranex.poffice.web;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.draranex.poffice.app.PofficeApp;
import com.draranex.poffice.tools.DialogUtil;

class FeeDetailsWebActivity$1 extends Handler
{
  final FeeDetailsWebActivity activity;

  FeeDetailsWebActivity$1(FeeDetailsWebActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what)
    {
    case 1000: 
      try
      {
        DialogUtil.createDialog(activity, new FeeDetailsWebActivity$1$1(this), "提示", "您的帐号在别处登录,请重新登录!").show();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    case 3000: 
      // arg1 carries the error code, which is handed to the dialog listener below.
      final int errorcode = msg.arg1;
      if (errorcode == 906)
      {
        Intent it = new Intent();
        it.setAction("com.draranex.pocketoffice.broadcast.alarm");
        it.putExtra("type", 520);
        it.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
        PofficeApp.getInstance().sendBroadcast(it);
      }
      else
      {
        try
        {
          DialogUtil.createDialog(activity, new FeeDetailsWebActivity$1$2(this, errorcode), "提示", (String)msg.obj).show();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
