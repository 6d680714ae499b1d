/*
 * Builds the app's dialogs through static factory methods that inflate custom layouts and wire
 * their buttons. The general path runs createConfigurableDialog, then bindButtons, then
 * DialogCallback. One shared listener routes each button click to the callback, which decides by
 * its boolean return whether the dialog closes. Then onInitDialog fills the content container. The
 * text and list variants wrap a caller's callback so their own content is added first. The two
 * update dialogs read the saved download state through UpdateChecker. They either open the package
 * installer on a verified APK in the StorageUtils folder, or start or cancel an ApkDownloader
 * download. showLoading, dismissLoading and isLoadingDismissed share one static loadingDialog, so
 * at most one loading dialog is referenced at a time.
 */
package com.draranex.pocketoffice.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.contacts.CallBackHelper;
import com.draranex.pocketoffice.tools.registration.EditTextBinder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DialogUtils {

	/**
	 * Hooks for the configurable dialog: onInitDialog runs once during creation, and each visible
	 * button calls its click method, whose true return dismisses the dialog.
	 */
	public interface DialogCallback {
		/**
		 * contentLayout is the fl_cc_dialog_continer view inside the default layout where callers
		 * add their own views; it is called after the dialog's view is set and before anything
		 * shows the dialog.
		 */
		void onInitDialog(final Dialog dialog, ViewGroup contentLayout);

		/**
		 * 在默认ForemanDialog中，R.Id.btn_close按钮被点击时的回调（如果隐藏close按钮，则不会被回调）
		 * 
		 * @return 点击按钮后是否hide windows
		 */
		boolean onCancelClick(View v);

		/**
		 * 在默认ForemanDialog中，R.Id.ok按钮被点击时的回调
		 * 
		 * @return 点击按钮后是否hide windows
		 */
		boolean onOkClick(View v);

		/**
		 * 在默认ForemanDialog中，R.Id.neutral按钮被点击时的回调
		 * 
		 * @return 点击按钮后是否hide windows
		 */
		boolean onNeutralClick(View v);
	}

	/**
	 * createListDialog calls bindListView right after onInitDialog with the ListView it inflated,
	 * so adapters can be attached there.
	 */
	public interface ListDialogCallback extends DialogCallback {
		/**
		 * 在onInitDialog中调用
		 */
		void bindListView(ListView listView);
	}

	/**
	 * 显示设置默认区号对话框
	 * 
	 * @param context
	 * @return
	 */
	public static AlertDialog createAreaCodeDialog(final Context context) {
		// The dialog object is created first so the click listeners below can capture it and
		// dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).create();
		View areaCodeLayout = LayoutInflater.from(context).inflate(
				R.layout.beim_dilao_default_code, null);
		final Button clearButton = (Button) areaCodeLayout
				.findViewById(R.id.btn_code_clear);
		final EditText codeEdit = (EditText) areaCodeLayout
				.findViewById(R.id.et_default_code);
		final TextView cityName = (TextView) areaCodeLayout
				.findViewById(R.id.tv_city_name);
		// On every edit the clear button shows only while there is text, and the city label is
		// looked up once the code has three or more characters. For example, "01" blanks the
		// label, while "010" asks DataManager for a name.
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				// 区号超过两位时显示城市名，城市名为空表示区号无效
				if (s.length() > 2) {
					cityName.setText(DataManager.getInstance(context).getAreaName(s.toString()));
				} else {
					cityName.setText("");
				}
			}
		});
		areaCodeLayout.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		areaCodeLayout.findViewById(R.id.btn_done).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The city label doubles as validation: done saves the code only when the
						// lookup produced a non-empty name, so a code of two characters or fewer
						// can never be saved.
						String city = cityName.getText().toString();
						String areaCode = codeEdit.getText().toString();
						if (!TextUtils.isEmpty(city)) {
							CallBackHelper.CallSettings.getInstance(context)
									.setDefaultCode(areaCode);
							dialog.dismiss();
						} else {
							// On an invalid code the dialog stays open and the toast is posted to
							// the view's queue, so it runs on the UI thread after this click
							// returns.
							v.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "请输入正确的区号",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
		areaCodeLayout.findViewById(R.id.btn_code_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting empty text also fires onTextChanged, which hides this button and
						// blanks the city label.
						codeEdit.setText("");
						clearButton.setVisibility(View.GONE);
					}
				});
		// Prefilling happens after the watcher is attached, so a saved code immediately shows the
		// clear button and its city name.
		codeEdit.setText(CallBackHelper.CallSettings.getInstance(context)
				.getDefaultCode());
		// Zero spacing lets the inflated layout fill the dialog frame edge to edge.
		dialog.setView(areaCodeLayout, 0, 0, 0, 0);
		return dialog;
	}

	/**
	 * 显示默认Foreman对话框
	 * 
	 * @param context
	 * @param callback
	 * @param title
	 * @return
	 */
	public static AlertDialog createCallbackDialog(Context context,
			DialogCallback callback, String title) {
		// Shows ok and cancel with the layout's default labels and hides neutral.
		return createConfigurableDialog(context, callback, title, true, true,
				false, null, null, null);
	}

	/**
	 * 创建CallerDialog，然后可以在DialogCallback#onInitDialog中进行自定义
	 * 
	 * @param callback
	 *            回调，可以为null
	 * @param showOk
	 *            是否显示ok按钮
	 * @param showCancel
	 *            是否显示取消按钮
	 * @param showNeutral
	 *            是否显示Neutral按钮
	 * @param okText
	 *            ok按钮显示的内容
	 * @param cancelText
	 *            取消按钮显示的内容
	 * @param neutralText
	 *            Neutral按钮显示的内容
	 * @return
	 */
	public static AlertDialog createConfigurableDialog(final Context context,
			final DialogCallback callback, String title,
			boolean showOk, boolean showCancel, boolean showNeutral,
			String okText, String cancelText, String neutralText) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final AlertDialog dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).create();
		// Order: inflate, wire buttons, set title and view, then let the callback fill the content
		// container, all before any caller can show the dialog.
		View dialogView = inflateDefaultView(inflater);
		dialogView = bindButtons(dialog, dialogView, callback,
				showOk, showCancel, showNeutral, okText, cancelText, neutralText);
		dialog.setTitle(title);
		dialog.setView(dialogView, 0, 0, 0, 0);
		// With a null callback the container stays empty and every button click is ignored,
		// because the shared listener checks the callback too, so nothing but code calling dismiss
		// closes the dialog.
		if (callback != null) {
			callback.onInitDialog(
					dialog,
					(ViewGroup) dialogView
							.findViewById(R.id.fl_cc_dialog_continer));
		}

		// Neither the back key nor an outside touch closes it; only a callback returning true or a
		// direct dismiss does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static Dialog createForceUpdateDialog(Context context,
			 final ConnectivityManager connectivityManager,
			  PackageModel packageModel, View.OnClickListener closeOnClickListener, View.OnClickListener okOnClickListener) {
		// A plain Dialog with a borderless style and no title bar, so the inflated layout supplies
		// its own title and buttons.
		final Dialog dialog = new Dialog(context,
				R.style.DisableDialogBorder);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final String title = context.getString(R.string.update_manager_update_title);
		final String update_now = context.getString(R.string.update_manager_update_now);
		final String update_later = context.getString(R.string.update_manager_update_later);
		final String update_new = context.getString(R.string.update_manager_update_note);
		final String update_wifi = context.getString(R.string.update_manager_update_wifi);
		// info stays empty if reading the installed package or building the text throws, leaving
		// the message blank.
		String info="";
		PackageInfo pkgInfo;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(
			    context.getPackageName(), 0);
			 info ="当前版本(V" + pkgInfo.versionName + ")已不可用，请更新到最新版本(V"
			 		+ packageModel.showVersion + ")"+ update_new + packageModel.desc + update_wifi;
		} catch (Exception e) {
				e.printStackTrace();
			}
		
		//判断是否下载过apk包
		boolean _apkDownloadStatus = false;// 安装包下载状态，true:已下载，false:未下载
		// The APK counts as downloaded only when the saved flag is set and the saved version code
		// equals targetVersion parsed as a long. For example, flag true, saved 105 and
		// targetVersion "105" gives true. An unparsable targetVersion falls back to 0.
		if (UpdateChecker.getApkDownloadStatus(context)) {
			long target_version = 0;
			try {
				target_version = Long.valueOf(packageModel.targetVersion);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (UpdateChecker.getApkDownloadVersionCode(context) == target_version) {
				_apkDownloadStatus = true;
			}
		}
		// Captured as final so the listeners can use it; it is computed once here and not
		// refreshed while the dialog is open.
		final boolean apkDownloadStatus = _apkDownloadStatus;

		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_ios_theme, null);
		TextView dialogInfo = (TextView) view.findViewById(R.id.tv_info);
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		// Neither button in this dialog dismisses it; closing is left to the caller's listeners.
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WiFi下且未下载安装包时，后台静默下载
				if (connectivityManager != null) {
					// Any missing network, a disconnected state or a non-Wi-Fi type skips the
					// background download without notice.
					if (connectivityManager.getActiveNetworkInfo() != null
							&& connectivityManager.getActiveNetworkInfo().isConnected()) {
						if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
							if (!apkDownloadStatus
									&& !ApkDownloader.downloading) {// 如果没有下载好安装包,则下载
								// 获取下载数据
								long target_version = 0;
								String version_name = "";
								try {
									target_version = Long
											.valueOf(packageModel.targetVersion);
									version_name = String.valueOf(packageModel.showVersion);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								// The cancel flag is reset before starting because the ok button
								// may have set it to stop an earlier silent download; the first
								// argument true requests a silent download.
								ApkDownloader.getInstance(context).setCancelled(
										false);
								ApkDownloader.getInstance(context).downloadApk(
										true, target_version, version_name, packageModel.filepath);
							}
						}
					}
				}
				if (closeOnClickListener != null)
					closeOnClickListener.onClick(v);
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {// 立即升级
															// ：如果已经下载好安装包，提示安装；否则进行升级。
			@Override
			public void onClick(View v) {
				// Install path: the APK is expected at the app folder plus "acme_suite_", the
				// saved version name and ".apk".
				if (apkDownloadStatus) {
					// 提示安装
					File sdFileDir = StorageUtils.getAppDirectory();
					// A missing folder, a missing file or a failed signature check all show the
					// same toast and clear the saved flag, and their early returns skip
					// okOnClickListener.
					if (sdFileDir == null) {
						Toast.makeText(context, "无法找到安装包,请重新下载!",
								Toast.LENGTH_LONG).show();
						UpdateChecker.setApkDownloadStatus(context, false);
						return;
					} else if (!sdFileDir.exists()) {
						Toast.makeText(context, "无法找到安装包,请重新下载!",
								Toast.LENGTH_LONG).show();
						UpdateChecker.setApkDownloadStatus(context, false);
						return;
					} else {
						String apk_full_name = "acme_suite_"
								+ UpdateChecker
										.getApkDownloadVersionName(context)
								+ ".apk";
						File apkFile = new File(sdFileDir, apk_full_name);

						if (!apkFile.exists() || !isApkFromSamePublisher(context, apkFile)) {// apk包不存在或签名不符
						// 显示Toast
						// 重置标志位
							Toast.makeText(context, "无法找到安装包,请重新下载!",
									Toast.LENGTH_LONG).show();
							UpdateChecker.setApkDownloadStatus(context, false);
							return;
						} else {// apk包存在

							// Opens the file with the package-archive MIME type so the system
							// installer handles it; NEW_TASK is added because the context may not
							// be an Activity.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse("file://" + sdFileDir + "/"
											+ apk_full_name),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				} else {
					// Not downloaded: a foreground download (first argument false) starts unless
					// one is already running. If a silent one is running, this click only flags it
					// cancelled and starts nothing, so a second tap is needed to download.
					if (!ApkDownloader.downloading) {// 服务并没有在下载安装包
						long target_version = 0;
						String version_name = "";
						try {
							target_version = Long
									.valueOf(packageModel.targetVersion);
							version_name = String.valueOf(packageModel.showVersion);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						ApkDownloader.getInstance(context).setCancelled(false);
						ApkDownloader.getInstance(context).downloadApk(false,
								target_version, version_name, packageModel.filepath);
					} else {// 服务正在下载安装包
						if (ApkDownloader.silent) {// 服务正在静默下载
							// 停止服务
							ApkDownloader.getInstance(context)
									.setCancelled(true);
						}
					}
				}
				// Runs after a download start or an install launch, but not after the early
				// returns above.
				if (okOnClickListener != null) {
					okOnClickListener.onClick(v);
				}
			}
		});
		titleView.setText(title);
		dialogInfo.setText(info);
		dialogInfo.setGravity(Gravity.LEFT);
		btn_ok.setText(update_now);
		btn_close.setText(update_later);
		dialog.setContentView(view);
		// Back key and outside touches are both blocked, so the user must pick a button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}


	public static Dialog createTextDialog(final Context context,
			final DialogCallback dialogCallback, String title,
			final String text) {
		// Wraps the caller's callback: the given text is inflated into the container before the
		// caller's onInitDialog runs, and all clicks are forwarded. It is built on createOkDialog,
		// so only ok shows.
		return createOkDialog(context, new DialogCallback() {
			@Override
			public void onInitDialog(Dialog dialog, ViewGroup contentLayout) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View textLayout = inflater.inflate(
						R.layout.pocket_dialog_textview_layout, null);
				((TextView) textLayout.findViewById(R.id.tv_content_info))
						.setText(text);
				contentLayout.addView(textLayout);
				if (dialogCallback != null) {
					dialogCallback.onInitDialog(dialog, contentLayout);
				}
			}

			@Override
			public boolean onCancelClick(View v) {
				if (dialogCallback != null) {
					return dialogCallback.onCancelClick(v);
				}
				// Without a caller callback every click returns false, so ok never dismisses this
				// dialog.
				return false;
			}

			@Override
			public boolean onNeutralClick(View v) {
				if (dialogCallback != null) {
					return dialogCallback.onNeutralClick(v);
				}
				return false;
			}

			@Override
			public boolean onOkClick(View v) {
				if (dialogCallback != null) {
					return dialogCallback.onOkClick(v);
				}
				return false;
			}
		}, title);
	}

	public static Dialog createListDialog(final Context context,
			final ListDialogCallback listCallback, String title) {
		// Only the cancel button (btn_close) is shown; ok and neutral are hidden by the flags at
		// the end.
		return createConfigurableDialog(context, new DialogCallback() {
			@Override
			public void onInitDialog(Dialog dialog, ViewGroup contentLayout) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View textLayout = inflater.inflate(
						R.layout.cc_dialog_listview_layout, null);
				ListView listView = (ListView) textLayout
						.findViewById(R.id.lv_content);
				// The list layout is added before the caller's onInitDialog, so the caller already
				// finds it in the container.
				contentLayout.addView(textLayout);
				if (listCallback != null) {
					listCallback.onInitDialog(dialog, contentLayout);
					listCallback.bindListView(listView);
				}
			}

			@Override
			public boolean onCancelClick(View v) {
				if (listCallback != null) {
					return listCallback.onCancelClick(v);
				}
				return false;
			}

			@Override
			public boolean onNeutralClick(View v) {
				if (listCallback != null) {
					return listCallback.onNeutralClick(v);
				}
				return false;
			}

			@Override
			public boolean onOkClick(View v) {
				if (listCallback != null) {
					return listCallback.onOkClick(v);
				}
				return false;
			}
		}, title, false, true, false, null, null, null);
	}

	/**
	 * 显示默认编辑页面对话框
	 * 
	 * @param context
	 * @param bindEditText
	 * @return
	 */
	public static AlertDialog createEditTextDialog(Context context,
			EditTextBinder bindEditText) {

		final AlertDialog dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).create();
		// Unlike the configurable dialogs, this one is cancelable by the back key; only outside
		// touches are blocked.
		View editTextLayout = LayoutInflater.from(context).inflate(
				R.layout.pocket_ui_edit_text_dialog, null);
		final EditTextBinder binder = bindEditText;
		editTextLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Hides the soft keyboard before dismissing so it does not stay over the screen
				// after the dialog is gone.
				InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				
				dialog.dismiss();
				
			}
		});
		
		// The skip button is hidden here, although its listener is still attached below.
		editTextLayout.findViewById(R.id.btn_skip).setVisibility(View.GONE);

		editTextLayout.findViewById(R.id.btn_skip).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if(inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						
						dialog.dismiss();
					}
				});

		final EditText infoEdit = (EditText) editTextLayout
				.findViewById(R.id.et_text_info);
		
		// A length filter caps input at 50 characters; filters also apply to text set from code.
		infoEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		
		final View doneButton = editTextLayout
				.findViewById(R.id.btn_done);
		// Done hides the keyboard and hands the EditText itself to the binder, but does not
		// dismiss; closing after done is up to the binder.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String newinfo = infoEdit.getText().toString().trim();
				
				InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				binder.bind(infoEdit);
			}
		});

		dialog.setView(editTextLayout, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 显示默认完成或编辑对话框
	 * 
	 * @param context
	 * @param name对话框标题
	 * @param info对话框提示消息
	 * @param ok确定按钮内容
	 * @param close关闭按钮内容
	 * @param listener确定按钮事件监听
	 * @return
	 */
	public static AlertDialog createFinishDialog(Context context, String name,
			String info, String ok, String close, View.OnClickListener listener) {
		// Delegates with no cancel listener; close still dismisses the dialog.
		return createFinishDialogWithCancel(context, name, info, ok, close,
				listener, null);
	}

	/**
	 * 显示默认完成和取消对话框
	 * 
	 * @param context
	 * @param name
	 * @param info
	 * @param ok
	 * @param close
	 * @param listener
	 * @param cancelListener
	 * @return
	 */
	public static AlertDialog createFinishDialogWithCancel(Context context,
			String name, String info, String ok, String close,
			final View.OnClickListener listener,
			final View.OnClickListener cancelListener) {

		final AlertDialog dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).create();
		final View editProfileFinishDialog = LayoutInflater.from(context)
				.inflate(R.layout.pocket_ui_me_edit_profile_finish_dialog,
						null);
		// Each button runs its listener first and dismisses afterwards, so the listener runs while
		// the dialog is still showing.
		editProfileFinishDialog.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (cancelListener != null) {
							cancelListener.onClick(v);
						}
						dialog.dismiss();
					}
				});
		editProfileFinishDialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(v);
						}
						dialog.dismiss();
					}
				});
		// A null argument keeps the label from the layout, so callers can override any subset of
		// the four texts.
		if (name != null) {
			((TextView) editProfileFinishDialog.findViewById(R.id.tv_name))
					.setText(name);
		}
		if (info != null) {
			((TextView) editProfileFinishDialog
					.findViewById(R.id.tv_delete_info)).setText(info);
		}
		if (ok != null) {
			((TextView) editProfileFinishDialog.findViewById(R.id.btn_ok))
					.setText(ok);
		}
		if (close != null) {
			((TextView) editProfileFinishDialog.findViewById(R.id.btn_close))
					.setText(close);
		}
		dialog.setView(editProfileFinishDialog, 0, 0, 0, 0);
		return dialog;
	}

	/**
	 * 显示默认单按钮对话框
	 * 
	 * @param context
	 * @param info
	 *            ，对话框提示消息
	 * @param listener
	 *            ，单按钮事件监听
	 * @param okstring
	 *            ，按钮内容
	 */
	public static Dialog createSingleButtonDialog(Context context,
			String info, View.OnClickListener listener, String okstring) {
		final Dialog dialog = new Dialog(context,
				R.style.DisableDialogBorder);

		// The title bar must be turned off before setContentView; the framework rejects window
		// features requested after content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View tipsDialog = LayoutInflater.from(context).inflate(
				R.layout.pocket_dialog_tips, null);

		final Button okbtn = (Button) tipsDialog.findViewById(R.id.btn_ok);

		if (info != null) {
			okbtn.setText(okstring);
		}
		// The listener runs before dismiss; a null listener just closes the dialog.
		okbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		if (info != null) {
			((TextView) tipsDialog.findViewById(R.id.tv_info)).setText(info);
		}
		dialog.setContentView(tipsDialog);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	/**
	 * 显示默认双按钮对话框
	 * 
	 * @param context
	 * @param name
	 *            ，对话框标题
	 * @param info
	 *            ，对话框提示消息
	 * @param ok
	 *            ，确定按钮内容
	 * @param close
	 *            ，关闭按钮内容
	 * @param listener
	 *            ，确定按钮事件监听
	 * @param listener2
	 *            ，取消按钮事件监听
	 */
	public static AlertDialog createTwoButtonDialog(Context context,
			String name, String info, String ok, String close,
			final View.OnClickListener listener,
			final View.OnClickListener listener2) {
		// Same wiring as createFinishDialogWithCancel on a second layout: listener belongs to ok
		// and listener2 to close, and both dismiss after running.
		final AlertDialog dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).create();
		final View editProfileFinishDialog = LayoutInflater.from(context)
				.inflate(R.layout.im_ui_me_edit_profile_finish_dialog_two,
						null);

		editProfileFinishDialog.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (listener2 != null)
							listener2.onClick(v);
						dialog.dismiss();
					}
				});
		editProfileFinishDialog.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null)
							listener.onClick(v);
						dialog.dismiss();
					}
				});
		if (name != null) {
			((TextView) editProfileFinishDialog.findViewById(R.id.tv_name))
					.setText(name);
		}
		if (info != null) {
			((TextView) editProfileFinishDialog
					.findViewById(R.id.tv_delete_info)).setText(info);
		}
		if (ok != null) {
			((TextView) editProfileFinishDialog.findViewById(R.id.btn_ok))
					.setText(ok);
		}
		if (close != null) {
			((TextView) editProfileFinishDialog.findViewById(R.id.btn_close))
					.setText(close);
		}
		dialog.setView(editProfileFinishDialog, 0, 0, 0, 0);
		return dialog;
	}
	
	public static Dialog createTipDialog(Context context,
			String info, View.OnClickListener listener, String okstring) {
		final Dialog dialog = new Dialog(context,
				R.style.DisableDialogBorder);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View tipsDialog = LayoutInflater.from(context).inflate(
				R.layout.pocket_dialog_text_defalut, null);

		final Button okbtn = (Button) tipsDialog.findViewById(R.id.btn_ok);

		 // Close, neutral and the divider lines next to them are all hidden, leaving only ok in
		 // the default-style layout.
		 final View cnelbtn = tipsDialog
		 .findViewById(R.id.btn_close);
		 cnelbtn.setVisibility(View.GONE);
		final View closeline = tipsDialog.findViewById(R.id.btn_closeline);
		closeline.setVisibility(View.GONE);
		
		final View neutralline = tipsDialog.findViewById(R.id.btn_neutralline);
		neutralline.setVisibility(View.GONE);
		
		final View neutral = tipsDialog.findViewById(R.id.btn_neutral);
		neutral.setVisibility(View.GONE);
		
		 // okstring is always applied, so a null value leaves the button without text.
		 okbtn.setText(okstring);
		okbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});

		if (info != null) {
			((TextView) tipsDialog.findViewById(R.id.tv_info)).setText(info);
		}
		dialog.setContentView(tipsDialog);

		dialog.setCancelable(false);
		// Neither the back key nor an outside touch closes it; only ok does.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
	
	/**
	 * @param context
	 * @param title进度框的标题
	 * @param message进度框的内容
	 * @param canCancel是否可以取消
	 * @return
	 */
	public static ProgressDialog createProgressDialog(Context context,
			String title, String message, boolean canCancel) {
		final ProgressDialog mProgressDialog = new ProgressDialog(context,
				AlertDialog.THEME_HOLO_LIGHT);
		if (title != null) {
			mProgressDialog.setTitle(title);
		}
		if (message != null) {
			mProgressDialog.setMessage(message);
		}

		// An indeterminate spinner with no percentage; canCancel decides whether the back key
		// cancels it.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(canCancel);

		return mProgressDialog;
	}

	private static View bindButtons(final Dialog dialog, View dialogView,
			final DialogCallback callback, boolean showOk, boolean showCancel,
			boolean showNeutral, String okText, String cancelText,
			String neutralText) {
		// The shared default layout must provide btn_ok, btn_close, line01 and line02; btn_neutral
		// is optional and is only touched when found.
		final Button bt_ok = (Button) dialogView.findViewById(R.id.btn_ok);
		final Button bt_cancel = (Button) dialogView
				.findViewById(R.id.btn_close);
		final Button bt_neutral = (Button) dialogView
				.findViewById(R.id.btn_neutral);
		TextView line01 = (TextView) dialogView.findViewById(R.id.line01);
		TextView line02 = (TextView) dialogView.findViewById(R.id.line02);
		// One listener serves all three buttons, dispatches by view id to the matching callback
		// method and dismisses only on a true return.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					boolean hideDialog = false;
					switch (v.getId()) {
					case R.id.btn_close:
						hideDialog = callback.onCancelClick(v);
						break;
					case R.id.btn_ok:
						hideDialog = callback.onOkClick(v);
						break;
					case R.id.btn_neutral:
						hideDialog = callback.onNeutralClick(v);
						break;
					default:
						break;
					}
					if (hideDialog) {
						dialog.dismiss();
					}
				}
			}
		};
		// Hidden buttons get no listener, and their divider goes with them: ok and neutral each
		// hide line02, while cancel hides line01.
		if (showOk) {
			bt_ok.setOnClickListener(onClickListener);
			// A null or empty text keeps the layout's default label.
			if (!TextUtils.isEmpty(okText)) {
				bt_ok.setText(okText);
			}
		} else {
			bt_ok.setVisibility(View.GONE);
			line02.setVisibility(View.GONE);
		}

		if (showCancel) {
			bt_cancel.setOnClickListener(onClickListener);
			if (!TextUtils.isEmpty(cancelText)) {
				bt_cancel.setText(cancelText);
			}
		} else {
			bt_cancel.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
		}

		if (bt_neutral != null) {
			if (showNeutral) {
				bt_neutral.setOnClickListener(onClickListener);
				if (!TextUtils.isEmpty(neutralText)) {
					bt_neutral.setText(neutralText);
				}
			} else {
				bt_neutral.setVisibility(View.GONE);
				line02.setVisibility(View.GONE);
			}
		}
		return dialogView;
	}

	public static View inflateDefaultView(LayoutInflater inflater) {
		// A null parent means the root's layout parameters from XML are not applied until the view
		// is added to a parent.
		return inflater.inflate(R.layout.pocket_dialog_defalut, null);
	}

	/**
	 * The one shared loading dialog; null means none is referenced, which is what
	 * isLoadingDismissed reports.
	 */
	private static Dialog loadingDialog;

	public static void dismissLoading() {
		// A no-op when nothing is referenced; clearing the field lets the next showLoading build a
		// fresh dialog.
		if (!isLoadingDismissed()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public static void showLoading(Activity activity, String progress_text) {

		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Returning false lets normal key handling go on after the back key clears the reference.
				if(keyCode ==KeyEvent.KEYCODE_BACK) {
					if(loadingDialog!=null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}

				}
				return false;
			}
		};
		
		// An existing dialog is reused and only gets the new text, so it stays tied to the
		// activity it was first built with, not the one passed now.
		if (loadingDialog == null) {
			loadingDialog = new AlertDialog.Builder(activity).create();
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(onKeyListener);

		// setContentView replaces the layout on each call, so the text view is looked up again
		// before the text is set.
		loadingDialog.setContentView(R.layout.dialog_loading);
		((TextView) loadingDialog.findViewById(R.id.tv_progress_text))
				.setText(progress_text);
		// If show throws, the reference is dropped so the state reads as dismissed.
		try {
			loadingDialog.show();
		} catch (Exception e) {
			loadingDialog = null;
		}
	}

	/**
	 * 创建只有一个ok按钮的dialog，点击后关闭
	 * 
	 * @param context
	 * @param callback
	 * @param title
	 * @return
	 */
	public static AlertDialog createOkDialog(Context context,
			DialogCallback callback, String title) {
		// Only ok is shown; it dismisses only if the callback returns true from onOkClick.
		return createConfigurableDialog(context, callback, title, true, false,
				false, null, null, null);
	}

	/**
	 * A boxed Boolean that is never null: true exactly when no loading dialog is referenced.
	 */
	public static Boolean isLoadingDismissed() {
		if (loadingDialog != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Accepts the file only when it parses as a package, its package name equals the running
	 * app's, and its signer set equals the installed app's. Sets compare without order: {A,B}
	 * matches {B,A}, but {A} does not match {A,B}. Any exception counts as a mismatch.
	 */
	private static boolean isApkFromSamePublisher(Context context, File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A non-forced variant that shares createForceUpdateDialog's download check and install or
	 * download logic, but is built on createFinishDialogWithCancel, so both buttons dismiss the
	 * dialog after their logic runs. Its message leaves out the installed version.
	 */
	public static Dialog createUpdateDialog(final Context context,
			final ConnectivityManager connectivityManager,
			final PackageModel packageModel) {
		// 获取资源语言
		String title = context.getString(R.string.update_manager_update_title);
		String update_now = context
				.getString(R.string.update_manager_update_now);
		String update_later = context
				.getString(R.string.update_manager_update_later);
		String update_new = context
				.getString(R.string.update_manager_update_new);
		String update_note = context
				.getString(R.string.update_manager_update_note);
		String update_wifi = context
				.getString(R.string.update_manager_update_wifi);
		// 获取升级提示信息
		final String info = update_new + packageModel.showVersion + update_note
				+ packageModel.desc + update_wifi;

		// 判断是否下载过apk包
		boolean _apkDownloadStatus = false;// 安装包下载状态，true:已下载，false:未下载
		if (UpdateChecker.getApkDownloadStatus(context)) {
			long target_version = 0;
			try {
				target_version = Long.valueOf(packageModel.targetVersion);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (UpdateChecker.getApkDownloadVersionCode(context) == target_version) {
				_apkDownloadStatus = true;
			}
		}
		final boolean apkDownloadStatus = _apkDownloadStatus;
		return createFinishDialogWithCancel(context, title, info, update_now,
				update_later, new View.OnClickListener() {// 立即升级 ：
															// 如果已经下载好安装包，提示安装；否则进行升级。

					@Override
					public void onClick(View v) {
						// The same install checks as the forced dialog, without early returns,
						// since the shared wrapper dismisses afterwards anyway.
						if (apkDownloadStatus) {
							// 提示安装
							File sdFileDir = StorageUtils.getAppDirectory();
							if (sdFileDir == null) {
								Toast.makeText(context, "无法找到安装包,请重新下载!",
										Toast.LENGTH_LONG).show();
								UpdateChecker.setApkDownloadStatus(context,
										false);
							} else if (!sdFileDir.exists()) {
								Toast.makeText(context, "无法找到安装包,请重新下载!",
										Toast.LENGTH_LONG).show();
								UpdateChecker.setApkDownloadStatus(context,
										false);
							} else {
								String apk_full_name = "acme_suite_"
										+ UpdateChecker
												.getApkDownloadVersionName(context)
										+ ".apk";
								File apkFile = new File(sdFileDir,
										apk_full_name);

								if (!apkFile.exists() || !isApkFromSamePublisher(context, apkFile)) {// apk包不存在或签名不符
								// 显示Toast
								// 重置标志位
									Toast.makeText(context, "无法找到安装包,请重新下载!",
											Toast.LENGTH_LONG).show();
									UpdateChecker.setApkDownloadStatus(context,
											false);
								} else {// apk包存在

									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(
											Uri.parse("file://" + sdFileDir
													+ "/" + apk_full_name),
											"application/vnd.android.package-archive");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							}
						} else {
							if (!ApkDownloader.downloading) {// 服务并没有在下载安装包
								long target_version = 0;
								String version_name = "";
								try {
									target_version = Long
											.valueOf(packageModel.targetVersion);
									version_name = String.valueOf(packageModel.showVersion);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								ApkDownloader.getInstance(context).setCancelled(
										false);
								ApkDownloader.getInstance(context).downloadApk(
										false, target_version, version_name, packageModel.filepath);
							} else {// 服务正在下载安装包
								if (ApkDownloader.silent) {// 服务正在静默下载
									// 停止服务
									ApkDownloader.getInstance(context)
											.setCancelled(true);
								}
							}
						}
					}
				}, new View.OnClickListener() {// 暂不升级
														// ：WiFi下且未下载安装包时，后台静默下载。

					@Override
					public void onClick(View v) {
						
						// Later: a silent download starts only on a connected Wi-Fi network when
						// no matching APK is saved and no download is running.
						if (connectivityManager != null) {
							if (connectivityManager.getActiveNetworkInfo() != null
									&& connectivityManager.getActiveNetworkInfo()
									.isConnected()) {
								if (connectivityManager.getActiveNetworkInfo()
										.getType() == ConnectivityManager.TYPE_WIFI) {
									if (!apkDownloadStatus
											&& !ApkDownloader.downloading) {// 如果没有下载好安装包,则下载
										// 获取下载数据
										long target_version = 0;
										String version_name = "";
										try {
											target_version = Long
													.valueOf(packageModel.targetVersion);
											version_name = String.valueOf(packageModel.showVersion);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
										ApkDownloader.getInstance(context).setCancelled(
												false);
										ApkDownloader.getInstance(context).downloadApk(
												true, target_version, version_name, packageModel.filepath);
									}
								}
							}
						}
					}
				});
	}
}
