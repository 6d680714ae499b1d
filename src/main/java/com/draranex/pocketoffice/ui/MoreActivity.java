package com.draranex.pocketoffice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.UpdateChecker;
import com.draranex.pocketoffice.tools.share.ShareHelper;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.web.CommingSoonWebActivity;
import com.draranex.pocketoffice.web.CommonWebActivity;
import com.draranex.pocketoffice.web.MyInfoWebActivity;

public class MoreActivity extends BaseActivityNoWhiteEdge implements
        OnClickListener {
    private DataManager messageStore;
    private RelativeLayout feeRow;// 资费详情点击一行
    private RelativeLayout settingsRow;// 系统设置点击一行
    private RelativeLayout aboutRow;// 关于点击一行
    private RelativeLayout recommendRow;// 推荐点击一行
    private RelativeLayout logoutRow;
    private RelativeLayout setPasswordRow;
    private RelativeLayout changePasswordRow; //修改密码
    private RelativeLayout loginRow; //登录
    private RelativeLayout shareRow; //share
    private RelativeLayout myInfoRow;
    private Dialog dialog;
    private LayoutInflater inflater;
    private BroadcastReceiver unreadReceiver;
    private TitleBarHolder titleBar;
    private Context appContext;
    private final int msgCheckFailed = 1;
    private boolean updating;
    private RegistrationInfo registrationInfo;
    private SharedPreferences preferences;
    private int unreadCount = 0;
    protected final int msgUpdateFound = 2;
    private final int msgAlreadyLatest = 3;
    private final int msgCheckDone = 4;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCheckFailed:// 检查版本出错
                    updating = false;
                    Toast.makeText(appContext, "检查更新失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case msgUpdateFound:// 存在更新
                    updating = false;
                    PackageModel packageModel = (PackageModel) msg.obj;

                    if (packageModel.validTag == 1) {
                        UpdateChecker.saveValidTag(appContext, true,
                                packageModel.showVersion, packageModel.filepath);
                        showUpdateDialog(packageModel);
                    } else {
                        UpdateChecker.saveValidTag(appContext, false,
                                packageModel.showVersion, packageModel.filepath);
                        UpdateChecker.setLastCheckTime(appContext, 0L);
                        showCurrentVersionCannotUseDialog(packageModel);
                    }
                    break;
                case msgAlreadyLatest:// 不存在更新
                    updating = false;
                    Toast.makeText(appContext, "已经是最新版本了!", Toast.LENGTH_SHORT).show();
                    break;
                case msgCheckDone:
                    updating = false;
                    break;
            }
        }
    };

    private void showUpdateDialog(final PackageModel packageModel) {
        String titleName = getString(R.string.update_manager_update_title);
        String okName = getString(R.string.update_manager_update_now);
        String cancleName = getString(R.string.update_manager_update_later);
        String str1 = getString(R.string.update_manager_update_new);
        String str2 = getString(R.string.update_manager_update_note);
        String str3 = getString(R.string.update_manager_update_wifi);
        String string = str1 + packageModel.showVersion + str2 + packageModel.desc
                + str3;
        Dialog updateDialog = DialogUtils.createFinishDialog(this, titleName,
                string, okName, cancleName, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(packageModel.filepath);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        try {
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerUnreadReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.refreshUnReadCount");
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isLoggedIn()) {
                    refreshUnreadBadge();
                }
            }
        };
        registerReceiver(unreadReceiver, intentFilter);
    }

    private void bindViews() {
        recommendRow = (RelativeLayout) findViewById(R.id.rl_tuijian);
        feeRow = (RelativeLayout) findViewById(R.id.rl_zifei);
        settingsRow = (RelativeLayout) findViewById(R.id.rl_shezhi);
        aboutRow = (RelativeLayout) findViewById(R.id.rl_guanyu);
        shareRow = (RelativeLayout) findViewById(R.id.rl_share);
        myInfoRow = (RelativeLayout) findViewById(R.id.rl_my_info);

        changePasswordRow = (RelativeLayout) findViewById(R.id.rl_mima);
        changePasswordRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(mContext).reportAction("11050000");
                Intent intent = new Intent(MoreActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        setPasswordRow = (RelativeLayout) findViewById(R.id.rl_set_mima);
        setPasswordRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, SetPasswordActivity.class);
                startActivityForResult(intent, 8194);
            }
        });

        logoutRow = (RelativeLayout) findViewById(R.id.rl_zhuxiao);
        loginRow = (RelativeLayout) findViewById(R.id.rl_login);
        recommendRow.setOnClickListener(this);
        feeRow.setOnClickListener(this);
        settingsRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        loginRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        myInfoRow.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar = new TitleBarHolder(this);
        titleBar
                .setBackButton(R.drawable.cceim_ic_return_title, null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setTitle("我的易站")
                .setContactNameClick(0, null);
    }

    private void initState() {
        preferences = getSharedPreferences("userInfo", 0);
        appContext = getApplicationContext();
        messageStore = DataManager.getInstance(appContext);
    }

    private void refreshUnreadBadge() {
        unreadCount = messageStore.getUserCount();
        titleBar
                .setInfoButton(null, R.drawable.home_ic_message_title_f, null)
                .showCount();

        if (unreadCount == 0) {
            titleBar.getCountView().setText("");
            titleBar.getInfoButton().setBackgroundResource(
                    R.drawable.home_ic_message_title_f);
        } else {
            titleBar.getCountView().setText(String.valueOf(unreadCount));
            titleBar.getInfoButton().setBackgroundResource(
                    R.drawable.home_ic_message_title_s);
        }
        titleBar.getInfoButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this,
                        MsgActivity.class);
                startActivityForResult(intent, 8193);
            }
        });
    }

    private void exitToBackground() {
        moveTaskToBack(true);
    }

    private boolean isLoggedIn() {
        registrationInfo = RegistrationStore.loadRegistration(mContext);
        return registrationInfo != null && !TextUtils.isEmpty(registrationInfo.getPhone());
    }

    protected void showLogoutDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(this, R.style.DisableDialogBorder);

        View view = inflater.inflate(
                R.layout.im_dial_more_dailog_list_item_delete_calllog_dialog,
                null);
        final TextView tv_delete_info = (TextView) view
                .findViewById(R.id.tv_delete_info);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final Button btn_close = (Button) view.findViewById(R.id.btn_close);
        final Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatisticsReporter.getInstance(mContext).reportAction("11060000");
                final Intent intent = new Intent();
                intent.setClass(appContext, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                RegistrationStore.refresh(appContext);
                finish();
            }
        });
        tv_delete_info.setText("您确定要退出当前账号吗?");
        tv_title.setText("提示");
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8193:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String msgType = data.getStringExtra("msgType");
                    messageStore.updateUserStatus(msgType, 1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshUnreadBadge();
                        }
                    }, 100L);
                }
                break;
            case 8194:
                if (resultCode == Activity.RESULT_OK) {
                    Editor editor = preferences.edit();
                    editor.putInt("loginWay", 1);
                    editor.apply();
                    changePasswordRow.setVisibility(View.VISIBLE);
                    setPasswordRow.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_login:
                StatisticsReporter.getInstance(mContext).reportAction("11010000");
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                break;
            case R.id.rl_tuijian:
                Toast.makeText(mContext, "此功能还在开发中,敬请期待", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_my_info:
                if (registrationInfo != null) {
                    // 将登陆的帐号对应的用户信息载入到user中去
                    User user = messageStore.getUserByPhone(registrationInfo.getPhone());
                    StatisticsReporter.getInstance(mContext).reportAction("13070000");
                    intent = new Intent(getApplicationContext(), MyInfoWebActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("url", ServiceAddresses.buildUrl("/eas/myInfo.html", 3, 1));
                    intent.putExtra("titleContent", "我的信息");
                    startActivity(intent);
                } else {
                    myInfoRow.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_zifei:
                StatisticsReporter.getInstance(mContext).reportAction("17020000");
                intent = new Intent(getApplicationContext(), CommonWebActivity.class);
                intent.putExtra("url", ServiceAddresses.buildUrl("/eas/meetingBill.html", 3, 1));
                intent.putExtra("titleContent", "资费信息");
                intent.putExtra("timestamp", System.currentTimeMillis());
                startActivity(intent);
                break;
            case R.id.rl_shezhi:
                StatisticsReporter.getInstance(mContext).reportAction("17030000");
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            case R.id.rl_mima:
                intent = new Intent(getApplicationContext(), CommingSoonWebActivity.class);
                intent.putExtra("url", R.drawable.more_ic_change_password);
                intent.putExtra("titleContent", "修改密码");
                startActivity(intent);
                //修改密码的网页
                break;
            case R.id.rl_share:
                //分享
                ShareHelper.shareApp(appContext);
                break;
            case R.id.rl_guanyu:
                StatisticsReporter.getInstance(mContext).reportAction("17050000");
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                break;
            case R.id.rl_zhuxiao:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_more);
        setDefualtHeadContentView();
        inflater = LayoutInflater.from(mContext);
        ShareSDK.initSDK(this);
        initState();
        bindViews();
        initTitleBar();
        registerUnreadReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unreadReceiver != null) {
            try {
                unregisterReceiver(unreadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            if (preferences.getInt("loginWay", 1) == 1) {
                changePasswordRow.setVisibility(View.VISIBLE);
                setPasswordRow.setVisibility(View.GONE);
            } else {
                changePasswordRow.setVisibility(View.GONE);
                setPasswordRow.setVisibility(View.VISIBLE);
            }
            logoutRow.setVisibility(View.VISIBLE);
            loginRow.setVisibility(View.GONE);
            myInfoRow.setVisibility(View.VISIBLE);
            refreshUnreadBadge();
        } else {
            changePasswordRow.setVisibility(View.GONE);
            setPasswordRow.setVisibility(View.GONE);
            loginRow.setVisibility(View.VISIBLE);
            logoutRow.setVisibility(View.GONE);
            myInfoRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showCurrentVersionCannotUseDialog(
            final PackageModel packageModel) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(this, R.style.DisableDialogBorder);
        String str3 = "";
        String dialogTitle = getString(R.string.update_manager_update_title);
        String okName = getString(R.string.update_manager_update_now);
        String cancleName = getString(R.string.update_manager_update_later);
        try {
            String version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            str3 = "当前版本(V" + version + ")已不可用，请更新到最新版本(V" + packageModel.showVersion + ")\n更新日志：\n" + packageModel.desc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.im_dial_more_dailog_list_item_delete_calllog_dialog, null);
        final TextView tvDeleteInfo = (TextView) view.findViewById(R.id.tv_delete_info);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        final Button btnClose = (Button) view.findViewById(R.id.btn_close);
        final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToBackground();
            }
        });
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(packageModel.filepath);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                exitToBackground();
            }
        });

        tvTitle.setText(dialogTitle);
        tvDeleteInfo.setText(str3);
        tvDeleteInfo.setGravity(Gravity.LEFT);
        btnOk.setText(okName);
        btnClose.setText(cancleName);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
