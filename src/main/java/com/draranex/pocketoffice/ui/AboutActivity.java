/*
 * Shows the about screen with a version label and three rows: one starts an update check, one
 * opens the feedback screen, and one dials the service number. An update check runs UpdateChecker
 * on a background thread. Its listener turns each callback into a Message for the main-thread
 * handler, which clears the checking flag and shows a toast or a dialog. The checking flag stops a
 * second tap from starting another thread while one is running. Both dialog methods share the
 * inherited mAlarmDialog field, so only one dialog is on screen at a time.
 */
package com.draranex.pocketoffice.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.UpdateChecker;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;

/**
 * 调用关于界面
 */
public class AboutActivity extends BaseActivityNoWhiteEdge implements View.OnClickListener {

    /**
     * Bound in initViews; loadVersionName writes into it, so initViews must run first.
     */
    private TextView versionText;
    /** 版本名 */
    private String versionName = "远易站 V1.0";
    private RelativeLayout updateLayout;
    private RelativeLayout hotlineLayout;
    private RelativeLayout feedbackLayout;
    /**
     * Application context set in loadVersionName; the handler, onClick and the check thread all
     * use it, so it is null until onCreate has finished.
     */
    private Context context;

    /* ========================= 更新相关 ========================= */

    /** 正在检查更新 */
    private boolean checking = false;
    /** 消息code */
    private final int msgCheckFailed = 1;
    /** 发现新版本消息 */
    protected final int msgUpdateFound = 2;
    /** 已是最新版本消息 */
    private final int msgAlreadyLatest = 3;
    /** 检测完成 */
    private final int msgCheckDone = 4;

    /**
     * Runs on the thread that created the activity, so it may show toasts and dialogs that the
     * worker thread must not touch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 检查更新错误
                case msgCheckFailed:
                    checking = false;
                    Toast.makeText(context, "检查更新失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;

                // 检查成功，发现新版本
                case msgUpdateFound:
                    checking = false;
                    PackageModel model = (PackageModel) msg.obj;
                    // A validTag of 1 stores the tag as valid and offers the normal update dialog.
                    // Any other value stores it as invalid, sets the last check time to 0 and
                    // shows the dialog whose buttons send the task to the back.
                    if (model.validTag == 1) {
                        {
                            UpdateChecker.saveValidTag(context, true, model.showVersion, model.filepath);
                            showUpdateDialog(model);
                        }
                    } else {
                        UpdateChecker.saveValidTag(context, false, model.showVersion, model.filepath);
                        UpdateChecker.setLastCheckTime(context, 0);
                        showCurrentVersionCannotUseDialog(model);
                    }

                    break;

                case msgAlreadyLatest:
                    checking = false;
                    Toast.makeText(context, "已经是最新版本了!", Toast.LENGTH_SHORT).show();
                    break;

                case msgCheckDone:
                    checking = false;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * These callbacks run on the worker thread started in checkUpdate, so each one only posts a
     * message to handler.
     */
    private UpdateChecker.UpdateListener updateCallback = new UpdateChecker.UpdateListener() {

        @Override
        public void onError() {
            handler.sendEmptyMessage(msgAlreadyLatest);
        }

        @Override
        public void onSuccess(PackageModel packageInfo) {
            // obtainMessage returns a pooled Message already targeted at handler; the PackageModel
            // travels in obj and is cast back in the msgUpdateFound case.
            Message msg = handler.obtainMessage(msgUpdateFound);
            msg.obj = packageInfo;
            handler.sendMessage(msg);
        }

        @Override
        public void onServerListUpdated() {
            // Only clears the checking flag; no toast is shown.
            handler.sendEmptyMessage(msgCheckDone);
        }

    };

    private void loadVersionName() {
        // The shared context field is assigned here, so onCreate must call this before any click
        // can reach checkUpdate or the hotline row.
        context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // For example, a versionName of "2.3" gives the label prefix followed by "V2.3".
            versionName = "远易站 V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText.setText(versionName);
    }

    /**
     * 显示更新对话框
     * @param pack 下载地址信息
     */
    private void showUpdateDialog(PackageModel pack) {
        // Nothing is shown while the activity is finishing. A dialog that exists but is hidden is
        // dropped and replaced; one still showing makes this method return and keep it.
        if (!isFinishing()) {
            if (null != mAlarmDialog && !mAlarmDialog.isShowing()) {
                mAlarmDialog = null;
            } else if (null != mAlarmDialog && mAlarmDialog.isShowing()) {
                return;
            }

            mAlarmDialog = DialogUtils.createUpdateDialog(this,
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), pack);
            // If show() throws, the reference is cleared so the next call builds a fresh dialog.
            try {
                mAlarmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                mAlarmDialog = null;
            }
        }
    }

    private void initHeader() {
        new TitleBarHolder(this)
            .setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutActivity.this.finish();
                }
            })
            .setTitle("关于")
            .setContactNameClick(0, null);
    }

    /**
     * 功能：初始化UI控件
     */
    private void initViews() {
        versionText = (TextView) this.findViewById(R.id.tv_version);
        updateLayout = (RelativeLayout) this.findViewById(R.id.rl_gengxin);
        hotlineLayout = (RelativeLayout) this.findViewById(R.id.rl_hujiao);
        feedbackLayout = (RelativeLayout) this.findViewById(R.id.rl_yijian);

        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);

    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Checked on the main thread before any thread is created; on failure, checking stays
        // false so a later tap can retry.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "检查更新失败，请检查网络是否正常！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checking) {
            checking = true;
            new Thread() {
                public void run() {
                    // The check runs entirely on this thread, and its results come back only
                    // through updateCallback.
                    UpdateChecker checker = new UpdateChecker(context);
                    checker.setListener(updateCallback);
                    checker.checkUpdate();
                }
            }.start();
        }
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetworkAvailable() {
        // Returns false when the connectivity service or the active network is missing; otherwise
        // it returns NetworkInfo.isAvailable.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (conn == null) {
            isAvailable = false;
        } else {
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null) {
                isAvailable = false;
            } else {
                isAvailable = info.isAvailable();
            }
        }
        return isAvailable;
    }

    @Override
    public void onClick(View v) {
        // The update row reports an action and starts a check, the feedback row opens
        // FeedbackActivity, and the hotline row reports an action and dials.
        switch (v.getId()) {
            case R.id.rl_gengxin:
                StatisticsReporter.getInstance(mContext).reportAction("17040000");
                checkUpdate();
                break;
            case R.id.rl_yijian:
                Intent callintent = new Intent(this, FeedbackActivity.class);
                startActivity(callintent);
                break;
            case R.id.rl_hujiao:
                StatisticsReporter.getInstance(context).reportAction("11030000");
                Intent intent = new Intent();
                // ACTION_CALL dials immediately without a confirmation screen and needs the
                // CALL_PHONE permission; the number is the service_phone_number string prefixed
                // with "tel:".
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + context.getResources().getString(R.string.service_phone_number)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before the header and the version label, because loadVersionName writes
        // to versionText and sets context.
        setChildContentView(R.layout.about_activity);
        setDefualtHeadContentView();
        initViews();
        initHeader();
        loadVersionName();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void showCurrentVersionCannotUseDialog(PackageModel pack) {
        if (!isFinishing()) {
            if (null != mAlarmDialog && !mAlarmDialog.isShowing()) {
                mAlarmDialog = null;
            } else if (null != mAlarmDialog && mAlarmDialog.isShowing()) {
                return;
            }

            mAlarmDialog = DialogUtils.createForceUpdateDialog(this,
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), pack,
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AboutActivity.this.moveTaskToBack(true);
                        }
                    }, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AboutActivity.this.moveTaskToBack(true);
                        }
                    });
            try {
                mAlarmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                mAlarmDialog = null;
            }
        }
    }
}
