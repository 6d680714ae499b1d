/*
 * Runs the home screen: a pull-to-zoom grid whose header holds a looping three-page banner and an
 * account summary, followed by fourteen operation tiles that mostly check login and then open a
 * feature screen. Network work runs on AsyncTasks or a plain thread, and results come back through
 * a weak-referenced Handler as message 260 (fee refreshed) or 261 (update found), so UI changes
 * happen on the main thread. onCreate must run initData before initHeader, because the adapter and
 * header listeners read appContext, userDao and operationIds filled there. onResume and onPause
 * pair up the push receiver, the banner auto-scroll timer and the paused flag, and all dialogs
 * share one dialog field so only one shows at a time.
 */
package com.draranex.pocketoffice.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.dial.domain.RechargeActionDomain;
import com.draranex.pocketoffice.dial.ui.DialControlActivity;
import com.draranex.pocketoffice.dial.ui.DialMeetingSelectFragmentActivity;
import com.draranex.pocketoffice.dial.ui.InterDialConfSelectActivity;
import com.draranex.pocketoffice.domain.PackageModel;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.HttpBannerPicDomain;
import com.draranex.pocketoffice.domain.http.HttpGetUrlDomain;
import com.draranex.pocketoffice.domain.http.HttpUserDomain;
import com.draranex.poffice.domain.FeeDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.service.PushService;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.ScreenMetrics;
import com.draranex.pocketoffice.tools.UpdateChecker;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.web.CommonWebActivity;
import com.draranex.pocketoffice.web.FeeDetailsWebActivity;
import com.draranex.pocketoffice.web.HistoryBillWebActivity;
import com.draranex.pocketoffice.web.MyFeeWebActivity;
import com.draranex.pocketoffice.web.MyPackageWebActivity;
import com.draranex.pocketoffice.web.PackageInfoWebActivity;
import com.draranex.pocketoffice.web.PackageListWebActivity;
import com.draranex.pocketoffice.web.PayHistoryWebActivity;
import com.draranex.pocketoffice.web.ReregistrationWebActivity;
import com.draranex.pocketoffice.widget.cyclepager.CyclePagerAdapter;
import com.draranex.pocketoffice.widget.cyclepager.CycleWarpViewPager;
import com.draranex.pocketoffice.widget.cyclepager.transformer.PageTransformer;
import com.draranex.pocketoffice.widget.decor.DividerItemDecoration;
import com.draranex.pocketoffice.widget.indicator.CycleWarpCirclePageIndicator;
import com.draranex.pocketoffice.widget.pulltozoomrefresh.PullToZoomBase;
import com.draranex.pocketoffice.widget.pulltozoomrefresh.loading.DefaultLoadingLayout;
import com.draranex.pocketoffice.widget.pulltozoomrefresh.recyclerviewex.PullToZoomRecyclerViewEx;
import com.draranex.pocketoffice.widget.pulltozoomrefresh.recyclerviewex.ZoomRecyclerAdapter;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Back only moves the task behind other apps, so this instance usually survives between visits;
 * onResume, not onCreate, is where account data, the push receiver and the banner timer are
 * refreshed each time it comes back.
 */
public class NewMainActivity extends FragmentActivity {
    /**
     * Filled by the generated view binder during ButterKnife.bind in onCreate; it is null before
     * that call, so no init method may run earlier.
     */
    @Bind(R.id.rv_main)
    PullToZoomRecyclerViewEx rv_main;
    @Bind(R.id.fl_main_root)
    FrameLayout fl_main_root;

    /**
     * Set in initHeader and handed to OperationAdapter, which inflates every tile with it.
     */
    LayoutInflater inflater;
    Context appContext;
    /**
     * Reloaded from RegistrationStore by refreshHeader and checkLogin; a null value or an empty
     * phone is treated as logged out, and the pull-to-refresh listener reads it to decide whether
     * to fetch.
     */
    RegistrationInfo registrationInfo;
    /**
     * The DataManager instance obtained in initData; UserFeeTask receives it, and
     * refreshMessageIcon reads the unread count from it.
     */
    DataManager userDao;
    /**
     * Created lazily by checkUpdate on its worker thread; UserFeeTask gets whatever value it holds
     * at launch and builds its own checker when that is still null.
     */
    UpdateChecker updateChecker;

    /**
     * Header summary views found in initHeader; refreshHeader switches them between the logged-in
     * layout and the single login prompt.
     */
    TextView phoneText, balanceText, unitText, loginText, moneyDescText;
    ImageView starImage;
    /**
     * Black strip laid over the status bar; it only exists on API 19 and above and stays null
     * otherwise.
     */
    View overlayView;
    BroadcastReceiver refreshReceiver;

    /**
     * Tile ids in display order; OperationAdapter holds this same list object, so initData filling
     * it before initHeader builds the adapter decides which tiles appear and where.
     */
    private List<Integer> operationIds = new ArrayList<>();
    OperationAdapter operationAdapter;
    CycleWarpViewPager bannerPager;
    BannerPagerAdapter bannerAdapter;
    CycleWarpCirclePageIndicator bannerIndicator;
    /**
     * True from a finger down or move on the banner until up or cancel, so autoScrollTask skips
     * its advance while the user is swiping.
     */
    private boolean dragging = false;


    /**
     * Guards startAutoScroll and stopAutoScroll so repeated start calls don't queue a second
     * autoScrollTask chain on the handler.
     */
    private boolean autoScrolling = false;
    /**
     * Advances the banner one page every 6000 ms by reposting itself at the end of each run. While
     * the user drags or isRestricted() is true it skips the advance but keeps ticking. If the
     * pager or adapter is missing it returns before reposting, which ends the chain.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrolling) {
                if (!dragging && !isRestricted()) {
                    if (bannerPager == null || bannerAdapter == null) {
                        return;
                    }
                    int currentItem = bannerPager.getCurrentItem();
                    // Each tick adds one to the position; only when it already equals
                    // Integer.MAX_VALUE does it jump back to 1073741823, the same middle position
                    // initHeader starts from.
                    if (currentItem < Integer.MAX_VALUE) {
                        currentItem++;
                    } else {
                        currentItem = 1073741823;
                    }
                    bannerPager.setCurrentItem(currentItem);
                }
            }
            handler.postDelayed(this, 6000l);
        }
    };

    /**
     * onSuccess does not touch the UI itself. It forwards the model as message 261 so handleUpdate
     * runs on the main thread, since checkUpdate is started from a worker thread and UserFeeTask
     * from doInBackground.
     */
    private UpdateChecker.UpdateListener updateListener = new UpdateChecker.UpdateListener() {

        @Override
        public void onServerListUpdated() {
        }

        @Override
        public void onError() {
            // A failed check stores the valid flag as true, the same value handleUpdate stores for
            // an optional update, with blank version and path strings.
            UpdateChecker.saveValidTag(appContext, true, "", "");
        }

        @Override
        public void onSuccess(PackageModel obj) {
            Message msg = handler.obtainMessage(261);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    };
    /**
     * Built on the first tap of tile 8 and reused on later taps; UrlFetchTask dismisses it when
     * its result arrives.
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds the activity only weakly, so queued messages don't keep a destroyed activity
     * reachable; a message arriving after the activity is collected is dropped. Code 260 carries a
     * FeeDomain from UserFeeTask, code 261 a PackageModel from updateListener, and any other code
     * is ignored.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<NewMainActivity> activityRef;

        public MainHandler(NewMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewMainActivity mainActivity = activityRef.get();
            if (mainActivity != null) {
                switch (msg.what) {
                    case 260:
                        mainActivity.onFeeRefreshed((FeeDomain) msg.obj);
                        break;
                    case 261:
                        mainActivity.handleUpdate((PackageModel) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so it uses the main Looper; handleMessage, the
     * auto-scroll ticks and the delayed refresh-complete runnable all run on the UI thread.
     */
    private MainHandler handler = new MainHandler(this);
    /**
     * Single slot shared by the reset-password, login, update and forced-update dialogs. A request
     * made while one is showing is dropped, and a dismissed one is discarded before a new one is
     * built.
     */
    private Dialog dialog;
    private PushMessageReceiver pushReceiver;
    /**
     * Status bar height in pixels from getStatusBarHeight; it stays 0 below API 19 or when the
     * reflective lookup fails.
     */
    private int statusBarHeight = 0;

    /**
     * validTag 1 stores the flag as valid and shows the normal update dialog. Any other value
     * stores it as invalid and resets the last check time to 0, so checkUpdate's 24-hour gate
     * passes on the next resume; then the forced dialog is shown.
     */
    private void handleUpdate(PackageModel model) {
        if (model.validTag == 1) {
            UpdateChecker.saveValidTag(appContext, true, model.showVersion,
                    model.filepath);
            showUpdateDialog(model);
        } else {
            UpdateChecker.saveValidTag(appContext, false, model.showVersion,
                    model.filepath);
            UpdateChecker.setLastCheckTime(appContext, 0l);
            showForcedUpdateDialog(model);
        }
    }

    /**
     * Ends the pull-to-refresh animation first, whether or not the fetch worked. A null result (no
     * local user or no response) or any code other than 200 only shows the failure toast and
     * leaves the header untouched.
     */
    private void onFeeRefreshed(FeeDomain fee) {
        rv_main.setRefreshComplete();
        if (fee == null || fee.code != 200) {
            showToast("刷新余额失败，请稍后再试！");
            return;
        }
        // Success redraws the header from the locally stored user, which UserFeeTask updated
        // before sending message 260.
        refreshHeader();
        showToast("刷新成功!");
    }

    /**
     * Adds the divider decoration before initHeader sets the adapter and layout manager.
     */
    private void initList() {
        rv_main.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
    }

    /**
     * Builds the banner view and hands it to the adapter as a header item, then wires the grid
     * layout, pull-to-refresh and header widgets. It needs appContext, operationIds and userDao
     * from initData, so it must run after that.
     */
    private void initHeader() {
        inflater = LayoutInflater.from(appContext);

        View headerView = inflater.inflate(R.layout.activity_main_rv_header_banner,
                null);
        bannerPager = ButterKnife.findById(headerView, R.id.vp_main_rv_header_banner);
        bannerIndicator = ButterKnife.findById(headerView, R.id.idr_main_rv_header_banner);


        bannerAdapter = new BannerPagerAdapter(getSupportFragmentManager());
        bannerPager.setWarpAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        bannerPager.setPageTransformer(true, new PageTransformer());
        // 1073741823 is Integer.MAX_VALUE / 2, which leaves room to swipe either way. Because
        // 1073741823 % 3 == 0, getItem maps it to BannerFragment 1, so the first banner shows
        // first.
        bannerPager.setCurrentItem(1073741823);
        // Returning false lets the pager still handle the gesture. The listener only stops
        // auto-scroll on down or move and restarts it on up or cancel, so the next advance comes a
        // full 6 seconds after release.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        dragging = true;
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        startAutoScroll();
                        break;
                }
                return false;
            }
        });
        // A tap opens the stored link for the banner currently shown, but only for a logged-in
        // user; otherwise checkLogin opens the login screen instead.
        bannerPager.setOnSingleTapUp(new CycleWarpViewPager. OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                if(checkLogin()){
                    int bannerIndex = bannerPager.getRealCurrentItem();
                    SharedPreferences sf = getSharedPreferences("ADBanner", Context.MODE_PRIVATE);
                    // Banner data is keyed by "ad" plus the real index, e.g. ad2 for real index 2,
                    // in the ADBanner preferences. A key that was never saved returns the empty
                    // default and the tap does nothing.
                    String bannerJson = sf.getString("ad"+bannerIndex, "");
                    if(!bannerJson.isEmpty()){
                        Gson gson = new Gson();
                        HttpBannerPicDomain banner = gson.fromJson(bannerJson,HttpBannerPicDomain.class);
                        String linkAddress = banner.getLinkAddress();
                        //标题
                        String titleContent = null;
                        if(banner.getName() != null){
                            titleContent = banner.getName();
                        }
                        // Falls back to the fixed promotion title when the banner name is null or
                        // empty.
                        if(titleContent == null || titleContent.isEmpty()){
                            titleContent = "推广优惠";
                        }
                        if(linkAddress != null && !linkAddress.isEmpty() && linkAddress.startsWith("http://")){
                            Intent dataWebIntent = new Intent(NewMainActivity.this,
                                    CommonWebActivity.class);
                            dataWebIntent.putExtra("url", linkAddress);
                            dataWebIntent.putExtra("titleContent", titleContent);
                            startActivity(dataWebIntent);
                        }
                    }
                }
            }
        });

        // Four columns; the span lookup below decides how many of them each item takes.
        final GridLayoutManager layoutManager = new GridLayoutManager(this.getApplicationContext(), 4);
        // Items whose view type is 0 or 1 span all four columns and every other item takes one.
        // Tiles of any other type therefore sit four to a row, and fourteen of them fill three
        // full rows plus a row of two.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int result;
                // 类型 0 和 1 的条目占满整行
                if (operationAdapter.getItemViewType(position) == 0
                        || operationAdapter.getItemViewType(position) == 1)
                    result = layoutManager.getSpanCount();
                else
                    result = 1;
                return result;
            }
        });


        // The adapter keeps the operationIds list object itself, not a copy, so its content count
        // always follows that list.
        operationAdapter = new OperationAdapter(appContext, operationIds, inflater);
        operationAdapter.addHeaderView(new ZoomRecyclerAdapter.HeaderItem(1,
                new HeaderHolder(headerView)));
        rv_main.setAdapterAndLayoutManager(operationAdapter, layoutManager);

        // The header is full screen width at a 2.1:1 ratio with an 8 dp gap below; on a 1080 px
        // wide screen it is 1080 by 514 px (1080 / 2.1 = 514.3, rounded).
        RecyclerView.LayoutParams headerLayoutParams = new RecyclerView.LayoutParams(ScreenMetrics.screenWidth, Math.round(ScreenMetrics.screenWidth / 2.1f));
        headerLayoutParams.setMargins(0, 0, 0, ScreenMetrics.dpToPx(8));
        rv_main.setHeaderLayoutParams(headerLayoutParams);
        rv_main.setOnRefreshingListener(new PullToZoomBase.OnRefreshingListener() {
            @Override
            public void onRefreshing() {
                // Fetching only makes sense with a registered phone. Without one, the spinner is
                // stopped after 100 ms instead of being left running.
                if (registrationInfo != null && !TextUtils.isEmpty(registrationInfo.getPhone())) {
                    // Each pull starts its own task; the result returns as message 260 to
                    // onFeeRefreshed, which stops the spinner.
                    new UserFeeTask(userDao, registrationInfo, updateChecker, updateListener)
                            .execute();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rv_main.setRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
        rv_main.setRefreshView(new DefaultLoadingLayout(appContext));

        // Summary views are looked up in rv_main's header view; refreshHeader later toggles their
        // visibility by login state.
        View rootView = rv_main.getHeaderView();
        phoneText = ButterKnife.findById(rootView, R.id.tv_main_rv_header_desc_phone);
        balanceText = ButterKnife.findById(rootView, R.id.tv_main_rv_header_desc_balance);
        unitText = ButterKnife.findById(rootView, R.id.tv_main_rv_header_desc_unit);
        moneyDescText = ButterKnife.findById(rootView, R.id.tv_main_rv_header_desc_money_desc);
        loginText = ButterKnife.findById(rootView, R.id.tv_main_rv_header_desc_login);
        starImage = ButterKnife.findById(rootView, R.id.iv_main_rv_header_desc_star);
        // Tapping the login prompt reports action 11010000, the same code checkLogin reports, and
        // opens LoginActivity as a new task.
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsReporter.getInstance(appContext)
                        .reportAction("11010000");
                Intent loginIntent = new Intent();
                loginIntent.setClass(appContext, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
            }
        });
    }


    /**
     * The receiver stays registered for the activity's whole life and is removed in onDestroy. It
     * only redraws the message tile while not paused; onResume's refreshHeader redraws it again
     * for a logged-in user.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter(
                "android.intent.action.refreshUnReadCount");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!paused) {
                    refreshMessageIcon();
                }
            }
        };
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * On API 19 and above, where onCreate made the status bar translucent, adds a black strip as
     * tall as the status bar to the root frame. The strip fades in as the header scrolls away:
     * clear while the header top is at -14 px or above, then alpha grows linearly to 1 at 1.5
     * status-bar heights. With a 48 px bar the full point is -72 px, so an offset of -36 gives 0.5
     * and -15 gives about 0.21.
     */
    private void initStatusBarOverlay() {
        if (Build.VERSION.SDK_INT >= 19) {
            overlayView = new View(appContext);
            overlayView.setBackgroundColor(Color.BLACK);
            overlayView.setAlpha(0);
            statusBarHeight = getStatusBarHeight();
            FrameLayout.LayoutParams overlayLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            fl_main_root.addView(overlayView, overlayLp);
            ((RecyclerView) rv_main.getPullRootView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Position 0 is the header. When it has scrolled out and has no holder, the
                    // strip is made fully opaque.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(0);
                    if (holder == null) {
                        overlayView.setAlpha(1);
                        return;
                    }
                    int offset = holder.itemView.getTop();
                    if (offset < 0 - statusBarHeight * 1.5f) {
                        overlayView.setAlpha(1);
                    } else if (offset < -14) {
                        overlayView.setAlpha((1 / (statusBarHeight * 1.5f)) * Math.abs(offset));
                    } else
                        overlayView.setAlpha(0);
                }
            });
            // Applies the same alpha rule when the pull-to-zoom release animation ends, so the
            // strip matches where the header settled.
            rv_main.setOnAnimationEndListener(new PullToZoomRecyclerViewEx.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    RecyclerView.ViewHolder holder = ((RecyclerView) rv_main.getPullRootView()).findViewHolderForLayoutPosition(0);
                    if (holder == null) {
                        overlayView.setAlpha(1);
                        return;
                    }
                    int offset = holder.itemView.getTop();
                    if (offset < 0 - statusBarHeight * 1.5f) {
                        overlayView.setAlpha(1);
                    } else if (offset < -14) {
                        overlayView.setAlpha((1 / (statusBarHeight * 1.5f)) * Math.abs(offset));
                    } else
                        overlayView.setAlpha(0);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // Translucency is requested before any view setup; initStatusBarOverlay later adds the
        // strip that sits under the now see-through status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusBarTranslucent(this, true);
        }
        // Binding must come before every init call below, since each of them uses rv_main or
        // fl_main_root.
        ButterKnife.bind(this);
        initData();
        initList();
        initHeader();
        initStatusBarOverlay();
        // Uploads the user log only when the active network is Wi-Fi.
        sendLog();
        registerRefreshReceiver();
    }


    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS in the window's current flags and leaves the
     * others as they were; the TargetApi annotation matches the SDK 19 check at the call site.
     */
    @TargetApi(19)
    private static void setStatusBarTranslucent(Activity activity, boolean enable) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (enable) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Setting the package makes the service intent resolve only inside this app, which Android
     * requires for starting services from API 21. The message type and id travel as MSG_TYPE and
     * MSG_ID extras.
     */
    private void sendPullMessage(Context context, String msgType, String msgId) {
        Intent intent = new Intent();
        intent.setAction("com.draranex.pocketoffice.action.PullMessage");
        intent.setPackage(context.getPackageName());
        intent.putExtra("MSG_ID", msgId);
        intent.putExtra("MSG_TYPE", msgType);
        context.startService(intent);
    }

    /**
     * Removes the refresh receiver registered in onCreate; the catch keeps a failed unregister,
     * which throws IllegalArgumentException, from crashing teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the registration on every call, so it reflects a login or logout done in another
     * screen. Without a phone only the login prompt shows. With one, phone, balance and star come
     * from the locally stored user; if no such user exists the views become visible but keep their
     * old text.
     */
    private void refreshHeader() {
        registrationInfo = RegistrationStore.loadRegistration(appContext);
        if (registrationInfo == null || TextUtils.isEmpty(registrationInfo.getPhone())) {
            moneyDescText.setVisibility(View.GONE);
            unitText.setVisibility(View.GONE);
            starImage.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        } else {
            moneyDescText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);
            balanceText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            User user = DataManager.getInstance(getApplicationContext()).getUserByPhone(registrationInfo.getPhone());
            if (user != null) {
                // The star shows only when the star level is exactly the string "1".
                if (user.getStarLevel() != null && TextUtils.equals("1", user.getStarLevel())) {
                    starImage.setVisibility(View.VISIBLE);
                } else {
                    starImage.setVisibility(View.GONE);
                }
                // Groups the id as 3-4-rest, e.g. 12345678901 becomes 123 4567 8901. The second
                // insert uses 8 because the first space has already shifted the text, and it needs
                // the id to be at least seven characters long.
                StringBuilder phoneBuilder = new StringBuilder(user.getUserId());
                phoneBuilder.insert(3, ' ');
                phoneBuilder.insert(8, ' ');
                phoneText.setText(phoneBuilder.toString());
                // remainFee is parsed as an integer and divided by 100. For example, "1234" shows
                // 12.34, while "1200" shows 12.0 because String.valueOf(double) keeps only one
                // trailing zero. Text that doesn't parse leaves the 0.00 default.
                String fee = "0.00";
                try {
                    int balance = Integer.valueOf(user.getRemainFee());
                    fee = String.valueOf(balance / 100.00);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                balanceText.setText(fee);
                // An update time of 0 means this user was never refreshed, so a fetch starts at
                // once and the spinner is shown; onFeeRefreshed stops it.
                if (user.getUpdateTime() == 0) {
                    new UserFeeTask(userDao, registrationInfo, updateChecker, updateListener).execute();
                    rv_main.setRefreshing();
                }
                refreshMessageIcon();
            }
        }
    }

    /**
     * Reads the holder at the last adapter position, which is the last tile, the one for id 14.
     * When that holder is laid out as an ItemOperationHolder, its icon switches to the highlighted
     * drawable if userDao.getUserCount() is above zero, and to the plain one otherwise. When it is
     * not laid out, nothing changes.
     */
    private void refreshMessageIcon() {
        RecyclerView.ViewHolder holder = ((RecyclerView) rv_main.getPullRootView()).findViewHolderForAdapterPosition(operationAdapter.getItemCount() - 1);
        if (holder != null
                && holder instanceof ItemOperationHolder) {
            int unRead = userDao.getUserCount();
            if (unRead > 0) {
                ((ItemOperationHolder) holder).iv_item_ic.setImageResource(R.drawable.home_ic_my_information_s);
            } else {
                ((ItemOperationHolder) holder).iv_item_ic.setImageResource(R.drawable.home_ic_my_information);
            }
        }
    }

    /**
     * Mirrors onResume. The push receiver was registered on appContext, so it is unregistered
     * there; the catch covers the IllegalArgumentException thrown when the registration in
     * onResume had failed. paused then silences the refresh receiver, and the banner timer is
     * cancelled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            appContext.unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paused = true;
        stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so a refresh broadcast arriving during the rest of onResume already
        // redraws the icon.
        paused = false;
        try {
            IntentFilter pushFilter = new IntentFilter("com.draranex.pocketoffice.broadcast.alarm");
            // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps it limited to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(pushReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(pushReceiver, pushFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 进入主界面时请求拉取消息
        sendPullMessage(appContext, "1",
                "0");
        // checkUpdate runs on a fresh thread on each resume; its result reaches the UI only as
        // message 261.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }).start();
        startAutoScroll();
        // Runs last, so the header shows the latest stored account data; for a user with update
        // time 0 it also starts a fee fetch.
        refreshHeader();
    }

    /**
     * True only when the active network is Wi-Fi; with no active network it returns false.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mWiFiNetworkInfo != null) {
            if (mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread started in onResume. It contacts the server only when more than
     * 86400000 ms (24 hours) have passed since the stored last check, or when the stored server
     * version is 0. For example, a check 25 hours ago lets this one go ahead, while one 2 hours
     * ago does not. The checker it creates is also handed to later UserFeeTask runs.
     */
    private void checkUpdate() {
        if (updateChecker == null) {
            updateChecker = new UpdateChecker(appContext);
        }
        updateChecker.setListener(updateListener);
        if ((System.currentTimeMillis() - UpdateChecker
                .getLastCheckTime(appContext)) > 86400000L
                || 0l == UpdateChecker.getLastServerVersion(appContext)) {
            updateChecker.checkUpdate();
        }
    }

    private void sendLog() {
        if (isWifiConnected(appContext)) {
            LogHelper.getInstance(appContext).uploadUserLog();
        }
    }

    /**
     * Handles app broadcasts by their integer type: 513 login prompt, 514 update, 515 long toast,
     * 520 reset-password prompt. A missing type reads as -1 and, like any other value, is ignored,
     * and nothing happens once the activity is finishing.
     */
    private class PushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            int type = intent.getIntExtra(
                    "type", -1);
            PackageModel model = null;
            switch (type) {
                // 提示重新登录
                case 513: {
                    String msg = intent
                            .getStringExtra("msg");
                    showLoginDialog(msg);
                    break;
                }
                // 版本更新
                case 514:
                    // Splits on validTag the same way handleUpdate does, but a null model does
                    // nothing, and the forced path first clears the registered user's concernData
                    // preferences.
                    model = (PackageModel) intent
                            .getSerializableExtra("model");
                    if (model != null) {
                        if (model.validTag == 1) {
                            UpdateChecker.saveValidTag(getApplicationContext(), true, model.showVersion, model.filepath);
                            showUpdateDialog(model);
                        } else {
                            RegistrationInfo info = RegistrationStore.loadRegistration(context);
                            if (info != null) {
                                // The preference file name is the phone followed by concernData,
                                // e.g. 12345678901concernData.
                                getSharedPreferences(info.getPhone() + "concernData", Context.MODE_PRIVATE).edit().clear().apply();
                            }
                            UpdateChecker.saveValidTag(getApplicationContext(), false, model.showVersion, model.filepath);
                            UpdateChecker.setLastCheckTime(getApplicationContext(), 0l);
                            showForcedUpdateDialog(model);
                        }
                    }
                    break;
                // 提示消息
                case 515: {
                    String msg = intent
                            .getStringExtra("msg");
                    showLongToast(msg);
                    break;
                }
                // 重置初始密码
                case 520: {
                    String msg = intent
                            .getStringExtra("msg");
                    showResetPasswordDialog(msg);
                    break;
                }
            }

        }
    }

    /**
     * Null or empty text and a finishing activity both skip the toast; showToast below applies the
     * same rule with a short duration.
     */
    private void showLongToast(String msg) {
        if (isFinishing() || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void showToast(String msg) {
        if (isFinishing() || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike showLoginDialog, this builds the dialog even for an empty message. Confirm opens
     * ResetInitPasswdActivity, and a failed show clears the slot so the next request can try
     * again.
     */
    private void showResetPasswordDialog(String msg) {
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
        dialog = DialogUtils.createTipDialog(this, msg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(appContext,
                                ResetInitPasswdActivity.class);
                        startActivity(intent);
                    }
                }, "确定");
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    // 提示登录提示框
    private void showLoginDialog(String msg) {
        // Does nothing once the user has logged out (no registration) or when the message is
        // empty. Confirm opens LoginActivity as a new task and then calls
        // RegistrationStore.refresh.
        if (isFinishing()) {
            return;
        }
        RegistrationInfo info = RegistrationStore.loadRegistration(appContext);
        if (info == null) {// 用户已经退出
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            } else {
                dialog = null;
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            dialog = DialogUtils.createTipDialog(this, msg,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setClass(appContext, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            RegistrationStore.refresh(appContext);
                        }
                    }, "确定");
            try {
                dialog.show();
            } catch (Exception e) {
                dialog = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Same single-slot rule as the other dialogs; the dialog is built from this activity's
     * ConnectivityManager and the model.
     */
    private void showUpdateDialog(PackageModel model) {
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
        dialog = DialogUtils.createUpdateDialog(this,
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), model);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * Both button handlers only move the task to the back, keeping the app out of the foreground
     * while this dialog stays in the slot; neither handler here dismisses it.
     */
    protected void showForcedUpdateDialog(PackageModel model) {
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
        dialog = DialogUtils.createForceUpdateDialog(this,
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), model,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveTaskToBack(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveTaskToBack(true);
                    }
                });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }

    /**
     * Reads the framework's internal status_bar_height dimension id by reflection and converts it
     * to pixels. Any failure, such as a missing class or field or denied access, is printed and 0
     * is returned, and initStatusBarOverlay then uses 0 as the strip height.
     */
    protected int getStatusBarHeight() {
        int result = 0;
        // 通过反射读取系统状态栏高度
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            String field = "status_bar_height";
            Field dimension = c.getField(field);
            int resId = Integer.parseInt(dimension.get(obj).toString());
            result = getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the user's package-list URL with the stored token off the main thread. This is a raw
     * AsyncTask, so the result arrives as Object and is cast back. With no registration it returns
     * null, which onPostExecute treats like a failed request.
     */
    private final class UrlFetchTask extends AsyncTask {

        @Override
        protected HttpGetUrlDomain doInBackground(Object[] arg) {
            RegistrationInfo info = RegistrationStore
                    .loadRegistration(getApplicationContext());
            HttpGetUrlDomain urlModel = null;
            if (info != null) {
                urlModel = PocketOfficeApi.getUserUrl(info.getToken());
            }
            return urlModel;
        }

        protected void onPostExecute(Object arg) {
            super.onPostExecute(arg);
            HttpGetUrlDomain urlModel = (HttpGetUrlDomain) arg;
            if (isFinishing()) {
                return;
            }
            // The loading dialog is closed before the code check, so it also goes away when the
            // request failed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A null model or any code other than 200 leaves the user on this screen with no
            // message.
            if (urlModel == null || urlModel.code != 200) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(),
                    PackageListWebActivity.class);
            String url = urlModel.getUrl();
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Refreshes the local user's fee and profile in the background; the result is the FeeDomain,
     * or null when no local user matches the phone. onPostExecute hands it to the handler as
     * message 260 unless the activity is finishing.
     */
    private class UserFeeTask extends AsyncTask {
        private DataManager dataManager;
        private RegistrationInfo registration;
        private UpdateChecker checker;
        private UpdateChecker.UpdateListener listener;

        private UserFeeTask(DataManager dataManager, RegistrationInfo registration, UpdateChecker checker, UpdateChecker.UpdateListener listener) {
            this.dataManager = dataManager;
            this.registration = registration;
            this.checker = checker;
            this.listener = listener;
        }

        @Override
        protected FeeDomain doInBackground(Object[] arg) {
            // registration is the registrationInfo passed at launch, so a login change made while
            // the task runs does not affect it.
            User user = dataManager
                    .getUserByPhone(registration.getPhone());
            FeeDomain fee = null;
            if (user != null) {
                String token = registration.getToken();
                HttpUserDomain userInfo = PocketOfficeApi.getUserInfo(
                        token, registration.getPhone());
                fee = PocketOfficeApi.getFirstFee(token,
                        registration.getPhone());
                // Each response updates the user only when its own code is 200. Any non-null
                // response also passes the user to getUserState and starts an update check, whose
                // result comes back through listener.
                if (fee != null || userInfo != null) {
                    if (fee != null && fee.code == 200) {
                        user.setRemainFee(fee.getRemainFee());
                        user.setCurMonthFee(fee.getCurMonthFee());
                        user.setUpdateTime(System.currentTimeMillis());
                    }
                    if (userInfo != null && userInfo.code == 200) {
                        user.setUserDomain(userInfo);
                        user.setUpdateTime(System.currentTimeMillis());
                    }
                    dataManager.getUserState(user);
                    // A checker made here belongs to this task only; it is not stored back into
                    // the activity's updateChecker.
                    if (checker == null) {
                        checker = new UpdateChecker(appContext);
                    }
                    checker.setListener(listener);
                    checker.checkUpdate();
                }
            }
            return fee;
        }

        /**
         * Runs on the main thread, but still routes through the handler so fee results take the
         * same path as update results.
         */
        protected void onPostExecute(Object arg) {
            super.onPostExecute(arg);
            if (!isFinishing()) {
                Message msg = handler.obtainMessage();
                msg.what = 260;
                msg.obj = arg;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Re-reads the registration and, as a side effect, stores it in registrationInfo. Without a
     * phone it reports action 11010000, opens LoginActivity as a new task and returns false, so
     * the calling tile or banner tap does nothing further.
     */
    public boolean checkLogin() {
        registrationInfo = RegistrationStore.loadRegistration(appContext);
        if (registrationInfo == null || TextUtils.isEmpty(registrationInfo.getPhone())) {
            StatisticsReporter.getInstance(appContext)
                    .reportAction("11010000");
            Intent loginIntent = new Intent();
            loginIntent.setClass(appContext, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Supplies the tiles below the header. ZoomRecyclerAdapter asks it for the content count and
     * content holders, and each content position maps through ids to one case in configureItem.
     */
    public class OperationAdapter extends ZoomRecyclerAdapter {

        private List<Integer> ids;
        private LayoutInflater inflater;

        public OperationAdapter(Context context, List<Integer> ids,
                                LayoutInflater inflater) {
            super(context);
            this.ids = ids;
            this.inflater = inflater;
        }

        @Override
        public int getContentItemCount() {
            return ids.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemOperationHolder) holder, position);
        }

        /**
         * Inflated against the parent without attaching, so the RecyclerView adds it;
         * ItemOperationHolder then replaces its layout params with a fixed size.
         */
        public ItemOperationHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_main_rv_item,
                    parent, false);
            return new ItemOperationHolder(view);
        }

        /**
         * position indexes ids directly, so content position 0 shows id 1 with the order initData
         * builds.
         */
        public void bindHolder(ItemOperationHolder holder, int position) {
            int id = ids.get(position);
            configureItem(holder, id);
        }

        /**
         * Sets icon, label and click action for one tile id, and replaces the click listener on
         * every bind, so a recycled holder always acts for its current id. Every tile except 14
         * calls checkLogin first.
         */
        private void configureItem(ItemOperationHolder holder, int itemId) {
            switch (itemId) {
                case 1: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_yuantel_card);
                    holder.tv_desc
                            .setText(getString(R.string.home_yuantel_recharge_title_text));
                    holder.iv_item_superscript.setImageResource(R.drawable.home_ic_recommend);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext).reportAction("12070000");
                                RechargeActionDomain action = new RechargeActionDomain("0", getString(R.string.home_yuantel_recharge_title_text), 1, 0, String.valueOf(8), 1);
                                startActivity(FillRechargeNumberActivity.createIntent(appContext, action, 8));
                            }
                        }
                    });
                    break;
                }
                case 2: {
                    holder.iv_item_ic.setImageResource(R.drawable.home_ic_conference);
                    holder.tv_desc
                            .setText(getString(R.string.home_conference_call));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                // A non-empty PofficeApp.currentProcessName sends the user back to
                                // DialControlActivity with ReloadUI set. Otherwise the meeting
                                // selection screen opens.
                                if (!TextUtils.isEmpty(PofficeApp.currentProcessName)) {
                                    Intent intent = new Intent(appContext, DialControlActivity.class);
                                    intent.putExtra("ReloadUI", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(appContext, DialMeetingSelectFragmentActivity.class);
                                    intent.putExtra("fromActivity", "seachContactActivity");
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    break;
                }
                case 3: {
                    holder.iv_item_ic.setImageResource(R.drawable.home_ic_ip);
                    holder.tv_desc
                            .setText(getString(R.string.home_International_title_text));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                Intent intent = new Intent(getApplicationContext(),
                                        InterDialConfSelectActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }


                case 4: {
                    holder.iv_item_ic.setImageResource(R.drawable.home_ic_topup);
                    holder.tv_desc
                            .setText(getString(R.string.home_rechage_title_text));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("12010000");
                                Intent intent = new Intent(getApplicationContext(),
                                        RechargeFeeActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 5: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_realtime);
                    holder.tv_desc
                            .setText(getString(R.string.home_real_time_calls));

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("13010000");
                                Intent intent = new Intent(getApplicationContext(),
                                        MyFeeWebActivity.class);
                                // Web tiles 5, 6, 7, 9, 10, 11, 12 and 13 all build their page
                                // address with ServiceAddresses.buildUrl using the same 3 and 1
                                // arguments; only the path differs.
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl("/eas/charge.html",
                                                3,
                                                1));
                                intent.putExtra("titleContent",
                                        getString(R.string.home_real_time_calls));

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 6: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_my_package);
                    holder.tv_desc
                            .setText(getString(R.string.home_my_package));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("13030001");
                                Intent intent = new Intent(getApplicationContext(),
                                        MyPackageWebActivity.class);
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl("/eas/myMeal.html",
                                                3,
                                                1));
                                intent.putExtra("titleContent",
                                        getString(R.string.home_my_package));

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 7: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_meal_allowance);
                    holder.tv_desc
                            .setText(getString(R.string.home_meal_allowance));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("13040000");
                                Intent intent = new Intent(getApplicationContext(),
                                        PackageInfoWebActivity.class);
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl("/eas/mealReset.html",
                                                3,
                                                1));
                                intent.putExtra("titleContent",
                                        getString(R.string.home_meal_allowance));

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 8: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_discount_package);
                    holder.tv_desc
                            .setText(getString(R.string.home_business_process));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("14010000");
                                // The progress dialog is built once and reused; it is shown before
                                // UrlFetchTask starts, and that task's onPostExecute closes it.
                                if (loadingDialog == null) {
                                    loadingDialog = DialogUtils
                                            .createProgressDialog(
                                                    NewMainActivity.this,
                                                    null, "正在请求数据...",
                                                    false);
                                }
                                loadingDialog.show();
                                new UrlFetchTask().execute();
                            }
                        }
                    });
                    break;
                }
                case 9: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_history_bill);
                    holder.tv_desc
                            .setText(getString(R.string.home_history_bill));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("13020000");
                                Intent intent = new Intent(getApplicationContext(),
                                        HistoryBillWebActivity.class);
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl("/eas/billHistory.html",
                                                3,
                                                1));
                                intent.putExtra("titleContent",
                                        getString(R.string.home_history_bill));

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 10: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_payment_records);
                    holder.tv_desc
                            .setText(getString(R.string.home_payment_history));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("13050000");
                                Intent intent = new Intent(getApplicationContext(),
                                        PayHistoryWebActivity.class);
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl("/eas/paymentHistory.html",
                                                3,
                                                1));
                                intent.putExtra("titleContent",
                                        getString(R.string.home_payment_history));

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 11: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_notice_query);
                    holder.tv_desc
                            .setText(getString(R.string.home_details_query));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                StatisticsReporter.getInstance(appContext)
                                        .reportAction("13060001");
                                Intent intent = new Intent(getApplicationContext(),
                                        FeeDetailsWebActivity.class);
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl("/eas/billDetails.html",
                                                3,
                                                1));
                                intent.putExtra("titleContent",
                                        getString(R.string.home_details_query));

                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 12: {
                    holder.iv_item_ic.setImageResource(R.drawable.home_ic_idquery);
                    holder.tv_desc
                            .setText(getString(R.string.home_real_check));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                // Tiles 12 and 13 both open ReregistrationWebActivity and differ
                                // only in title and page path.
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        ReregistrationWebActivity.class);
                                intent.putExtra("titleContent",
                                        getString(R.string.home_real_check));
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses
                                                .buildUrl("/eas/security_center/wap_real_check.html",
                                                        3,
                                                        1));
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 13: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_register);
                    holder.tv_desc
                            .setText(getString(R.string.home_real_register));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLogin()) {
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        ReregistrationWebActivity.class);
                                intent.putExtra("titleContent",
                                        getString(R.string.home_real_register));
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses
                                                .buildUrl("/eas/security_center/wap_real_Fill.html",
                                                        3,
                                                        1));
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                }
                case 14: {
                    holder.iv_item_ic
                            .setImageResource(R.drawable.home_ic_my_information);
                    holder.tv_desc
                            .setText(getString(R.string.home_my_application));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tile 14 is the only one that opens without a login check;
                            // refreshMessageIcon swaps its icon when unread items exist.
                            Intent intent = new Intent(getApplicationContext(),
                                    MoreActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                }
            }
        }

    }

    /**
     * False until the first onPause; set true there and back to false in onResume, and read only
     * by the refresh receiver.
     */
    private boolean paused;

    /**
     * Back moves the whole task into the background instead of finishing, so returning resumes
     * this same instance.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Plain holder for the banner header view; all its wiring happens in initHeader.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Binds its three views through the generated binder, then forces each cell to a quarter of
     * the screen width wide and that width plus 15 dp tall. On a 1080 px screen a cell is 270 px
     * wide.
     */
    public class ItemOperationHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_main_rv_item_ic)
        ImageView iv_item_ic;
        @Bind(R.id.iv_main_rv_item_superscript)
        ImageView iv_item_superscript;
        @Bind(R.id.tv_main_rv_item_desc)
        TextView tv_desc;

        public ItemOperationHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ScreenMetrics.screenWidth / 4,
                    ScreenMetrics.screenWidth / 4 + ScreenMetrics.dpToPx(15)));

        }
    }

    /**
     * Presents Integer.MAX_VALUE pages over three real banners. position % 3 + 1 picks
     * BannerFragment 1, 2 or 3, so positions 1073741823, 1073741824 and 1073741825 give 1, 2 and
     * 3.
     */
    private class BannerPagerAdapter extends CyclePagerAdapter {

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getRealCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Fragment getItem(int position) {
            return BannerFragment.newInstance(position % getRealCount() + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title is just the position number as text.
            return position + "";
        }
    }

    /**
     * 开始横幅自动轮播
     */
    public synchronized void startAutoScroll() {
        // The first advance comes 6000 ms after this call; the flag stops a second call from
        // posting another chain.
        if (handler != null) {
            if (!autoScrolling) {
                autoScrolling = true;
                handler.postDelayed(autoScrollTask, 6000l);
            }
        }
    }

    /**
     * 停止横幅滚动
     */
    public synchronized void stopAutoScroll() {
        // Removing the callback cancels the pending tick, and clearing the flag lets the next
        // startAutoScroll post a fresh one.
        if (handler != null) {
            if (autoScrolling) {
                autoScrolling = false;
                handler.removeCallbacks(autoScrollTask);
            }
        }
    }

    /**
     * Sets appContext and the push receiver object that onResume and onPause register and
     * unregister. Push setup runs only when phone-state permission is held and, on API 23 and
     * above, storage write permission too; otherwise both permissions are requested instead. It
     * then gets the DataManager and refills operationIds with 1 to 14 in tile order.
     */
    protected void initData() {
        appContext = getApplicationContext();
        pushReceiver = new PushMessageReceiver();
        PackageManager pm = getPackageManager();
        boolean writePermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
        boolean phonePermission = PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !writePermission) || !phonePermission) {
            requestPermissions();
        } else {
            PushManager.getInstance().initialize(appContext, PushService.class);
        }
        userDao = DataManager.getInstance(appContext);
        operationIds.clear();
        operationIds.add(1);
        operationIds.add(2);
        operationIds.add(3);
        operationIds.add(4);
        operationIds.add(5);
        operationIds.add(6);
        operationIds.add(7);
        operationIds.add(8);
        operationIds.add(9);
        operationIds.add(10);
        operationIds.add(11);
        operationIds.add(12);
        operationIds.add(13);
        operationIds.add(14);
    }


    /**
     * Requests storage write and phone state together, with request code 0.
     */
    private void requestPermissions() {

        ActivityCompat.requestPermissions(NewMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
    }

}
