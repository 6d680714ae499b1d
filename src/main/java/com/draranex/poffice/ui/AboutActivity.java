/*
 * Shows the About screen: the version line plus rows for update checking, feedback and calling the
 * service number. onCreate has to call initViews before loadVersionName, because that method
 * writes into versionText. Tapping the update row checks the network first and then starts at most
 * one UpdateChecker, guarded by checkingUpdate. showDialog and showCurrentVersionCannotUseDialog
 * share the base class's mAlarmDialog, so only one update dialog is shown at a time.
 */
package com.draranex.poffice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.domain.PackageModel;
import com.draranex.poffice.tools.DialogHelper;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.statistics.StatisticsTracker;

@SuppressLint("HandlerLeak")
public class AboutActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * 版本号
     */
    private TextView versionText;
    /**
     * 版本号字符串
     */
    private String versionString = "远易站 V1.0";

    private final int stateOne = 1;
    protected final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;

    private RelativeLayout updateLayout;
    private RelativeLayout callLayout;
    private RelativeLayout feedbackLayout;

    /**
     * Set in loadVersionName; the call row in onClick reads it, so it is only non-null after
     * onCreate has run that method.
     */
    Context context;

    /**
     * checkUpdate sets this to true before starting an UpdateChecker, so repeated taps start no
     * further checker while it stays true.
     */
    boolean checkingUpdate;

    Handler handler = new VersionHandler(this);
    DialogHelper dialogHelper = new AlarmDialogHelper(this);

    /**
     * 加载版本号名称
     */
    private void loadVersionName() {
        context = getApplicationContext();
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            // With versionName "2.3", for example, the label becomes the fixed prefix followed by
            // "V2.3".
            versionString = "远易站 V" + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Needs versionText from initViews; called earlier, this line would throw
        // NullPointerException.
        versionText.setText(versionString);
    }

    final void showDialog(PackageModel packageModel) {
        // Skips the dialog while the activity is finishing, when its window can no longer host
        // one.
        if (!isFinishing()) {
            if (mAlarmDialog != null) {
                // An already visible dialog wins and the new request is dropped. A hidden one is
                // only dereferenced and replaced.
                if (mAlarmDialog.isShowing()) {
                    return;
                }
                mAlarmDialog = null;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            mAlarmDialog = DialogUtil.createUpdateDialog(this, connectivityManager, packageModel);
            try {
                // show can throw when the window token is gone. Clearing the reference makes the
                // next request build a new dialog.
                mAlarmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                mAlarmDialog = null;
            }
        }
    }

    /**
     * 初始化一体化抬头
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);

        titleBar.setLeftButton(R.drawable.cceim_ic_return_title, null, new TitleBarClickListener(this))
                .setTitle("关于").setRightButton(0, null);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        versionText = (TextView) this.findViewById(R.id.tv_version);
        updateLayout = (RelativeLayout) this.findViewById(R.id.rl_gengxin);
        callLayout = (RelativeLayout) this.findViewById(R.id.rl_hujiao);
        feedbackLayout = (RelativeLayout) this.findViewById(R.id.rl_yijian);

        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);

    }

    /**
     * 检查是否需要更新
     */
    private void checkUpdate() {

        boolean isNetworkAvailable = isNetworkAvailable();

        // Without a network the user only gets a toast, and checkingUpdate is left unchanged.
        if (!isNetworkAvailable) {
            Toast.makeText(this, "检查更新失败，请检查网络是否正常！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkingUpdate) {
            checkingUpdate = true;
            UpdateChecker checker = new UpdateChecker(this);
            checker.start();
        }

    }

    /**
     * 网络可用？
     *
     * @return true可用，反正不可用
     */
    private boolean isNetworkAvailable() {
        boolean success = false;
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            success = false;
        } else {


            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo == null) {
                success = false;
            } else {
                // Returns true only when the service exists, an active network is reported, and
                // that network is available; every other path returns false.
                if (networkInfo.isAvailable()) {
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_gengxin:
                // This branch passes the base class's mContext to the tracker, while the call
                // branch passes the context field set in loadVersionName.
                StatisticsTracker.getInstance(mContext).addEvent("17040000");
                checkUpdate();
                break;
            case R.id.rl_yijian:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_hujiao:
                StatisticsTracker.getInstance(context).addEvent("11030000");
                Intent intent1 = new Intent();
                // ACTION_CALL places the call directly, without the dialer confirming it, and
                // needs the CALL_PHONE permission. The number comes from the service_phone_number
                // string resource.
                intent1.setAction(Intent.ACTION_CALL);
                intent1.setData(Uri.parse("tel:"
                        + context.getResources().getString(R.string.service_phone_number)));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setChildContentView(R.layout.about_activity);
        // Steps run in this order so views exist before the title bar and version label use them.
        setDefualtHeadContentView();
        initViews();
        initTitleBar();
        loadVersionName();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void showCurrentVersionCannotUseDialog(PackageModel packageModel) {
        if (!isFinishing()) {
            if (mAlarmDialog != null) {
                if (mAlarmDialog.isShowing()) {
                    return;
                }
                mAlarmDialog = null;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            mAlarmDialog = DialogUtil.createForceUpdateDialog(this, connectivityManager, packageModel,
                    new UpdateDialogListener(this), new UpdateCancelListener(this));
            try {
                mAlarmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                mAlarmDialog = null;
            }
        }

    }
}
