/*
 * Main home screen: a pull-to-zoom grid whose header carries a cycling banner and the user's phone
 * number and balance, plus the wiring for update checks, dialogs and receivers. onCreate binds
 * views, fills twelve grid icon ids, builds the grid and header, adds a status-bar mask on API
 * 19+, uploads logs on Wi-Fi and registers the unread-count receiver. onResume registers the alarm
 * receiver, sends a pull message, starts a background thread and the banner auto-scroll, then
 * redraws the user header; onPause unregisters that receiver and stops the scroll. All dialogs
 * share one field, so only one shows at a time.
 */
package com.draranex.poffice.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.db.dao.BindingStatusStore;
import com.draranex.poffice.domain.PackageModel;
import com.draranex.poffice.domain.User;
import com.draranex.poffice.domain.http.HttpUserFeeDomain;
import com.draranex.poffice.tools.DialogHelper;
import com.draranex.poffice.tools.DialogUtil;
import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.ScreenUtil;
import com.draranex.poffice.tools.UpdateChecker;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.draranex.poffice.tools.statistics.StatisticsTracker;
import com.draranex.poffice.widget.cyclepager.CycleWarpViewPager;
import com.draranex.poffice.widget.cyclepager.transformer.CyclePageTransformer;
import com.draranex.poffice.widget.decoration.GridItemDecoration;
import com.draranex.poffice.widget.indicator.CycleWarpCirclePageIndicator;
import com.draranex.poffice.widget.pulltozoomrefresh.loading.DefaultLoadingLayout;
import com.draranex.poffice.widget.pulltozoomrefresh.recyclerviewex.PullToZoomRecyclerViewEx;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends FragmentActivity {

    /**
     * Single slot shared by every show*Dialog method. Each method returns while this dialog is
     * showing, drops it once it is no longer showing, and clears it again if show() throws, so at
     * most one of these dialogs is on screen.
     */
    private Dialog dialog;
    // 定时器广播
    private AlarmReceiver alarmReceiver;
    // 是否已经退后台
    boolean paused;

    /**
     * Icon ids handed to MainGridAdapter in initRecyclerView; initData fills the list, so it must
     * run first.
     */
    private List<Integer> iconIds = new ArrayList<>();

    /**
     * RecyclerView#Adapter
     */
    MainGridAdapter recyclerAdapter;

    /**
     * 头图的ViewPager#WarpAdapter
     */
    BannerAdapter bannerAdapter;

    /**
     * 是否自动轮播
     */
    boolean autoScrollEnabled = false;
    /**
     * 是否正在轮播中
     */
    boolean autoScrolling = false;
    /**
     * 轮播Runnable
     */
    private Runnable autoScrollTask = new AutoScrollRunnable(this);

    /**
     * Shared by checkUpdate, which installs it on updateChecker, and by the UserFeeTask started in
     * refreshUserInfo.
     */
    DialogHelper updateCallback = new UpdateCheckCallback(this);

    LayoutInflater inflater;

    /**
     * 头图的ViewPager
     */
    CycleWarpViewPager bannerPager;

    /**
     * 头图上的指示器
     */
    CycleWarpCirclePageIndicator bannerIndicator;

    @Bind(R.id.rv_main)
    PullToZoomRecyclerViewEx rv_main;

    @Bind(R.id.fl_main_root)
    FrameLayout fl_main_root;

    /**
     * Header views found in initRecyclerView inside rv_main's header view; refreshUserInfo
     * switches them between the logged-out layout, where only loginText shows, and the logged-in
     * one.
     */
    TextView loginText;
    TextView moneyDescText;
    TextView phoneText;
    TextView balanceText;
    TextView unitText;
    ImageView starIcon;
    /**
     * Last value read by refreshUserInfo or checkLogin; null when no one is registered.
     */
    RegistrationInfo registration;

    /**
     * Set in initData from BindingStatusStore; read for the unread count and passed to
     * UserFeeTask.
     */
    BindingStatusStore userManager;

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and leaves every other window flag alone: OR
     * sets the bit, AND with its complement clears it. Needs API 19, which onCreate checks before
     * calling.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Starts this app's own pull-message service. setPackage limits the intent to this package,
     * and the type and id travel as the MSG_TYPE and MSG_ID extras.
     */
    private void sendPullMessage(Context context, String messageType, String messageId) {
        Intent intent = new Intent();
        intent.setAction("com.draranex.pocketoffice.action.PullMessage");
        intent.setPackage(context.getPackageName());
        intent.putExtra("MSG_ID", messageId);
        intent.putExtra("MSG_TYPE", messageType);
        context.startService(intent);
    }

    private void handleBalanceRefresh(HttpUserFeeDomain domain) {
        // The pull-refresh state ends first, whatever the outcome, so a failed or null response
        // does not leave the spinner running. Only a non-null response with code 200 redraws the
        // header from stored user data and shows the success toast.
        rv_main.refreshComplete();
        if (domain != null && domain.code == 200) {
            refreshUserInfo();
            showShortToast("刷新成功!");
        } else {
            showShortToast("刷新余额失败，请稍后再试！");
        }
    }

    private void showAlertDialog(String info) {
        if (isFinishing()) {
            return;
        }

        // Without a registration no alert is shown at all.
        RegistrationInfo registration = RegistrationManager
                .getInfo(appContext);
        if (registration == null) {
            // 用户信息为空时，不显示对话框
            return;
        }

        // A dialog still on screen wins; a dismissed one is dropped so the new one can take the
        // slot.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            } else {
                dialog = null;
            }
        }

        // Null or empty text shows nothing; this is checked only after the stale dialog has been
        // cleared.
        if (TextUtils.isEmpty(info)) {
            return;
        }

        dialog = DialogUtil.createAlertDialog(this, info,
                new AlertConfirmListener(this), "确定");

        // If show() throws, the slot is emptied so a later call can try again.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog = null;
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; no active network gives
     * false.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * validTag 1 stores the package info flagged true and shows the update dialog. Any other value
     * stores it flagged false, resets the last check time to 0 and shows the choice dialog. With
     * the time at 0, the next checkUpdate sees more than a day elapsed and fetches again.
     */
    private void handlePackageUpdate(PackageModel pk) {
        int validTag = pk.validTag;
        if (validTag == 1) {
            UpdateChecker
                    .savePackageInfo(appContext, true, pk.showVersion, pk.filepath);

            showUpdateDialog(pk);
        } else {
            UpdateChecker.savePackageInfo(appContext, false,
                    pk.showVersion, pk.filepath);
            UpdateChecker.setLastCheckTime(appContext, 0);
            showPackageDialog(pk);
        }
    }

    /**
     * Same single-dialog guard as showAlertDialog, but with no registration or empty-text check,
     * so it also shows for logged-out users.
     */
    private void showConfirmDialog(String tips) {
        if (isFinishing()) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            } else {
                dialog = null;
            }
        }
        dialog = DialogUtil.createAlertDialog(this, tips,
                new ConfirmDialogListener(this), "确定");
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    private void showUpdateDialog(PackageModel pk) {
        if (isFinishing()) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            } else {
                dialog = null;
            }
        }
        dialog = DialogUtil.createPackageDialog(this, (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), pk);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * 显示Toast消息
     */
    private void showLongToast(String msg) {
        // Nothing is shown once the activity is finishing or when the text is null or empty;
        // showShortToast keeps the same rules with the short duration.
        if (isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示Toast消息
     */
    private void showShortToast(String msg) {
        if (isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化ItemDecoration
     */
    private void setupItemDecoration() {
        rv_main.addItemDecoration(new GridItemDecoration(
                getApplicationContext()));
    }

    /**
     * 假的statusBar
     */
    View statusBarMask;

    /**
     * 加载RecyclerView所需资源文件
     */
    private void initRecyclerView() {
        // The header is inflated with no parent, so it gets no layout params here;
        // setHeaderLayoutParams below supplies them.
        inflater = LayoutInflater.from(appContext);
        View headerView = inflater.inflate(R.layout.activity_main_rv_header_banner, null);
        bannerPager = (CycleWarpViewPager) headerView.findViewById(R.id.vp_main_rv_header_banner);
        bannerIndicator = ButterKnife.findById(headerView, R.id.idr_main_rv_header_banner);
        bannerAdapter = new BannerAdapter(this, getSupportFragmentManager());
        bannerPager.setWarpAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        bannerPager.setPageTransformer(true, new CyclePageTransformer());
        // Starting item 1073741823 equals Integer.MAX_VALUE / 2, which leaves a very large range
        // of positions on both sides of the start.
        bannerPager.setCurrentItem(1073741823);
        bannerPager.setOnTouchListener(new BannerTouchListener(this));
        bannerPager.setOnSingleTapUp(new BannerTapListener(this));

        // Change span size bases on the position.
        final GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 4);
        // Four spans per row; MainSpanSizeLookup decides for each position how many spans an item
        // takes, and ItemOperationHolder sizes its cells to a quarter of the screen width to
        // match.
        manager.setSpanSizeLookup(new MainSpanSizeLookup(this,
                manager));

        // The adapter receives iconIds itself, so initData must have filled the list beforehand.
        recyclerAdapter = new MainGridAdapter(this, appContext, iconIds, inflater);

        // Wraps the banner header view so the adapter places it as a vertical header item ahead of
        // the grid items.
        com.draranex.poffice.widget.pulltozoomrefresh.recyclerviewex.ExtraViewItem headerAdapter = new com.draranex.poffice.widget.pulltozoomrefresh.recyclerviewex.ExtraViewItem(
                android.widget.LinearLayout.VERTICAL,
                new BannerHeaderFactory(this,
                        headerView));
        recyclerAdapter.addHeaderItem(headerAdapter);

        // Set the adapter and Layout for the RecyclerView
        rv_main.setAdapter(recyclerAdapter, manager);

        // Header height is the width divided by 2.1, rounded: on a 1080 px screen, 1080 / 2.1 =
        // 514.28, giving 514 px, with a 16 dp bottom margin before the grid.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ScreenUtil.screenWidth,
                Math.round(ScreenUtil.screenWidth / 2.1f));
        params.setMargins(0/* left */, 0/* top */,
                0/* right */, ScreenUtil.dp2px(16)/* bottom */);
        rv_main.setHeaderLayoutParams(params);

        rv_main.setOnRefreshingListener(new MainRefreshingListener(this));
        rv_main.setRefreshView(new DefaultLoadingLayout(appContext));
        // The phone, balance, unit, money label, login text and star icon are looked up in
        // rv_main's header view, which is read after the header item and its params are set.
        View durRootView = rv_main.getHeaderView();
        phoneText =  ButterKnife.findById(durRootView,R.id.tv_main_rv_header_desc_phone);
        balanceText =  ButterKnife.findById(durRootView, R.id.tv_main_rv_header_desc_balance);
        unitText =  ButterKnife.findById(durRootView, R.id.tv_main_rv_header_desc_unit);
        moneyDescText =  ButterKnife.findById(durRootView, R.id.tv_main_rv_header_desc_money_desc);
        loginText =  ButterKnife.findById(durRootView, R.id.tv_main_rv_header_desc_login);
        starIcon =  ButterKnife.findById(durRootView,R.id.iv_main_rv_header_desc_star);

        loginText.setOnClickListener(new LoginClickListener(this));


    }
    BroadcastReceiver refreshReceiver;
    /**
     * Registers on the activity itself for the unread-count action; the reference is kept so
     * onDestroy can unregister the same receiver.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.refreshUnReadCount");
        refreshReceiver = new UnreadCountReceiver(this);
        registerReceiver(refreshReceiver, filter);
    }
    /**
     * statusBar高
     */
    int statusBarHeight = 0;

    /**
     * 如果达到sdk 19,添加假的statusBar
     */
    private void setupStatusBarMask() {
        // Only on API 19+, where onCreate makes the status bar translucent: a black view with
        // alpha 0, as tall as the status bar, is added on top of the root, and scroll and
        // zoom-animation listeners that receive this activity are attached to rv_main. If
        // getStatusBarHeight fails, the mask is 0 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarMask = new View(appContext);
            statusBarMask.setBackgroundColor(0xFF000000);
            statusBarMask.setAlpha(0.f);
            statusBarHeight = getStatusBarHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            fl_main_root.addView(statusBarMask, params);
            ((RecyclerView) rv_main.getPullRootView()).a(new
                    StatusBarScrollListener(this));
            rv_main.setOnAnimationEndListener(new ZoomAnimationEndListener(this));
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Registration is read again on each call, so a login or logout since the last call is
        // reflected. A missing registration or an empty user id counts as logged out.
        registration = RegistrationManager
                .getInfo(appContext);
        if (registration == null || TextUtils.isEmpty(registration.getUserId())) {
            // 未登录状态是隐藏这几个view
            moneyDescText.setVisibility(View.GONE);
            unitText.setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        } else {
            // 登录状态显示这几个view，再取出User设置进去
            moneyDescText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);
            balanceText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);

            // When no User is stored for a logged-in id, the visibility set above stays but no
            // text changes, and the star icon keeps its earlier visibility.
            User userInfo = BindingStatusStore.getInstance(getApplicationContext())
                    .getUser(registration.getUserId());
            if (userInfo != null) {
                // 星级
                if (userInfo.getStarLevel() != null && TextUtils.equals("1", userInfo.getStarLevel())) {
                    starIcon.setVisibility(View.VISIBLE);
                } else {
                    starIcon.setVisibility(View.GONE);
                }
                // 手机
                phoneText.setText(userInfo.getUserId());
                // 余额
                String balance = "0.00";
                // remainFee is parsed as an integer count of hundredths and divided by 100.0:
                // "1234" gives 12.34 and "5" gives 0.05, but "1000" gives "10.0", because
                // String.valueOf of a double drops trailing zeros. A null or non-numeric value
                // throws, and "0.00" stays.
                try {
                    balance = String.valueOf(Integer.valueOf(userInfo.getRemainFee()).intValue() / 100.0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                balanceText.setText(balance);
                // When the stored update time is 0, a fee fetch starts through UserFeeTask and the
                // header shows refreshing until refreshComplete is called.
                if (userInfo.getUpdateTime() == 0) {
                    new UserFeeTask(this,
                            userManager, registration, updateChecker,
                            updateCallback)
                            .execute();
                    rv_main.startRefreshing();
                }
                updateItemStarIcon();
            }
        }
    }

    /**
     * 更新"个人资料"item的icon
     */
    final void updateItemStarIcon() {
        // Passes the last adapter position, getTotalItemCount() - 1, and acts only when the result
        // is an ItemOperationHolder; a null result leaves the icon unchanged. Any unread messages
        // select the _s drawable; zero selects the plain one.
        RecyclerView itemRootView = (RecyclerView) rv_main.getPullRootView();
        RecyclerView.ViewHolder holder = itemRootView.b(recyclerAdapter.getTotalItemCount() - 1);
        if (holder != null && holder instanceof NewMainActivity$ItemOperationHolder) {
            NewMainActivity$ItemOperationHolder itemOp = (NewMainActivity$ItemOperationHolder) holder;
            if (userManager.getUnreadCount() > 0) {
                itemOp.iv_item_ic.setImageResource(R.drawable.home_ic_my_information_s);
            } else {
                itemOp.iv_item_ic.setImageResource(R.drawable.home_ic_my_information);
            }
        }
    }

    UpdateChecker updateChecker;

    /**
     * 检查是否需要版本更新
     */
    final void checkUpdate() {
        // The checker is created once and reused; the callback is set again on every call.
        if (updateChecker == null) {
            updateChecker = new UpdateChecker(appContext);
        }
        updateChecker.setCallback(updateCallback);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. A fetch runs when more than that has passed since
        // the last check, or when the last fetch time is 0.
        long now = System.currentTimeMillis();
        // 1天检查一次版本更新
        if ((now - UpdateChecker.getLastCheckTime(appContext)) > 24 * 60 * 60
                * 1000L || 0 == UpdateChecker.getLastFetchTime(appContext)) {
            updateChecker.fetch();
        }
    }

    /**
     * 上传日志
     */
    private void uploadLog() {
        // Logs are uploaded only on Wi-Fi; on mobile data or with no network nothing is sent.
        if (isWifiConnected(appContext)) {
            // 上传日志
            LogHelper.getInstance(appContext).uploadLogs();
        }
    }

    protected void initData() {
        // appContext is assigned here and the later setup steps read it, so initData must run
        // before initRecyclerView and setupStatusBarMask.
        appContext = getApplicationContext();
        // load和pull的定时器
        alarmReceiver = new AlarmReceiver(this);
        // 开启个推
        PushManager.getInstance().initialize(this.getApplicationContext());
        userManager = BindingStatusStore.getInstance(appContext);
        // Cleared first so a repeated call does not append a second set; the twelve ids go to the
        // grid in this order, with 6 placed after 9.
        iconIds.clear();
        iconIds.add(1);
        iconIds.add(2);
        iconIds.add(3);
        iconIds.add(4);
        iconIds.add(5);
        iconIds.add(7);
        iconIds.add(8);
        iconIds.add(9);
        iconIds.add(6);
        iconIds.add(10);
        iconIds.add(11);
        iconIds.add(12);
    }

    /**
     * Same single-dialog guard as the other show methods; the choice dialog gets separate confirm
     * and cancel listeners bound to this activity.
     */
    protected void showPackageDialog(PackageModel pk) {
        if (isFinishing()) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            } else {
                dialog = null;
            }
        }
        dialog = DialogUtil.createPackageChoiceDialog(this, (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), pk, new PackageDialogConfirmListener(this), new PackageDialogCancelListener(this));
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusBarHeight() {
        // Reads status_bar_height from the platform's internal dimen class by reflection, then
        // converts that resource id to pixels. Any failure along the way is printed and 0 is
        // returned.
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int x = 0;
        int sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }

    /**
     * 是否登录，未登录的话跳转至登录页
     */
    public boolean checkLogin() {
        // A missing registration or empty user id records a statistics event, opens LoginActivity
        // with the new-task flag and returns false, so callers should stop on false.
        registration = RegistrationManager
                .getInfo(appContext);
        if (registration == null || TextUtils.isEmpty(registration.getUserId())) {
            StatisticsTracker.getInstance(appContext).onEvent(
                    "11010000");
            Intent intent = new Intent();
            intent.setClass(appContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 开始自动轮播
     */
    public synchronized void startAutoScroll() {
        // The autoScrolling flag keeps a second call from posting the task twice; the first step
        // runs 6000 ms later. Both methods are synchronized on the activity, so the flag and the
        // posting change together.
        if (scrollHandler != null && !autoScrolling) {
            autoScrolling = true;
            scrollHandler.postDelayed(
                    autoScrollTask, 6000);
        }
    }

    /**
     * 结束自动轮播
     */
    public synchronized void stopAutoScroll() {
        // Removing callbacks drops any pending step; nothing is done when scrolling is already
        // stopped.
        if (scrollHandler != null && autoScrolling) {
            autoScrolling = false;
            scrollHandler.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * 轮播用的Handler
     */
    ScrollHandler scrollHandler = new ScrollHandler(this);

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the activity and
        // its state remain.
        moveTaskToBack(true);
    }

    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so rv_main and fl_main_root exist to
        // bind.
        setContentView(R.layout.activity_main_new);
        // 如果达到sdk 19,启用StatusTranslucent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(NewMainActivity.this, true);
        }
        ButterKnife.bind(this);
        // initData sets appContext and the icon ids used by the grid, header and mask;
        // setupStatusBarMask then attaches listeners to the rv_main set up by initRecyclerView.
        initData();
        setupItemDecoration();
        initRecyclerView();
        setupStatusBarMask();
        uploadLog();
        registerRefreshReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // 与registerRefreshReceiver()中注册时使用同一个Context
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume on the same application context; an exception,
        // for example when nothing was registered, is printed and ignored.
        try {
            appContext.unregisterReceiver(alarmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alarm receiver is registered on every resume and unregistered on every pause, so it
        // receives broadcasts only while the activity is in the foreground.
        paused = false;
        // 注册广播
        try {
            appContext.registerReceiver(alarmReceiver, new IntentFilter(
                    "com.draranex.pocketoffice.broadcast.alarm"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each resume requests a pull message, starts ResumeBackgroundTask on a new plain thread,
        // restarts the banner scroll and redraws the header from current registration data.
        sendPullMessage(appContext, "1", "0");
        new Thread(new ResumeBackgroundTask(this)).start();
        startAutoScroll();
        refreshUserInfo();
    }
}
