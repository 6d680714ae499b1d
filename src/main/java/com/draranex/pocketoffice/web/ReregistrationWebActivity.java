/*
 * Shows a web page in a WebView, with the URL and title taken from the launching Intent, and gives
 * the page a JSInterface that reports back through mHandler as Messages. Links to another origin
 * open in the external browser, and load errors show a bundled error page. When the page asks for
 * a file, the activity stores the page's ValueCallback in a field and starts a chooser. That
 * chooser offers picking an image and, if possible, taking a camera photo. onActivityResult
 * answers the stored callback and then clears it. initUI must run before setWebviewClient, because
 * it assigns mWebView.
 */
package com.draranex.pocketoffice.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.web.js.JSInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.draranex.pocketoffice.web.utils.WebGoActivityUtils;

public class ReregistrationWebActivity extends BaseActivityNoWhiteEdge {

	private WebView mWebView;
	private ProgressBar progressBar;// 加载对话框
	private WebSettings mWebSettings;

    /**
     * Request code for the array-based callback from onShowFileChooser; FILECHOOSER_RESULTCODE
     * serves the single-Uri callback from the openFileChooser overloads, so onActivityResult can
     * tell which callback to answer.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * createImageFile sets this to the photo's absolute path, and getDefaultIntent then prefixes
     * it with "file:", so that Uri.parse in onActivityResult yields a file URI.
     */
    private String mCameraPhotoPath;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.re_registration_activity);
		setDefualtHeadContentView();

		initUI();
		initTitle();
		setWebviewClient();
	}

	private void initTitle() {
		TitleBarHolder holder = new TitleBarHolder(this);
		holder.setBackButton(R.drawable.cceim_ic_return_title, null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ReregistrationWebActivity.this.finish();

					}
				})
				.setTitle(getIntent().getStringExtra(WebURL.WEB_TITLE))
				.setContactNameClick(0, new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	}

	private void initUI() {
		// mHandler is a field initializer, so it already exists here and the interface can post
		// page events to it.
		JSInterface jsiface = new JSInterface(getApplicationContext(), mHandler);

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		// The page reaches the interface object under the name held in jsiface.JSSTR.
		mWebView.addJavascriptInterface(jsiface, jsiface.JSSTR);

		mWebView.loadUrl(getIntent().getStringExtra(WebURL.WEB_URL));
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);// 支持js
		mWebSettings.setSaveFormData(true);// 保存表单数据
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setSupportZoom(false);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAllowContentAccess(true);
		// With LOAD_NO_CACHE, every load goes to the network instead of using cached copies.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		mWebView.setWebChromeClient(mWebChromeClient);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
	}

	private void setWebviewClient() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A non-null URL that is not tel: and does not share the origin of the starting
				// URL goes to the browser. For example, a link to a different host than the
				// starting page leaves the app, while same-origin links and tel: links are loaded
				// below in this WebView.
				if (url != null && !url.startsWith("tel:") && !WebGoActivityUtils.isSameOrigin(getIntent().getStringExtra(WebURL.WEB_URL), url)) {
					WebGoActivityUtils.openInBrowser(ReregistrationWebActivity.this, url);
					return true;
				}
				view.loadUrl(url);
				// Both branches return true, so the WebView never navigates on its own, and every
				// in-app load goes through the explicit loadUrl call.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error replaces the current page with the asset error.html.
				view.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}

	/**
	 * Builds DCIM/Camera/img_<yyyyMMdd_HHmmss>.jpg on external storage, creating the directory if
	 * needed. Two calls within the same second get the same name, and the existing file is reused.
	 * An IOException is only printed, so the File is still returned.
	 */
	private File createImageFile() {
		@SuppressLint("SdCardPath") File directory = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
		directory.mkdirs();
		Date time = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("'img'_yyyyMMdd_HHmmss", Locale.getDefault());
		String fileName = df.format(time)+".jpg";
		File photoFile = new File(directory, fileName);
		mCameraPhotoPath = photoFile.getAbsolutePath();
		if (!photoFile.exists()) {
			try {
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return photoFile;
	}

	/**
	 * Returns a chooser whose main intent picks any image through ACTION_GET_CONTENT. A camera
	 * capture intent writing to the new file is added as an extra choice only when some activity
	 * resolves ACTION_IMAGE_CAPTURE.
	 */
	private Intent getDefaultIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
				// This extra gets the plain absolute path; the stored field is given the "file:"
				// prefix just below.
				takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
			} catch (Exception ex) {
				// Error occurred while creating the File
				Log.e("WebViewSetting", "Unable to create Image File", ex);
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			} else {
				takePictureIntent = null;
			}
		}
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		fileIntent.setType("image/*");
		// With no camera option, this is an empty array, and the chooser lists only image pickers.
		Intent[] intentArray = (takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0]);
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		return chooserIntent;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private WebChromeClient mWebChromeClient = new WebChromeClient(){
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// Answering a still-pending earlier request with null lets the page finish that
			// request before the new callback takes its place. Returning true tells the WebView
			// the app will deliver the result.
			if (mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;
			startActivityForResult(getDefaultIntent(), INPUT_FILE_REQUEST_CODE);
			return true;
		}

		// These overloads carry no @Override; older WebView versions call methods of these
		// signatures for file inputs. Each one overwrites mUploadMessage.
		public void openFileChooser(ValueCallback<Uri> uploadMessage) {
			mUploadMessage = uploadMessage;
			startActivityForResult(getDefaultIntent(), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			startActivityForResult(getDefaultIntent(), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			startActivityForResult(getDefaultIntent(), FILECHOOSER_RESULTCODE);
		}
	};

	@Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // In the single-Uri path, a cancel or an empty result delivers null, and the callback is
        // cleared so the next request starts fresh.
        if(requestCode == FILECHOOSER_RESULTCODE){
            if (null == this.mUploadMessage) {
                return;
            }
            Uri result = null;
                if (resultCode != RESULT_OK) {
                    result = null;
                } else {
                    result = intent == null ? null : intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
        }else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent == null || intent.getDataString() == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

	/**
	 * Dispatches on msg.what as posted by JSInterface, running on the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3000:
				final int code = msg.arg1;
				// For code 906, a broadcast with type 520 and a fixed message is sent through the
				// application context, and no dialog is shown.
				if (code == 906) {
					Intent i3 = new Intent();
					i3.setAction("com.draranex.pocketoffice.broadcast.alarm");
					i3.putExtra("type", 520);
					i3.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
					PofficeApp.getAppContext().sendBroadcast(i3);
					return;
				}
				try {

					// Any other code shows msg.obj, cast to String, as the dialog text. OK closes
					// the dialog, and only for code 200 it also finishes this activity.
					Dialog dialog = DialogUtils.createTextDialog(ReregistrationWebActivity.this, new DialogUtils.DialogCallback() {
						@Override
						public boolean onCancelClick(View v) {
							return false;
						}

						@Override
						public boolean onNeutralClick(View v) {
							return false;
						}

						@Override
						public boolean onOkClick(View v) {
							if (code == 200) {
								ReregistrationWebActivity.this.finish();
							}
							return true;
						}

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup customViewLayout) {

						}
					}, "提示", (String) msg.obj);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5000:
				// Only a String payload is used. It becomes the star level of the User passed in
				// the "user" extra, and the update is skipped when that extra is absent.
				if(!(msg.obj instanceof String)){
					return;
				}
				User suser = (User) getIntent().getSerializableExtra("user");
				if(null!=suser){
					suser.setStarLevel((String) msg.obj);
					DataManager.getInstance(mContext).getUserState(suser);
				}
				break;

			case 1000:
				try {
					// Shows a fixed message. OK opens LoginActivity in a new task, refreshes
					// RegistrationStore, sets result -1 (the value of RESULT_OK) and finishes.
					Dialog dialog_2 = DialogUtils.createTextDialog(ReregistrationWebActivity.this, new DialogUtils.DialogCallback() {

						@Override
						public boolean onOkClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							RegistrationStore.refresh(getApplicationContext());
							setResult(-1);
							ReregistrationWebActivity.this.finish();
							return true;
						}

						@Override
						public void onInitDialog(Dialog dialog, ViewGroup customViewLayout) {

						}

						@Override
						public boolean onCancelClick(View v) {
							return false;
						}

						@Override
						public boolean onNeutralClick(View v) {
							return false;
						}
					}, "提示", "您的帐号在别处登录,请重新登录!");
					dialog_2.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
