/*
 * Shows stored messages in two tabs, system (store key "100") and business (store key "200"),
 * through one ListView whose adapter is swapped when the tab changes. initData loads both lists
 * and unread counts from DataManager, sorts them newest first and copies them into SysAdapter and
 * BusAdapter. initViews then picks the starting tab and badges. A tab click records status 1 for
 * that category and posts a delayed handler message that reloads both lists and rebinds the list.
 * Long-pressing a row offers delete, copy or SMS, and tapping a highlighted password opens a copy
 * dialog. finish returns the last tab's key to the caller.
 */
package com.draranex.pocketoffice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.pocketoffice.domain.msg.MultimediaDomain;
import com.draranex.pocketoffice.tools.NotificationHelper;
import com.draranex.pocketoffice.tools.ScreenMetrics;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.statistics.StatisticsReporter;
import com.draranex.pocketoffice.web.CommonWebActivity;
import com.draranex.pocketoffice.widget.TextViewFixTouchConsume;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreate must run initData before initViews and initTitleBar. Both read the adapters, counts and
 * title bar holder that initData creates.
 */
public class MsgActivity extends BaseActivityNoWhiteEdge {

    /**
     * Business-tab adapter. It draws rows from its own items list, which only replaceItems fills;
     * the long-press dialogs look rows up in busMessages by the same position.
     */
    class BusAdapter extends BaseAdapter {

        /**
         * Owned by the adapter and filled by copying, so later changes to busMessages show only
         * after the next replaceItems.
         */
        private List<MsgChargeSuccessOrFailDetailDomain> items;

        public BusAdapter() {
            items = new ArrayList<MsgChargeSuccessOrFailDetailDomain>();
        }

        /**
         * Copies the list's contents rather than keeping the reference, and does not notify the
         * ListView. Callers either call notifyDataSetChanged or set the adapter on the list again.
         */
        public void replaceItems(List<MsgChargeSuccessOrFailDetailDomain> list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int p1) {
            return null;
        }

        @Override
        public long getItemId(int p1) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final BusViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new BusViewHolder();

                convertView = LayoutInflater.from(appContext).inflate(R.layout.business_news_item, null);

                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.LinearLayout_02);
                viewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.iv_msg_brand);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.newTipsIcon = (ImageView) convertView.findViewById(R.id.iv_new_tips);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (BusViewHolder) convertView.getTag();
            }

            // Only type "210" rows get a channel icon. Channel codes not listed below leave
            // the icon empty, and every other type hides it.
            if (items.get(position).getContent().getType().equals("210")) {
                // Clearing the drawable first stops a recycled row from keeping the icon of the
                // row it last showed when this row's channel code matches none of the branches.
                viewHolder.channelIcon.setImageDrawable(null);
                viewHolder.channelIcon.setVisibility(View.VISIBLE);
                if (items.get(position).getContent().getChannel().equals("1"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_mobile_pay);
                else if (items.get(position).getContent().getChannel().equals("2"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_unicom_pay);
                else if (items.get(position).getContent().getChannel().equals("3"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_telecom_pay);
                else if (items.get(position).getContent().getChannel().equals("4"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_unionpay);
                else if (items.get(position).getContent().getChannel().equals("5"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_alipay_pay);
                else if (items.get(position).getContent().getChannel().equals("7"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_quick_pay);
                else if (items.get(position).getContent().getChannel().equals("8"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_yuantel_pay);
                else if (items.get(position).getContent().getChannel().equals("13"))
                    viewHolder.channelIcon.setImageResource(R.drawable.icon_wechat_pay);
            } else
                viewHolder.channelIcon.setVisibility(View.GONE);

            // highlightPasswords returns text with colour and click spans on password digits. A
            // movement method is needed on the TextView for a ClickableSpan's onClick to be
            // reached.
            viewHolder.contentView
                    .setText(highlightPasswords(items.get(position).getContent().getContent()));
            viewHolder.contentView.setMovementMethod(TextViewFixTouchConsume.ClickableSpanMovementMethod.getInstance());
            // createTime is a boxed Long, unboxed here; formatTime renders it in the device's
            // default time zone.
            viewHolder.timeView
                    .setText(formatTime(items.get(position).getCreateTime().longValue()));

            // Reset to hidden on every bind, then shown only when unread is exactly "0"; a null or
            // any other value leaves it hidden.
            viewHolder.newTipsIcon.setVisibility(View.GONE);
            if ("0".equals(busMessages.get(position).unread)) {
                viewHolder.newTipsIcon.setVisibility(View.VISIBLE);
            }

            // position is captured when the row is bound. Both the text and the whole row open the
            // same dialog with the tag "bus", which makes the dialog act on busMessages.
            viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsDialog(position, "bus");
                    return true;
                }
            });

            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsDialog(position, "bus");
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Adapter for the system tab. Like the bus rows, picture, text, time and listeners here are
     * set on every getView call.
     */
    class SysAdapter extends BaseAdapter {

        /**
         * Adapter-owned copy of the system messages, refilled only through replaceItems, which
         * does not notify the list.
         */
        private List<MsgChargeSuccessOrFailDetailDomain> items;

        public SysAdapter() {
            items = new ArrayList<MsgChargeSuccessOrFailDetailDomain>();
        }

        public void replaceItems(List<MsgChargeSuccessOrFailDetailDomain> list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int p1) {
            return null;
        }

        @Override
        public long getItemId(int p1) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Same recycling rule as the business rows: picture, badge, text, time and all three
            // listeners are set again for each position.
            final SysViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new SysViewHolder();

                convertView = LayoutInflater.from(appContext)
                        .inflate(R.layout.lv_sys_msg_item, null);

                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.LinearLayout_01);
                viewHolder.picView = (ImageView) convertView.findViewById(R.id.iv_msg_pic);
                viewHolder.deliverIcon = (ImageView) convertView.findViewById(R.id.iv_dliver);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.newTipsIcon = (ImageView) convertView.findViewById(R.id.iv_new_tips);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (SysViewHolder) convertView.getTag();
            }

            // Only the first attachment is shown, and its element is cast to MultimediaDomain. A
            // non-null attachment list is expected to hold at least one element, or get(0) throws.
            // Glide loads the file URL into picView asynchronously.
            if (items.get(position).getContent().getAttachment() != null) {
                String url = ((MultimediaDomain) items.get(position).getContent()
                        .getAttachment().get(0))
                                .getFileUrl();
                Glide.with(MsgActivity.this).load(url).into(viewHolder.picView);
                viewHolder.picView.setVisibility(View.VISIBLE);
                viewHolder.deliverIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.picView.setVisibility(View.GONE);
                viewHolder.deliverIcon.setVisibility(View.GONE);
            }

            // Badge reset then shown only for unread "0", the same rule as the business rows.
            viewHolder.newTipsIcon.setVisibility(View.GONE);
            if ("0".equals(items.get(position).unread)) {
                viewHolder.newTipsIcon.setVisibility(View.VISIBLE);
            }

            viewHolder.contentView
                    .setText(highlightPasswords(items.get(position).getContent().getContent()));
            viewHolder.contentView.setMovementMethod(TextViewFixTouchConsume.ClickableSpanMovementMethod.getInstance());
            viewHolder.timeView
                    .setText(formatTime(items.get(position).getCreateTime().longValue()));

            viewHolder.container.requestFocus();

            // Tapping a row opens the web page only when redirectUrl is neither null nor empty;
            // otherwise the click does nothing.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    String clickUrl = items.get(position).getContent().getRedirectUrl();
                    if (!TextUtils.isEmpty(clickUrl)) {
                        // The title falls back to the fixed text "详细信息" when the message title is
                        // null or empty. For example, a title of "" opens the page with that
                        // fallback text.
                        String title = null;

                        if (items.get(position).getContent().getTitle() != null)
                            title = items.get(position).getContent().getTitle();

                        if (title == null || title.isEmpty())
                            title = "详细信息";

                        // The URL and title travel to CommonWebActivity as string extras under the
                        // keys "url" and "titleContent".
                        Intent intent = new Intent(getApplicationContext(),
                                CommonWebActivity.class);
                        intent.putExtra("url", clickUrl);
                        intent.putExtra("titleContent", title);
                        startActivity(intent);
                    }
                }
            });

            // Both long-press targets pass "sys", so the dialog indexes sysMessages with this
            // row's position.
            viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsDialog(position, "sys");
                    return true;
                }
            });

            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsDialog(position, "sys");
                    return true;
                }
            });

            return convertView;
        }

    }

    /**
     * Pattern gives year-month-day, two spaces, then 24-hour hour:minute, in the device's default
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    /**
     * Places the millisecond timestamp into a Calendar and formats its Date with dateFormat; the
     * day-of-week lookup below does not change what is returned.
     */
    private String formatTime(long millis) {

        Calendar createCal = Calendar.getInstance();
        createCal.setTimeInMillis(millis);

        DateUtils.getDayOfWeekString(createCal.get(Calendar.DAY_OF_WEEK),
                DateUtils.LENGTH_LONG);

        return dateFormat.format(createCal.getTime());
    }

    /**
     * Must run before initViews. A "msgType" extra equal to "200" starts on the business tab
     * (currentTab 1), and any other value, or none, keeps the system tab (0). Both categories are
     * loaded either way, so switching tabs later only rebinds the list.
     */
    private void initData() {
        // Group 3 captures the digits between "密码为" plus a colon and the following comma. For
        // example, "密码为:123456," yields group 3 "123456". Digits not followed by a comma, such as
        // at the very end of the text, are not matched and stay plain.
        passwordPattern = Pattern.compile("(密码为){1}(:|:){1}(\\d+)(,|,){1}",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        this.titleBarBuilder = new TitleBarHolder(this);
        messageStore = DataManager.getInstance(getApplicationContext());

        appContext = getApplicationContext();

        msgType = getIntent().getStringExtra("msgType");

        if (msgType != null && msgType.equals("200"))
            currentTab = 1;

        // The store is keyed by category: "100" gives the system tab's rows and counts, "200" the
        // business tab's.
        sysMessages = messageStore.getChargeDetails("100");
        busMessages = messageStore.getChargeDetails("200");

        sysUnreadCount = messageStore.getContactCount("100");
        busUnreadCount = messageStore.getContactCount("200");

        // dateOrderComparator sorts newest first. Sorting reorders these lists in place, and the
        // adapters then receive them in that order.
        Collections.sort(sysMessages, dateOrderComparator);
        Collections.sort(busMessages, dateOrderComparator);

        sysAdapter = new SysAdapter();
        if (sysMessages != null)
            sysAdapter.replaceItems(sysMessages);

        busAdapter = new BusAdapter();
        if (busMessages != null)
            busAdapter.replaceItems(busMessages);

        // Reports the action code for whichever tab the screen opens on. The tab click listeners
        // report the same two codes.
        if (currentTab == 1)
            StatisticsReporter.getInstance(appContext).reportAction("15020000");
        else
            StatisticsReporter.getInstance(appContext).reportAction("15010000");

    }

    // Colours the digits following "密码为" and makes them clickable to copy the password
    private SpannableStringBuilder highlightPasswords(String content) {
        // The builder is made from the same string the matcher scans, so the matcher's group
        // offsets can be used directly as span positions.
        final SpannableStringBuilder style = new SpannableStringBuilder(content);
        Matcher matcher = passwordPattern.matcher(content);

        try {

            // Each match gets a colour span and a click span over the digits only, never over the
            // "密码为" prefix or the punctuation. Any exception is printed and the builder is
            // returned with the spans added so far.
            while (matcher.find()) {

                final String findPassword = matcher.group(3);
                int startPoint = matcher.start(3);
                int endPoint = matcher.end(3);

                // Fully opaque ARGB colour for the digits; the inclusive start means text typed at
                // the span's start would take the colour.
                style.setSpan(new ForegroundColorSpan(0xff473587), startPoint, endPoint,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                style.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // findPassword is final and captured per match, so each
                                // highlighted number copies its own digits.
                                showCopyPasswordDialog(findPassword);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false); // true表示下划线(若设为false就去掉下划线)
                            }
                        }, startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return style;
    }

    /**
     * Back arrow calls finish, which also hands the current tab's key back to the caller.
     */
    private void initTitleBar() {

        titleBarBuilder.setTitle("消息动态")
                .setContactNameClick(Integer.valueOf(0), null)
                .setBackButton(Integer.valueOf(R.drawable.cceim_ic_return_title), null,

                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });

    }

    /**
     * Fills both badge counts, starts the list on the system adapter and shows the empty layout
     * when the adapter has no rows. It then chooses the tab. With no msgType, bus unread 3 and sys
     * unread 0 switches to the business tab. Bus 3 and sys 2 stays on the system tab, shows the
     * bus badge "3" and records status 1 for "100". A msgType of "200" always switches to
     * business, first showing the system badge if it has unread rows.
     */
    private void initViews() {

        sysUnreadView = (TextView) findViewById(R.id.tv_sys_msg_unread);
        busUnreadView = (TextView) findViewById(R.id.tv_bus_msg_unread);
        // Counts are stored as ints and shown as their decimal text; visibility is decided
        // separately below.
        sysUnreadView.setText(sysUnreadCount + "");
        busUnreadView.setText(busUnreadCount + "");

        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);

        busTabButton = (Button) findViewById(R.id.btn_bus_msg);

        sysTabButton = (Button) findViewById(R.id.btn_sys_msg);

        messageListView = (ListView) findViewById(R.id.lv_sys_msg);

        sysTabButton.setTextColor(getResources().getColor(R.color.white));
        sysTabButton.setSelected(true);
        messageListView.setVisibility(View.VISIBLE);
        messageListView.setAdapter(sysAdapter);

        bindTabListeners();

        if (messageListView.getAdapter().getCount() < 1) {// 数据为空，显示出”暂无内容“
            messageListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {// 数据不为空，显示listview
            messageListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(msgType)) {
            if (busUnreadCount > 0 && sysUnreadCount == 0)
                busTabButton.performClick();
            else {
                if (busUnreadCount > 0)
                    busUnreadView.setVisibility(View.VISIBLE);

                messageStore.updateUserStatus("100", 1);
            }

        } else {

            if ("200".equals(msgType)) {
                if (sysUnreadCount > 0)
                    sysUnreadView.setVisibility(View.VISIBLE);
                // performClick runs the business listener, which hides both badges. The handler
                // message it posts then re-shows the system badge if that count is still above 0.
                busTabButton.performClick();
            } else {
                if (busUnreadCount > 0)
                    busUnreadView.setVisibility(View.VISIBLE);
                messageStore.updateUserStatus("100", 1);
            }

        }

    }

    /**
     * Each tab click reports its action code and sets currentTab, which finish and the broadcast
     * receiver read. It hides both badges, restyles both buttons and records status 1 for the
     * chosen category. Then it posts a reload message after 100 ms. The handler reads the counts
     * after that status update.
     */
    private void bindTabListeners() {

        busTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                StatisticsReporter.getInstance(appContext).reportAction("15020000");

                currentTab = 1;
                busUnreadView.setVisibility(View.GONE);
                sysUnreadView.setVisibility(View.GONE);
                busTabButton.setTextColor(getResources().getColor(R.color.highlight_text_color));
                sysTabButton.setTextColor(getResources().getColor(R.color.default_text_color));
                busTabButton.setSelected(true);
                sysTabButton.setSelected(false);
                messageStore.updateUserStatus("200", 1);
                // The reload runs later on the handler's thread and replaces busMessages, so the
                // dialog lookups and the adapter copy match again.
                uiHandler.sendEmptyMessageDelayed(MESSAGE_RELOAD_DATA_BUSINESS, 100);

            }
        });

        sysTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsReporter.getInstance(appContext).reportAction("15010000");

                currentTab = 0;
                busUnreadView.setVisibility(View.GONE);
                sysUnreadView.setVisibility(View.GONE);
                busTabButton.setTextColor(getResources().getColor(R.color.default_text_color));
                sysTabButton.setTextColor(getResources().getColor(R.color.highlight_text_color));
                busTabButton.setSelected(false);
                sysTabButton.setSelected(true);
                messageStore.updateUserStatus("100", 1);
                uiHandler.sendEmptyMessageDelayed(MESSAGE_RELOAD_DATA_SYSTEM, 100);
            }
        });

        // Focus changes restyle the button text and always pass focus on to the message list.
        busTabButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFoucus) {

                if (hasFoucus) {
                    busTabButton.setTextColor(
                            getResources().getColor(R.color.highlight_text_color));
                } else {
                    busTabButton.setTextColor(getResources().getColor(R.color.default_text_color));
                }

                messageListView.requestFocus();
            }
        });

        sysTabButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    sysTabButton.setTextColor(getResources().getColor(R.color.default_text_color));
                } else {
                    sysTabButton.setTextColor(
                            getResources().getColor(R.color.highlight_text_color));
                }

                messageListView.requestFocus();
            }
        });
    }

    /**
     * Compiled in initData; highlightPasswords needs it to be set before any row is bound.
     */
    private Pattern passwordPattern;

    /**
     * Application context used for inflation, the clipboard, toasts and starting the SMS screen.
     */
    private Context appContext;

    private String msgType;

    /**
     * 0 for the system tab, 1 for the business tab. finish, the broadcast receiver and initData
     * read it to decide which category is live.
     */
    private int currentTab = 0;

    private DataManager messageStore;

    private SysAdapter sysAdapter;

    private BusAdapter busAdapter;

    private ListView messageListView;

    private LinearLayout emptyLayout;

    /**
     * Replaced wholesale on each reload. The dialogs index these lists by adapter position, so
     * each must hold the same rows in the same order as its adapter's copy.
     */
    private List<MsgChargeSuccessOrFailDetailDomain> sysMessages = new ArrayList<MsgChargeSuccessOrFailDetailDomain>(),

            busMessages = new ArrayList<MsgChargeSuccessOrFailDetailDomain>();

    private int sysUnreadCount = 0;

    private int busUnreadCount = 0;

    private TextView sysUnreadView;

    private TextView busUnreadView;

    /**
     * Descending by createTime, because the second argument is compared to the first. With times
     * 100 and 200, compare(100-item, 200-item) is positive, so the newer item sorts first. A null
     * createTime throws inside compareTo.
     */
    private Comparator<MsgChargeSuccessOrFailDetailDomain> dateOrderComparator =
            new Comparator<MsgChargeSuccessOrFailDetailDomain>() {

                public int compareByCreateTime(MsgChargeSuccessOrFailDetailDomain dto,
                        MsgChargeSuccessOrFailDetailDomain compareItem) {

                    return compareItem.getCreateTime().compareTo(dto.getCreateTime());
                }

                @Override
                public int compare(MsgChargeSuccessOrFailDetailDomain dto1,
                        MsgChargeSuccessOrFailDetailDomain dto2) {

                    return compareByCreateTime(dto1, dto2);
                }

            };

    private TitleBarHolder titleBarBuilder;

    private static final int

    MESSAGE_RELOAD_DATA_BUSINESS = 0x003b3,

            MESSAGE_RELOAD_DATA_SYSTEM = 0x003b4;

    /**
     * The no-argument Handler runs on the thread that creates the activity, the main thread, so UI
     * updates here are allowed. Each case reloads both lists and counts, sorts them, refills one
     * adapter and sets it on the list. It shows the other tab's badge when that count is above 0
     * and toggles the empty layout.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_RELOAD_DATA_BUSINESS:

                    sysMessages = messageStore.getChargeDetails("100");
                    busMessages = messageStore.getChargeDetails("200");

                    sysUnreadCount = messageStore.getContactCount("100");
                    busUnreadCount = messageStore.getContactCount("200");

                    Collections.sort(sysMessages, dateOrderComparator);

                    Collections.sort(busMessages, dateOrderComparator);

                    if (busMessages != null)
                        busAdapter.replaceItems(busMessages);

                    // Setting the adapter again makes the list re-read it, which is why
                    // replaceItems needs no notify here.
                    messageListView.setAdapter(busAdapter);

                    // This badge's text is refreshed only when the count is positive. At zero it
                    // keeps the visibility the tab click gave it, which is hidden.
                    if (sysUnreadCount > 0) {
                        sysUnreadView.setText(sysUnreadCount + "");
                        sysUnreadView.setVisibility(View.VISIBLE);
                    }

                    if (busAdapter.getCount() < 1) {// 数据为空，显示出”暂无内容“
                        messageListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {// 数据不为空，显示listview
                        messageListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    break;

                case MESSAGE_RELOAD_DATA_SYSTEM:
                    sysMessages = messageStore.getChargeDetails("100");
                    busMessages = messageStore.getChargeDetails("200");

                    sysUnreadCount = messageStore.getContactCount("100");
                    busUnreadCount = messageStore.getContactCount("200");

                    Collections.sort(sysMessages, dateOrderComparator);

                    Collections.sort(busMessages, dateOrderComparator);

                    if (sysMessages != null)
                        sysAdapter.replaceItems(sysMessages);

                    messageListView.setAdapter(sysAdapter);

                    if (busUnreadCount > 0) {
                        busUnreadView.setText(busUnreadCount + "");
                        busUnreadView.setVisibility(View.VISIBLE);
                    }

                    if (sysAdapter.getCount() < 1) {// 数据为空，显示出”暂无内容“
                        messageListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {// 数据不为空，显示listview
                        messageListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    break;

                // Performs the same steps as the business reload case.
                case 949:
                    sysMessages = messageStore.getChargeDetails("100");
                    busMessages = messageStore.getChargeDetails("200");

                    sysUnreadCount = messageStore.getContactCount("100");
                    busUnreadCount = messageStore.getContactCount("200");

                    Collections.sort(sysMessages, dateOrderComparator);

                    Collections.sort(busMessages, dateOrderComparator);

                    if (busMessages != null)
                        busAdapter.replaceItems(busMessages);

                    messageListView.setAdapter(busAdapter);

                    if (sysUnreadCount > 0) {
                        sysUnreadView.setText(sysUnreadCount + "");
                        sysUnreadView.setVisibility(View.VISIBLE);
                    }

                    if (busAdapter.getCount() < 1) {// 数据为空，显示出”暂无内容“
                        messageListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {// 数据不为空，显示listview
                        messageListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    break;

                // Performs the same steps as the system reload case.
                case 950:

                    sysMessages = messageStore.getChargeDetails("100");
                    busMessages = messageStore.getChargeDetails("200");

                    sysUnreadCount = messageStore.getContactCount("100");
                    busUnreadCount = messageStore.getContactCount("200");

                    Collections.sort(sysMessages, dateOrderComparator);

                    Collections.sort(busMessages, dateOrderComparator);

                    if (sysMessages != null)
                        sysAdapter.replaceItems(sysMessages);

                    messageListView.setAdapter(sysAdapter);

                    if (busUnreadCount > 0) {
                        busUnreadView.setText(busUnreadCount + "");
                        busUnreadView.setVisibility(View.VISIBLE);
                    }

                    if (sysAdapter.getCount() < 1) {// 数据为空，显示出”暂无内容“
                        messageListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {// 数据不为空，显示listview
                        messageListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    break;

            }
        }
    };

    /**
     * Returns RESULT_OK with "msgType" "100" or "200" for the tab last shown. This runs for the
     * title-bar back arrow and for any other finish call. This code only ever sets currentTab to 0
     * or 1.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        if (currentTab == 0) {
            intent.putExtra("msgType", "100");
            setResult(Activity.RESULT_OK, intent);
        } else if (currentTab == 1) {
            intent.putExtra("msgType", "200");
            setResult(Activity.RESULT_OK, intent);
        } else
            setResult(Activity.RESULT_CANCELED);
        super.finish();
    }

    private Button busTabButton, sysTabButton;

    private Dialog optionsDialog;

    private Dialog copyDialog;

    /**
     * Caches one business row's child views in the row's tag so getView looks them up only when it
     * inflates a new row.
     */
    class BusViewHolder {
        public LinearLayout container;

        public ImageView channelIcon;

        public TextView contentView;

        public TextView timeView;

        public ImageView newTipsIcon;
    }

    /**
     * Same caching for system rows, plus the attachment picture and its companion icon.
     */
    class SysViewHolder {
        public LinearLayout container;

        public ImageView picView;

        public ImageView deliverIcon;

        public TextView contentView;

        public TextView timeView;

        public ImageView newTipsIcon;
    }

    /**
     * Only one options dialog exists at a time: a showing one is dismissed before the new one is
     * built. type "bus" routes every action to busMessages and busAdapter, and any other value to
     * the system ones. position must still be valid in that list when an action is tapped.
     */
    protected void showOptionsDialog(final int position, final String type) {

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();

            optionsDialog = null;
        }

        optionsDialog = new Dialog(this, R.style.DisableDialogBorder);

        View optionsView = LayoutInflater.from(appContext)
                .inflate(R.layout.dialog_msg_list_item_long_press_do_something, null);

        LinearLayout deleteLayout = (LinearLayout) optionsView.findViewById(R.id.ll_dialog_msg_del);

        LinearLayout copyLayout = (LinearLayout) optionsView.findViewById(R.id.ll_dialog_msg_copy);

        LinearLayout smsLayout = (LinearLayout) optionsView.findViewById(R.id.ll_dialog_msg_sms);

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes from the store by msgId first, then removes the same index from the
                // activity list and recopies it into the adapter. Together these keep the position
                // mapping in step for later long presses.
                if (type.equals("bus")) {
                    messageStore.deleteUser(busMessages.get(position).getMsgId());
                    busMessages.remove(position);
                    busAdapter.replaceItems(busMessages);
                    busAdapter.notifyDataSetChanged();

                } else {
                    messageStore.deleteUser(sysMessages.get(position).getMsgId());
                    sysMessages.remove(position);
                    sysAdapter.replaceItems(sysMessages);
                    sysAdapter.notifyDataSetChanged();
                }

                optionsDialog.dismiss();
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                MsgChargeSuccessOrFailDetailDomain item;
                if (type.equals("bus")) {
                    item = busMessages.get(position);
                } else {
                    item = sysMessages.get(position);
                }
                // A missing content object or empty text copies "" rather than failing.
                String copyMsg = item.getContent() == null
                        || TextUtils.isEmpty(item.getContent().getContent()) ? ""
                                : item.getContent().getContent();

                optionsDialog.dismiss();
                ClipboardManager cmb = (ClipboardManager) appContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                cmb.setPrimaryClip(ClipData.newPlainText(null, copyMsg));

                Toast.makeText(appContext, "复制成功", Toast.LENGTH_LONG).show();
            }

        });

        smsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                MsgChargeSuccessOrFailDetailDomain item;
                if (type.equals("bus")) {
                    item = busMessages.get(position);
                } else {
                    item = sysMessages.get(position);
                }
                String msg = item.getContent() == null
                        || TextUtils.isEmpty(item.getContent().getContent()) ? ""
                                : item.getContent().getContent();

                optionsDialog.dismiss();
                Uri smsUri = Uri.parse("smsto:");
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                smsIntent.putExtra("sms_body", msg);
                // The new-task flag is set because the SMS screen is started from the application
                // context, not from this activity.
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(smsIntent);
            }

        });

        optionsDialog.setContentView(optionsView);

        try {
            optionsDialog.show();
            // Width is set after show, to two thirds of the screen with integer division done
            // first. A 1080 px screen gives 360 * 2 = 720, and 1000 px gives 333 * 2 = 666. If
            // showing or resizing throws, the error is printed and the field is cleared.
            WindowManager.LayoutParams layoutParams = optionsDialog.getWindow().getAttributes();

            layoutParams.width = (ScreenMetrics.screenWidth / 3) * 2;
            optionsDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            optionsDialog = null;
        }

    }

    /**
     * Does nothing while the long-press options dialog is showing, so that dialog wins over a
     * password tap. Otherwise it replaces any open copy dialog.
     */
    protected void showCopyPasswordDialog(final String password) {

        if (optionsDialog != null && optionsDialog.isShowing()) {

            return;
        }

        if (copyDialog != null && copyDialog.isShowing()) {
            copyDialog.dismiss();

            copyDialog = null;
        }

        copyDialog = new Dialog(this, R.style.DisableDialogBorder);

        View optionsView = LayoutInflater.from(appContext)
                .inflate(R.layout.dialog_msg_list_item_long_press_do_something, null);

        LinearLayout deleteLayout = (LinearLayout) optionsView.findViewById(R.id.ll_dialog_msg_del);

        LinearLayout copyLayout = (LinearLayout) optionsView.findViewById(R.id.ll_dialog_msg_copy);

        LinearLayout smsLayout = (LinearLayout) optionsView.findViewById(R.id.ll_dialog_msg_sms);

        TextView smsLayoutText = (TextView) optionsView.findViewById(R.id.tv_dialog_msg_sms);

        // Reuses the options layout with delete and copy hidden. The SMS entry is relabelled
        // "复制密码" and copies only the captured digits to the clipboard.
        deleteLayout.setVisibility(View.GONE);
        smsLayoutText.setText("复制密码");
        smsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                copyDialog.dismiss();
                ClipboardManager cmb = (ClipboardManager) appContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                cmb.setPrimaryClip(ClipData.newPlainText(null, password));

                Toast.makeText(appContext, "复制成功", Toast.LENGTH_LONG).show();
            }

        });

        copyLayout.setVisibility(View.GONE);

        copyDialog.setContentView(optionsView);

        try {
            copyDialog.show();
            WindowManager.LayoutParams layoutParams = copyDialog.getWindow().getAttributes();

            // Same two-thirds-width sizing as the options dialog, with the same error handling.
            layoutParams.width = (ScreenMetrics.screenWidth / 3) * 2;
            copyDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            copyDialog = null;
        }

    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it is active for the
     * whole lifetime of the activity.
     */
    private BroadcastReceiver refreshReceiver;

    /**
     * Fixed order: layout, then initData for data and adapters, then initViews, which needs them,
     * then initTitleBar, which needs the holder made in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_msg);
        setDefualtHeadContentView();

        initData();

        initViews();

        initTitleBar();

        IntentFilter filter = new IntentFilter("android.intent.action.refreshUnReadCount");

        // On a refresh broadcast, both lists are reloaded and both adapters refilled. A reload
        // message for the current tab is then posted, which loads again, rebinds the list and
        // updates the badges.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                sysMessages = messageStore.getChargeDetails("100");
                busMessages = messageStore.getChargeDetails("200");

                Collections.sort(sysMessages, dateOrderComparator);

                Collections.sort(busMessages, dateOrderComparator);

                if (sysMessages != null)
                    sysAdapter.replaceItems(sysMessages);
                if (busMessages != null)
                    busAdapter.replaceItems(busMessages);
                if (currentTab == 1)
                    uiHandler.sendEmptyMessageDelayed(MESSAGE_RELOAD_DATA_BUSINESS, 100);
                else
                    uiHandler.sendEmptyMessageDelayed(MESSAGE_RELOAD_DATA_SYSTEM, 100);
            }
        };

        this.registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check matters only when onCreate ended before the receiver was created.
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears this app's message notification, identified by the tag hash from AppSettings,
        // each time the screen comes to the foreground.
        NotificationHelper.cancelNotification(appContext, AppSettings.MessageSettings.messageTagHash);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
