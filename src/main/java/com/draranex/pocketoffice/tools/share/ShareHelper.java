/*
 * Builds and shows a one-key share dialog for the app's download link. shareApp stores the
 * application context in a static field, and showShareDialog, saveShareIcon's caller and both
 * custom button listeners read that field, so shareApp must run before showShareDialog is used.
 * The dialog joins the title and text constants with the link, attaches a logo saved as a local
 * JPEG, and adds an SMS button and a copy button that send the same combined string. A
 * ShareTextCustomizer built from that string is also set on the dialog.
 */
package com.draranex.pocketoffice.tools.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.draranex.pocketoffice.R;
import com.mob.tools.b.h;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享管理类
 * 
 */
public class ShareHelper {
	
	/**
	 * Set on every shareApp call; showShareDialog reads resources from it, so it must not be null
	 * by then.
	 */
	private static Context context;

	/** 分享app */
	public static void shareApp(Context contexts) {
		// The application context is not an activity, which is why the SMS listener adds
		// FLAG_ACTIVITY_NEW_TASK before starting an activity from it.
		context = contexts.getApplicationContext();
		showShareDialog("http://www.app.example/support/download/download.htm");
	}

	/** 显示分享 */
	protected static void showShareDialog(final String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(ShareConstants.shareTitle);
		oks.setTitleUrl(url);
		oks.setText(ShareConstants.shareText);
		// 分享图片的本地路径
		oks.setImagePath(saveShareIcon(context));
		oks.setUrl(url);
		oks.setComment(url);
		oks.setSiteUrl(url);
		oks.setSilent(false);
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals("classic")) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}
		oks.setDialogMode();
        oks.disableSSOWhenAuthorize();// 授权时不使用单点登录
        
        // The same bitmap is passed as normal and pressed icon, so the button looks the same in
        // both states.
        oks.setCustomerLogo
        (
        		BitmapFactory.decodeResource(context.getResources(), R.drawable.share_ic_messages)/*icon*/,
        		BitmapFactory.decodeResource(context.getResources(), R.drawable.share_ic_messages)/*press icon*/, 
        		context.getResources().getString(R.string.more_sms)/*label*/,
        		new View.OnClickListener()
        		{
        			@Override
        			public void onClick(View arg0)
        			{
        				// The empty smsto: URI opens a compose screen with no recipient filled in.
        				Uri smsToUri = Uri.parse("smsto:");
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        				// The body is title, a full-width comma, text, then the URL with no
        				// separator before it.
        				intent.putExtra("sms_body", ShareConstants.shareTitle + "，" + ShareConstants.shareText + url);
        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				context.startActivity(intent);
        			}
        		}
        );
        
        oks.setCustomerLogo
        (
        		BitmapFactory.decodeResource(context.getResources(), R.drawable.share_ic_copylink)/*icon*/,
        		BitmapFactory.decodeResource(context.getResources(), R.drawable.share_ic_copylink)/*press icon*/, 
        		context.getResources().getString(R.string.more_copy)/*label*/,
        		new View.OnClickListener()
        		{
        			@Override
        			public void onClick(View arg0)
        			{
        				// Copies the same combined string the SMS button sends, using the older
        				// text-only clipboard class.
        				android.text.ClipboardManager mCm = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        				mCm.setText(ShareConstants.shareTitle + "，" + ShareConstants.shareText + url);
        				Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
        			}
        		}
        );

		oks.show(context, "share_ic_code");

		// The callback receives the same combined string as the SMS and copy buttons.
		oks.setShareContentCustomizeCallback(new ShareTextCustomizer(ShareConstants.shareTitle + "，" + ShareConstants.shareText + url));


	}

	/**
	 * 将分享图标保存到本地
	 */
	private static String saveShareIcon(Context context) {
		String path = null;
		try {
			// The file name is appended to the returned string with no separator added here.
			path = h.e(context, null) + "yyz_share_icon.jpg";
			File file = new File(path);
			// The logo is written only when the file is missing, so later calls reuse the existing
			// file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yyz_icon_logo);
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (path != null) {
				new File(path).delete();
			}
			path = null;
		}
		return path;
	}

}
