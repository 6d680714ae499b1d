/*
 * Runs the in-call screen for one outbound call or a multi-party call placed through CallService.
 * It makes a session id, writes call-log rows, asks CallService to start the call, then reacts to
 * the results CallService broadcasts back. callReceiver filters those replies by session id and
 * timestamp and turns them into handler messages, which update the status text or the member list.
 * A phone-state listener answers the first incoming ringing call, starts the call clock when the
 * line goes off-hook and hangs up when it returns to idle. Every control action, hang-up included,
 * is an Intent to CallService.
 */
package com.draranex.pocketoffice.dial.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.base.BaseActivity;
import com.draranex.pocketoffice.dial.domain.AllCallLogListDomain;
import com.draranex.pocketoffice.dial.domain.CallHttpResponseDomain;
import com.draranex.pocketoffice.dial.domain.CallOptionsDomain;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.ControlOptionsDomain;
import com.draranex.pocketoffice.dial.domain.StatusDomain;
import com.draranex.pocketoffice.dial.service.CallService;
import com.draranex.pocketoffice.dial.widget.SlideCutListView;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.SmsHelper;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.contacts.CallBackHelper;
import com.draranex.pocketoffice.tools.contacts.IdGenerator;
import com.draranex.pocketoffice.tools.contacts.PhoneNumberClassifier;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.LoginActivity;
import com.draranex.pocketoffice.ui.NewMainActivity;
import com.draranex.pocketoffice.ui.RechargeFeeActivity;
import com.draranex.pocketoffice.web.PackageListWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Swiping a member row in the meeting list arrives here through the SlideCutListView remove
 * callback, and onRemove asks CallService to remove that member.
 */
public class DialControlActivity extends BaseActivity implements
        SlideCutListView.OnRemoveListener {

    // 非会议通话
    TextView callTimeText;
    ImageView avatarView;
    /**
     * Shown while networkAvailable is false. msgNetworkChanged picks which of its two texts is
     * visible: warning_text2 for meetings, warning_text for single calls.
     */
    View warningLayout;
    TextView phoneNumberText;
    TextView userNameText;
    TextView callStatusText;

    /**
     * Set to the screen width in onCreate before initViews runs, because initPopupWindow reads it
     * as the width of the meeting control menu.
     */
    int popupWidth;
    /**
     * Made once in initPhoneState from the stored registration prefix. It goes into every
     * CallService request and is the key callReceiver uses to ignore replies for other sessions.
     * It stays null when no registration is stored, and msgStartCall then reports a failed call.
     */
    private String sessionId;
    /**
     * For meetings, the members' fixed numbers joined with commas; for a single call, the
     * displayed number. Set by placeCall or startCall just before the START_CALL request.
     */
    String callNumber;// 电话号码
    /**
     * Sent in CallOptionsDomain. Meetings use "2" or "21" depending on isOutShow; single calls use
     * the dial status label, or a label derived from callBackNumber when that label is empty.
     * updateCallDisplay tests it against "13" before changing the header.
     */
    String callType; // 通话标识

    // 原始联系人id
    String callRawId = "";
    // 回拨
    String callBackNumber = "";

    // 会议通话

    SlideCutListView meetingList;
    /**
     * The title bar's title view, taken from titleBar in initViews; initSingleViews writes the
     * single-call title into it.
     */
    TextView titleText;
    /**
     * The mute and hands-free toggles act directly on the device AudioManager. initViews disables
     * both, and only the first ringing state in CallStateListener enables them.
     */
    RadioButton muteButton;
    RadioButton handsFreeButton;

    // 其他数据
    List<ContactInfo> selectedContacts;
    private RelativeLayout anchorLayout;
    private ProgressDialog progressDialog;
    /**
     * The meeting control menu, built once by initPopupWindow and shown under the title bar by
     * showPopup.
     */
    private PopupWindow popupWindow = null;
    private View offlineItem;
    private View broadcastItem;
    private View recordItem;
    private View muteAllItem;
    private View addContactItem;

    /**
     * Numbers newly added by onNewIntent, each followed by a comma, e.g. "111,222,". msgAddMembers
     * drops the last comma before sending the invite.
     */
    String addedNumbers;
    private DataManager callLogManager;
    ConnectivityManager connectivityManager;
    /**
     * Written by networkReceiver. Every per-member control in the adapter checks it and, while it
     * is false, only shows a toast. It starts true so the controls work before the first
     * connectivity broadcast arrives.
     */
    boolean networkAvailable = true;
    /**
     * 1 makes the popup offer all-mute and 2 makes it offer all-speak. The value is sent as the
     * "option" extra of CONTROL_SETCONFMUTE, and each 200 reply handled in msgRecordResponse flips
     * it.
     */
    private int muteMode = 1;
    /**
     * Sent as the "option" extra of the CONTROL_SETCONFRECORD request from the popup; starts at 2.
     */
    private int recordMode = 2;
    ImageView allMuteIcon;
    TextView allMuteText;
    View popupView;
    LayoutInflater inflater;

    // 等待提示
    View waitRemindLayout;
    TextView waitRemindText;

    // 消息处理
    private final int msgRefreshList = 10;
    private final int msgCallFailed = 11;
    private final int msgHeartbeat = 12;
    private final int msgStartCall = 13;
    private final int msgCallTimeout = 14;

    private final int msgRingStatus = 20;
    private final int msgCallLimit = 21;
    private final int msgEmptyCall = 22;
    private final int msgRetryStatus = 23;
    private final int msgAddMembers = 24;
    private final int msgCallFailedFinish = 25;
    private final int msgTimerStart = 26;
    private final int msgCallTimer = 27;

    private final int msgCallResponse = 30;
    private final int msgUpdateDuration = 31;
    private final int msgNetworkChanged = 32;
    private final int msgRecreate = 33;

    private final int msgStatusResponse = 40;
    private final int msgStatusList = 41;
    private final int msgRecordResponse = 42;

    /**
     * Wall-clock time at which the line first went off-hook. 0 means the running clock has not
     * started, and startCallTimer uses that as its once-only guard.
     */
    long callStartTime = 0;
    /**
     * True from the moment a START_CALL request is sent until a 200 call reply arrives.
     * msgCallTimer reads it to choose between an immediate timeout and a 120-second one.
     */
    boolean callPending = false;
    /**
     * Set on the first ringing state and cleared when the line goes idle. The idle handler hangs
     * up only when it was set, so an idle broadcast before any ring does nothing.
     */
    boolean inCall = false;
    /**
     * Starts true; msgCallTimeout checks it before it hangs up and closes the screen.
     */
    private AtomicBoolean callActive = new AtomicBoolean(true);

    private ITelephony telephony;

    private TelephonyManager telephonyManager;
    /**
     * Static, so one listener is shared across instances of this screen. initPhoneState registers
     * a new one only while this is null, and onDestroy stops it and clears it. Being an inner
     * class, the listener reaches the fields of the instance that created it.
     */
    private static CallStateListener phoneStateListener = null;

    /**
     * Guards bindCallService and unbindCallService so that each bind is matched by at most one
     * unbind.
     */
    boolean serviceBound;
    /**
     * Binding with BIND_AUTO_CREATE keeps CallService created while this screen is bound. The
     * callbacks here only log; requests go out through startService and replies come back as
     * broadcasts.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("DialControlActivity", "bindService success");
        }
    };
    /**
     * Time stamp written into the call-log rows. showContactInfo sets it, and onNewIntent reuses
     * it so members added later share the session's time stamp.
     */
    long callTimestamp;
    /**
     * Set when the line goes off-hook. hangUp uses it to work out the duration stored in the call
     * log, and skips that update while it is still 0.
     */
    long connectedTime;

    /**
     * Binds the meeting members to rows and, as the list's item-click listener, toggles a row's
     * control strip. It holds the same list object as selectedContacts, so status changes made by
     * the handler appear once refreshList calls notifyDataSetChanged.
     */
    class ContactAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        List<ContactInfo> items;
        Context context;
        LayoutInflater inflater;
        /**
         * Holder for the row being bound right now, replaced on every getView call from a fresh
         * inflate or from the recycled row's tag.
         */
        ViewHolders.ContactHolder holder;

        public ContactAdapter(Context context, List<ContactInfo> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the backing list without notifying; refreshList follows it with
         * notifyDataSetChanged.
         */
        public void setItems(List<ContactInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses rows through a tag holder and fills in name, number and photo. It then wires the
         * four member controls, and lets the member's status code set the status text, its colour,
         * and which control layouts are visible and enabled.
         */
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View root = arg1;
            // Only a new row is inflated and has its views looked up; a recycled row takes the
            // holder stored in its tag, which avoids a findViewById pass on every scroll.
            if (root == null) {
                holder = new ViewHolders.ContactHolder();
                root = inflater.inflate(R.layout.dial_control_meetings_items,
                        null);
                holder.subtitleText = (TextView) root
                        .findViewById(R.id.tv_username);
                holder.footerText = (TextView) root
                        .findViewById(R.id.tv_phonenumber);
                holder.titleText = (TextView) root.findViewById(R.id.tv_stata);

                holder.iconImage = (ImageView) root.findViewById(R.id.iv_head);
                holder.avatarImage = (ImageView) root
                        .findViewById(R.id.iv_pull_down);
                holder.badgeImage = (ImageView) root.findViewById(R.id.iv_mute);

                holder.bottomLayout = (RelativeLayout) root
                        .findViewById(R.id.rl_mute);
                holder.extraLayout = (RelativeLayout) root
                        .findViewById(R.id.rl_speak);
                holder.middleLayout = (RelativeLayout) root
                        .findViewById(R.id.rl_hook);
                holder.topLayout = (RelativeLayout) root
                        .findViewById(R.id.rl_call);
                holder.detailLayout = (RelativeLayout) root
                        .findViewById(R.id.rl_detail);
                holder.actionLayout = (RelativeLayout) root
                        .findViewById(R.id.rl_message);
                holder.rootLayout = (LinearLayout) root
                        .findViewById(R.id.ll_control);

                root.setTag(holder);
            } else {
                holder = (ViewHolders.ContactHolder) root.getTag();
            }

            // convert item
            final ContactInfo contact = items.get(arg0);

            int numberType = contact.getPhoneNumberType();
            String staffNo = contact.getStaffNo();
            // The fixed number identifies the member in every control request and is also the SMS
            // target.
            final String phoneNumber = contact.getFixPhoneNumber();

            holder.subtitleText.setText(contact.getDisplayName());

            // Only type 0 members show a number under the name. Other types get an empty string,
            // so a recycled row cannot keep the previous member's number.
            if (contact.getPhoneNumberType() == 0) {
                holder.footerText.setText(phoneNumber);
            } else {
                holder.footerText.setText("");
            }

            // The photo comes from the shared cache keyed by contact id. With no cache, or no
            // entry for this id, the unknown-portrait image is used.
            if (ContactCallLogManager.contactPhotos != null) {
                Bitmap contactPhoto = ContactCallLogManager.contactPhotos
                        .get(contact.getContactId());
                if (contactPhoto != null) {
                    BitmapDrawable drawable = new BitmapDrawable(
                            context.getResources(), contactPhoto);
                    holder.iconImage.setBackgroundDrawable(drawable);
                } else {
                    holder.iconImage
                            .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                }
            } else {
                holder.iconImage
                        .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
            }

            holder.detailLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A contact id of "null", "-1" or empty marks a member with no address-book
                    // entry. For such a member the system insert-contact screen opens with the
                    // number filled in; otherwise the contact's own page opens through its content
                    // URI.
                    if ("null".equals(contact.getContactId())
                            || "-1".equals(contact.getContactId())
                            || TextUtils.isEmpty(contact.getContactId())) {

                        Intent insertIntent = new Intent(
                                ContactsContract.Intents.Insert.ACTION);
                        insertIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        insertIntent.putExtra(
                                ContactsContract.Intents.Insert.PHONE,
                                contact.getPhoneNumber());
                        startActivity(insertIntent);

                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        Uri uri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_URI,
                                contact.getContactId());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });

            holder.actionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens messaging for this member through SmsHelper with the member's fixed
                    // number.
                    SmsHelper.sendSms(mContext, phoneNumber);

                }
            });

            // 设置点击事件
            holder.middleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each member control checks networkAvailable first. With no network it shows
                    // a toast and sends nothing to CallService.
                    if (!networkAvailable) {
                        Toast.makeText(mContext, "网络异常..", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Member hang-up: code 68 with this member's fixed number and the session id,
                    // sent as CONTROL_HANGUPMEMBER.
                    ControlOptionsDomain options = new ControlOptionsDomain(
                            68, contact.getFixPhoneNumber(), sessionId);
                    Intent service = new Intent(mContext, CallService.class);
                    service.setAction("com.draranex.pocketoffice.action.CONTROL_HANGUPMEMBER");
                    service.putExtra("options", options);
                    mContext.startService(service);
                }
            });

            // Call-again control (rl_call): code 69 with this member's number through
            // CONTROL_CALLOFFLINEMEMBER. This is the same request the popup's offline item sends
            // for every offline number at once.
            holder.topLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!networkAvailable) {
                        Toast.makeText(mContext, "网络异常..", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    ControlOptionsDomain options = new ControlOptionsDomain(69,
                            contact.getFixPhoneNumber(), sessionId);

                    Intent service = new Intent(mContext, CallService.class);
                    service.setAction("com.draranex.pocketoffice.action.CONTROL_CALLOFFLINEMEMBER");
                    service.putExtra("options", options);

                    mContext.startService(service);
                }
            });
            // Mute control (rl_mute): code 63 for this member only, through CONTROL_CALL. The
            // popup's mute-all also uses 63, but through CONTROL_SETCONFMUTE with an empty number.
            holder.bottomLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!networkAvailable) {
                        Toast.makeText(mContext, "网络异常..", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    ControlOptionsDomain options = new ControlOptionsDomain(63,
                            contact.getFixPhoneNumber(), sessionId);

                    Intent service = new Intent(mContext, CallService.class);
                    service.setAction("com.draranex.pocketoffice.action.CONTROL_CALL");
                    service.putExtra("options", options);

                    mContext.startService(service);

                }
            });
            // Speak control (rl_speak): code 64 for this member through CONTROL_CALL. It is shown
            // in the muted states in place of rl_mute.
            holder.extraLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!networkAvailable) {
                        Toast.makeText(mContext, "网络异常..", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    ControlOptionsDomain options = new ControlOptionsDomain(64,
                            contact.getFixPhoneNumber(), sessionId);

                    Intent service = new Intent(mContext, CallService.class);
                    service.setAction("com.draranex.pocketoffice.action.CONTROL_CALL");
                    service.putExtra("options", options);

                    mContext.startService(service);
                }
            });

            // 一定要重置属性
            switch (contact.getStatus()) {
            // Rows are recycled, so most cases set the visibility of all four control layouts. 102
            // and 106 (in call) show mute and hang-up, both enabled, and hide speak and
            // call-again.
            case 102:
                holder.titleText.setText("通话中");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.bottomLayout.setEnabled(true);
                holder.middleLayout.setEnabled(true);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;
            // Ringing: hang-up is available, but mute is shown disabled because the member is not
            // yet in the conference audio.
            case 101:
                holder.titleText.setText("正在响铃");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));
                holder.middleLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);
                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;
            // Hanging up: hang-up and speak are both shown disabled, so the same request cannot be
            // sent twice while the first is under way.
            case 51:
                holder.titleText.setText("正在挂断......");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));
                holder.middleLayout.setEnabled(false);
                holder.extraLayout.setEnabled(false);
                holder.extraLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;
            case 106:
                holder.titleText.setText("通话中");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.middleLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(true);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;
            // 105 is muted: speak replaces mute and is enabled so the member can be allowed to
            // talk again.
            case 105:
                holder.titleText.setText("静音");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.middleLayout.setEnabled(true);
                holder.extraLayout.setEnabled(true);

                holder.extraLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);

                break;
            // 112 is a failed speak request: the row returns to the muted layout with speak
            // enabled and shows a toast. The toast appears each time this row is bound while the
            // status stays 112.
            case 112:
                holder.titleText.setText("通话中");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));
                holder.middleLayout.setEnabled(true);
                holder.extraLayout.setEnabled(true);
                holder.extraLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);

                Toast.makeText(mContext,
                        contact.getDisplayName() + "发言失败，请重试",
                        Toast.LENGTH_SHORT).show();
                break;
            // 123 is a speak request in progress: mute is shown but disabled until a later status
            // arrives.
            case 123:
                holder.titleText.setText("正在恢复发言");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.middleLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;

            // 111 is a failed mute request: the in-call layout is restored and a toast is shown on
            // every bind while the status stays 111.
            case 111:
                holder.titleText.setText("通话中");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.middleLayout.setEnabled(true);
                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                Toast.makeText(mContext,
                        contact.getDisplayName() + "静音失败，请重试",
                        Toast.LENGTH_SHORT).show();
                break;

            // 113 is a failed hang-up: only hang-up is re-enabled and a toast is shown; the text
            // and the visibility are left as the row already had them.
            case 113:
                holder.middleLayout.setEnabled(true);
                Toast.makeText(mContext,
                        contact.getDisplayName() + "挂机失败，请重试",
                        Toast.LENGTH_SHORT).show();
                break;

            // 108 (busy elsewhere), 103/104 (no answer), 110 (empty number) and 109 (cannot
            // answer) share one layout: red text, call-again shown and enabled, mute shown
            // disabled, hang-up hidden.
            case 108:
                holder.titleText.setText("用户正在通话中");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));

                holder.topLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                break;

            case 103:
            case 104:
                holder.titleText.setText("无应答");

                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));

                holder.bottomLayout.setEnabled(false);
                holder.topLayout.setEnabled(true);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                break;
            // 120 and 200 are ended calls and get the same layout as the failure states, with
            // call-again visible.
            case 120:
            case 200:
                holder.titleText.setText("通话结束");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));

                holder.middleLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                break;
            case 110:
                holder.titleText.setText("拨打的是空号");

                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));

                holder.topLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                break;
            case 109:
                holder.titleText.setText("不方便接听电话");

                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));

                holder.topLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                break;
            // 121 is set on every member in msgCallResponse once the meeting request is accepted,
            // so each row shows the connecting text until the first status list arrives.
            case 121:
                holder.titleText.setText("正在连接");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.middleLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;

            // 122 is a mute request in progress: speak is shown but disabled.
            case 122:
                holder.titleText.setText("静音中");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_green));

                holder.middleLayout.setEnabled(true);
                holder.extraLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.GONE);
                break;
            // 114 and 115 are ended as well. 115 is also one of the codes that put the number into
            // offlineNumbers.
            case 115:
            case 114:
                holder.titleText.setText("通话结束");
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));

                holder.middleLayout.setEnabled(true);
                holder.bottomLayout.setEnabled(false);

                holder.extraLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.GONE);
                holder.topLayout.setVisibility(View.VISIBLE);
                break;
            // Any other code keeps the previous text of a recycled row and only turns it red.
            default:
                holder.titleText.setTextColor(getResources().getColorStateList(
                        R.color.dial_red));
                break;
            }

            return root;
        }

        /**
         * Toggles the row's ll_control strip and swaps the dot between grey (closed) and green
         * (open). The state lives only in the row view, so a recycled row keeps whatever its last
         * toggle left.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {

            final LinearLayout controlView = (LinearLayout) arg1
                    .findViewById(R.id.ll_control);
            final ImageView pullDown = (ImageView) arg1
                    .findViewById(R.id.iv_pull_down);

            if (controlView.getVisibility() == View.VISIBLE) {
                controlView.setVisibility(View.GONE);
                pullDown.setBackgroundResource(R.drawable.draranex_ic_dot_gray);
            } else {

                controlView.setVisibility(View.VISIBLE);
                pullDown.setBackgroundResource(R.drawable.draranex_ic_dot_green);
            }
        }

    }

    /**
     * Numbers whose last status in a status list was 103, 104, 107, 108, 109 or 115. A later
     * status with any other code removes the number again. The popup's offline item re-calls all
     * of them with one request.
     */
    HashSet offlineNumbers = new HashSet();
    /**
     * First selected contact of a single call, set in showContactInfo and compared against
     * incoming numbers in updateCallDisplay.
     */
    ContactInfo singleContact;
    /**
     * True when the intent flags a meeting or carries more than one contact. It chooses the
     * layout, the call type, and how call and status replies are applied.
     */
    boolean inMeeting;

    private TitleBarHolder titleBar;

    ContactAdapter meetingAdapter;

    /**
     * Created on the main thread with the activity, so every broadcast reply, timer and network
     * change reaches the views through this handler on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

            // Fires either 120 seconds after an accepted call reply, or at once when no reply came
            // within the 7-second call timer. Ringing removes it before either happens.
            case msgCallTimeout:
                if (callActive.get()) {
                    hangUp();
                    Toast.makeText(mContext, "呼叫超时", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // Posted 100 ms after onCreate unless the callback dialog takes over. A null sessionId
            // means no registration was loaded, so the call is reported as failed and the screen
            // closes.
            case msgStartCall:
                if (sessionId == null) {
                    Toast.makeText(mContext, "呼叫失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                placeCall();
                break;
            // Finishes with a failure toast only when there is no session id; with one, it does
            // nothing.
            case msgCallFailedFinish:
                if (sessionId == null) {
                    Toast.makeText(mContext, "呼叫失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                break;
            // Example: placeCall at 0 s posts this for 7 s. If a 200 reply arrives at 2 s,
            // callPending is cleared and this runs at once, queueing a timeout for 122 s; the 7 s
            // copy then queues another for 127 s. If no reply arrives, the 7 s run finds
            // callPending true and times out at once.
            case msgCallTimer:
                if (callPending) {
                    handler.removeMessages(msgCallTimeout);
                    handler.sendEmptyMessage(msgCallTimeout);
                    // 重置状态
                    callPending = false;
                } else {
                    handler.sendEmptyMessageDelayed(msgCallTimeout, 1000 * 120);
                }
                break;

            // Reply to START_CALL. 671, 618, 301 and 302 show a dialog. 304 and unknown codes
            // toast and hang up 3 s later, 100505 toasts and closes, and 200 moves on to ringing
            // and status polling. A null reply is ignored.
            case msgCallResponse:
                CallHttpResponseDomain baseDomain = (CallHttpResponseDomain) msg.obj;

                if (baseDomain != null) {

                    int code = baseDomain.getCode();
                    String mess = baseDomain.getMessage();

                    // 671: both call timers are removed first, so a timeout cannot close the
                    // screen behind the dialog. OK opens the login screen in a new task, calls
                    // RegistrationStore.refresh and finishes.
                    if (code == 671) {// 帐号在别处登录,重新登录
                        handler.removeMessages(msgCallTimer);
                        handler.removeMessages(msgCallTimeout);

                        try {
                            DialogUtils.DialogCallback callback = new DialogUtils.DialogCallback() {

                                @Override
                                public boolean onOkClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext,
                                            LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    RegistrationStore.refresh(mContext);
                                    finish();
                                    return true;

                                }

                                @Override
                                public boolean onNeutralClick(View v) {
                                    return false;

                                }

                                @Override
                                public boolean onCancelClick(View v) {
                                    return false;

                                }

                                @Override
                                public void onInitDialog(Dialog dlg,
                                        ViewGroup root) {

                                }
                            };
                            // The dialog uses the activity rather than mContext, because a dialog
                            // needs an activity window. Any exception while building or showing it
                            // is only logged.
                            DialogUtils.createTextDialog(
                                    DialControlActivity.this, callback, "提示",
                                    "您的帐号在别处登录,请重新登录!").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    } else if (618 == code) {
                        // 618: OK opens the package list page built by ServiceAddresses and
                        // finishes. The call timers are not removed here, so a queued timeout can
                        // still hang up while the dialog is shown.
                        DialogUtils.DialogCallback callback = new DialogUtils.DialogCallback() {

                            @Override
                            public boolean onOkClick(View v) {
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        PackageListWebActivity.class);
                                intent.putExtra(
                                        "url",
                                        ServiceAddresses.buildUrl(
                                                "/eas/packageList.html", 3, 1));
                                intent.putExtra("titleContent", "业务办理");

                                startActivity(intent);
                                finish();
                                return true;
                            }

                            @Override
                            public boolean onNeutralClick(View v) {
                                return false;

                            }

                            @Override
                            public boolean onCancelClick(View v) {
                                return false;

                            }

                            @Override
                            public void onInitDialog(Dialog dlg, ViewGroup root) {

                            }
                        };
                        try {
                            DialogUtils.createTextDialog(
                                    DialControlActivity.this, callback, "提示",
                                    "您没有办理会议业务,请您办理!").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (301 == code) {

                        // 欠费，充值
                        DialogUtils.DialogCallback dialogCallback = new DialogUtils.DialogCallback() {

                            @Override
                            public boolean onOkClick(View v) {
                                // 301 and 302 share the same flow, and only the dialog text
                                // differs: OK starts RechargeFeeActivity in a new task and
                                // finishes this screen.
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        RechargeFeeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                return true;
                            }

                            @Override
                            public boolean onNeutralClick(View v) {
                                return false;

                            }

                            @Override
                            public boolean onCancelClick(View v) {
                                return false;

                            }

                            @Override
                            public void onInitDialog(Dialog dlg, ViewGroup root) {

                            }
                        };

                        try {
                            DialogUtils.createTextDialog(
                                    DialControlActivity.this, dialogCallback,
                                    "提示", "您已经欠费，请您充值！").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (302 == code) {
                        // 余额不足,充值
                        DialogUtils.DialogCallback dialogCallback = new DialogUtils.DialogCallback() {

                            @Override
                            public boolean onOkClick(View v) {
                                Intent intent = new Intent(
                                        getApplicationContext(),
                                        RechargeFeeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                return true;
                            }

                            @Override
                            public boolean onNeutralClick(View v) {
                                return false;

                            }

                            @Override
                            public boolean onCancelClick(View v) {
                                return false;

                            }

                            @Override
                            public void onInitDialog(Dialog dlg, ViewGroup root) {

                            }
                        };

                        try {
                            DialogUtils.createTextDialog(
                                    DialControlActivity.this, dialogCallback,
                                    "提示", "您的余额不足，请您充值！").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (304 == code) {
                        // 系统忙,结束

                        Toast.makeText(mContext, "系统忙...", Toast.LENGTH_SHORT)
                                .show();
                        // Busy: toast, then msgRetryStatus three seconds later, which runs hangUp
                        // and closes the screen.
                        handler.sendEmptyMessageDelayed(msgRetryStatus, 3000);
                        break;
                    } else if (100505 == code) {

                        // 100505: only the timeout is removed and the server's message is shown.
                        // The screen then finishes without sending a RELEASE_CALL request.
                        handler.removeMessages(msgCallTimeout);

                        Toast.makeText(mContext,
                                ((CallHttpResponseDomain) msg.obj).getMessage(),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        break;

                    } else if (200 == code) {
                        // Single call: the status text shows that the call is connecting.
                        // callPending is cleared before msgCallTimer, so the timer queues the
                        // 120-second timeout rather than an immediate one.
                        if (!inMeeting) {

                            callStatusText.setText("正在接通");

                            // With point true and no number, this only changes the header when the
                            // call type is "13" and a callback number is set.
                            updateCallDisplay(true, null);
                            callPending = false;
                            handler.sendEmptyMessage(msgCallTimer);

                        } else {

                            // 重置状态
                            callPending = false;
                            handler.sendEmptyMessage(msgCallTimer);
                            // Every member moves to 121 (connecting) until the first status reply
                            // replaces it.
                            for (ContactInfo contact : selectedContacts) {
                                contact.setStatus(121);
                            }
                            refreshList();
                        }
                        // Status polling for this session is requested three seconds after the
                        // accepted reply. In a single call without a callback number, the off-hook
                        // state stops it again.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent service = new Intent(mContext, CallService.class);
                                service.setAction("com.draranex.pocketoffice.action.START_GET_STATUS");
                                service.putExtra("sid", sessionId);
                                mContext.startService(service);

                            }
                        }, 3000);

                        break;
                    } else {

                        // Any other code shows the server message and hangs up three seconds later
                        // through msgRetryStatus.
                        Toast.makeText(mContext, mess, Toast.LENGTH_SHORT)
                                .show();

                        handler.sendEmptyMessageDelayed(msgRetryStatus, 3000);
                        break;
                    }

                }
                break;
            // Ends the call through hangUp, which sends RELEASE_CALL and finishes the screen.
            // Reply codes 304, unknown codes and 115 from status or record replies all lead here.
            case msgRetryStatus:
                hangUp();

                break;
            // Used only in meetings and only for code 200; a single call ignores it and relies on
            // msgStatusList instead.
            case msgStatusResponse:

                CallHttpResponseDomain httpResponseStatus = (CallHttpResponseDomain) msg.obj;

                if (httpResponseStatus != null
                        && 200 == httpResponseStatus.getCode()) {
                    if (inMeeting) {
                        List<StatusDomain> statusList = httpResponseStatus
                                .getStatusList();

                        for (ContactInfo contact : selectedContacts) {

                            // The first status entry whose phone equals the member's fixed number
                            // wins. Members with no entry keep their status, and the list is
                            // redrawn once at the end.
                            for (StatusDomain status : statusList) {
                                if (contact.getFixPhoneNumber().equals(
                                        status.phone)) {
                                    contact.setStatus(status.status);
                                    break;
                                }

                            }
                        }
                        refreshList();
                    }
                }

                break;
            // Repeats itself every second from startCallTimer until onDestroy removes it. Example:
            // 125 000 ms since the start shows "02:05".
            case msgUpdateDuration:
                long elapsed = System.currentTimeMillis() - callStartTime;
                String elapse = formatDuration(elapsed);
                callTimeText.setText(elapse);
                handler.sendEmptyMessageDelayed(msgUpdateDuration, 1000);
                break;
            case msgStatusList:
                // Dismisses the progress dialog opened by onRemove on any status list, whatever
                // its code.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                CallHttpResponseDomain httpReponseList = (CallHttpResponseDomain) msg.obj;

                if (httpReponseList != null) {

                    switch (httpReponseList.getCode()) {
                    case 200:

                        List<StatusDomain> statusList = httpReponseList
                                .getStatusList();

                        if (!inMeeting) {

                            // Single call: only the displayed number is matched. With no matching
                            // entry, currStatus stays 50, which has no case, so the text is left
                            // unchanged.
                            String num = phoneNumberText.getText().toString();

                            int currStatus = 50;

                            for (StatusDomain status : statusList) {

                                if (num.equals(status.phone)) {
                                    currStatus = status.status;
                                    break;

                                }

                            }
                            switch (currStatus) {
                            case 103:

                                callStatusText.setText("无应答");
                                break;
                            case 104:

                                callStatusText.setText("呼叫中断");
                                break;
                            case 108:

                                callStatusText.setText("正在通话中");
                                break;
                            case 101:

                                // A ringing status removes any queued call timeout, so a slow
                                // answer at the far end does not close the screen.
                                handler.removeMessages(msgCallTimeout);

                                callStatusText.setText("正在响铃");
                                break;
                            case 102:

                                callStatusText.setText("通话中");
                                break;
                            case 109:

                                callStatusText.setText("不方便接通");
                                break;
                            case 110:

                                callStatusText.setText("呼叫为空号");
                                break;
                            }

                        } else {
                            // An explicit iterator is used so that members can be removed while
                            // the list is walked.
                            for (Iterator<ContactInfo> it = selectedContacts
                                    .iterator(); it.hasNext();) {
                                ContactInfo contact = it.next();
                                for (StatusDomain status : statusList) {
                                    if (contact.getFixPhoneNumber().equals(
                                            status.phone)) {
                                        contact.setStatus(status.status);
                                        // 挂断移除
                                        if (status.hangupWay == 1) {
                                            // A status with hangupWay 1 drops the member from
                                            // selectedContacts through the iterator, after its
                                            // status has been copied.
                                            it.remove();
                                            continue;
                                        } else {

                                            // The offline codes put the number into offlineNumbers
                                            // for the popup's re-call item; any other code takes
                                            // the number out again.
                                            switch (status.status) {
                                            case 103:
                                            case 104:
                                            case 107:
                                            case 108:
                                            case 109:
                                            case 115:
                                                offlineNumbers
                                                        .add(status.phone);
                                                break;
                                            default:
                                                // 移除
                                                if (offlineNumbers
                                                        .contains(status.phone)) {
                                                    offlineNumbers
                                                            .remove(status.phone);
                                                }
                                            }

                                        }

                                        break;
                                    }

                                }

                            }
                            refreshList();
                        }

                        break;
                    case 115:

                        // Status code 115 ends the whole call one second later through
                        // msgRetryStatus.
                        handler.sendEmptyMessageDelayed(msgRetryStatus, 1000);

                        break;

                    }
                }
                break;
            case msgRecordResponse:
                CallHttpResponseDomain recordHttpResponse = (CallHttpResponseDomain) msg.obj;

                if (recordHttpResponse != null) {

                    int code = recordHttpResponse.getCode();

                    switch (code) {
                    // A 200 record reply flips muteMode between 1 and 2. That flips the popup's
                    // all-mute and all-speak label and the option sent by the next mute-all
                    // request.
                    case 200:
                        if (muteMode == 1) {
                            // 更换
                            muteMode = 2;

                        } else {
                            muteMode = 1;
                        }
                        break;
                    case 115:

                        handler.sendEmptyMessageDelayed(msgRetryStatus, 1000);

                        break;

                    }

                }
                break;
            case msgAddMembers:
                // Example: addedNumbers "111,222," is sent as "111,222" with code 61. An empty
                // value sends nothing, but the list is redrawn either way to show the members
                // added by onNewIntent.
                if (!TextUtils.isEmpty(addedNumbers)) {

                    // 邀请
                    ControlOptionsDomain options = new ControlOptionsDomain(61,
                            addedNumbers.substring(0,
                                    addedNumbers.length() - 1), sessionId);
                    Intent service = new Intent(mContext, CallService.class);
                    service.setAction("com.draranex.pocketoffice.action.CONTROL_CALL");
                    service.putExtra("options", options);
                    mContext.startService(service);

                }

                refreshList();
                break;
            case msgRefreshList:

                refreshList();
                break;
            case msgNetworkChanged:

                // Hides the warning when the network is back. Otherwise it shows the warning with
                // the text variant that fits a meeting or a single call.
                if (networkAvailable) {
                    warningLayout.setVisibility(View.GONE);
                } else {
                    warningLayout.setVisibility(View.VISIBLE);
                    if (inMeeting) {
                        findViewById(R.id.warning_text2).setVisibility(
                                View.VISIBLE);
                        findViewById(R.id.warning_text).setVisibility(
                                View.GONE);
                    } else {

                        findViewById(R.id.warning_text2).setVisibility(
                                View.GONE);
                        findViewById(R.id.warning_text).setVisibility(
                                View.VISIBLE);
                    }
                }
                break;

            case msgRecreate:
                // Starts this activity again in a new task, without any extras.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(DialControlActivity.this,
                        DialControlActivity.class);
                startActivity(intent);
                break;
            }
        }

    };

    /**
     * The order of the init calls matters. initIntentData creates titleBar and the contact list
     * that initViews needs. initViews creates the single-call views that showContactInfo fills,
     * and initTitleBar uses the popup views made by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.dial_control_activity);
        setDefualtHeadContentView();
        // mContext is the application context and is set before anything else, since
        // initPhoneState needs it. Dialogs use DialControlActivity.this instead.
        mContext = getApplicationContext();
        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();
        this.popupWidth = screenWidth;
        initPhoneState();
        initIntentData();
        initViews();
        showContactInfo();

        bindCallService();
        initTitleBar();

        // Asks DialNotificationService to show its call notification; onDestroy sends the matching
        // remove command.
        startNotificationService("show_notification");

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.iq.receiver");
        // The registered flags let onDestroy unregister exactly the receivers that were registered
        // here.
        registerReceiver(callReceiver, filter);
        receiverRegistered = true;

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, networkFilter);
        connReceiverRegistered = true;

        // A single call with a manual callback setting waits for the callback dialog, whose OK
        // calls startCall; every other case dials on its own 100 ms later.
        if (!callBackEnabled || inMeeting) {
            handler.sendEmptyMessageDelayed(msgStartCall, 100);
        }

    }

    /**
     * The action string chooses the command (show or remove) and time_key is always true here.
     */
    private void startNotificationService(String action) {
        Intent intent = new Intent(this, DialNotificationService.class);
        intent.setAction("poffice_action_notification_control");
        intent.putExtra("cmd_key", action);
        intent.putExtra("time_key", true);

        startService(intent);
    }

    /**
     * Dialog-driven version of the single-call part of placeCall. It takes the callback number
     * chosen in the dialog instead of the stored setting and sends the same START_CALL request.
     */
    private void startCall(final String callBackNumber) {
        CallBackHelper callBackHelper = new CallBackHelper(mContext);

        this.callNumber = phoneNumberText.getText().toString();
        String siteType = callBackHelper.getDialStatusLabel();
        // Only values longer than two characters count as a number. The local option passes "",
        // which keeps the current callBackNumber, "" unless set before.
        if (callBackNumber.length() > 2) {
            this.callBackNumber = callBackNumber;
        }
        this.callType = TextUtils.isEmpty(siteType) ? callBackHelper
                .getDialLabelFor(this.callBackNumber) : siteType;
        CallOptionsDomain options = new CallOptionsDomain(callType, callNumber,
                sessionId, this.callBackNumber);
        Intent service = new Intent(mContext, CallService.class);
        service.setAction("com.draranex.pocketoffice.action.START_CALL");
        service.putExtra("options", options);
        mContext.startService(service);
        // 超时
        callPending = true;
        // The 7-second check pairs with callPending: no 200 reply by then means an immediate
        // timeout.
        handler.sendEmptyMessageDelayed(msgCallTimer, 7000);
    }

    /**
     * Expects the adapter attached by initMeetingViews. Pointing it back at selectedContacts and
     * notifying redraws every row with the statuses the handler has set.
     */
    private void refreshList() {
        ContactAdapter adapter = (ContactAdapter) meetingList.getAdapter();
        adapter.setItems(selectedContacts);
        adapter.notifyDataSetChanged();
    }

    private void initTitleBar() {
        // Sets the title bar's back button again with this icon, opening the main screen in a new
        // task. The contact-name click handler does nothing.
        titleBar.setBackButton(null,
                R.drawable.control_ic_conterl_title_home_xml,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, NewMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setContactNameClick(0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

        if (inMeeting) {
            // Meetings only: the info image opens the control popup and sets the all-mute entry to
            // match muteMode before it is seen.
            titleBar.setTitle("多人通话").setTitleInfoImage(0,
                    R.drawable.conference_btn_packup_control_f,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            titleBar.setTitleInfoImageRes(R.drawable.conference_btn_popup_control_f);
                            showPopup();

                            if (muteMode == 1) {
                                allMuteIcon
                                        .setImageResource(R.drawable.conference_ic_popup_allmute);
                                allMuteText.setText("全体静音        ");
                            } else {
                                allMuteIcon
                                        .setImageResource(R.drawable.conference_ic_popup_allspeak);
                                allMuteText.setText("全体发言        ");
                            }

                        }

                    });
        }

    }

    /**
     * Builds the meeting menu once. Each item closes the menu first and then sends its request to
     * CallService with the current session id.
     */
    private void initPopupWindow() {

        popupView = getLayoutInflater().inflate(R.layout.dialcontrolpopupwindow,
                null);
        allMuteText = (TextView) popupView.findViewById(R.id.tv_allmute);
        allMuteIcon = (ImageView) popupView.findViewById(R.id.imageView_allmute);

        addContactItem = popupView.findViewById(R.id.ll_call_add);
        addContactItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissPopup();
                Intent addNewContact = new Intent();
                addNewContact.putExtra("is_add_new_contacts", true);
                addNewContact.putExtra("fromActivity", "dialControlActivity");
                addNewContact.putExtra("buttonName", "确定");

                // A meeting holds at most ten members. Example: with 7 selected, size is 3 and the
                // picker opens with the current numbers pre-checked; at 10 or more only a toast is
                // shown.
                int size = 10 - selectedContacts.size();
                addNewContact.putExtra("selected_size", size);

                List<String> temps = new ArrayList<String>();
                for (ContactInfo info : selectedContacts) {
                    temps.add(info.getFixPhoneNumber());
                }
                addNewContact.putExtra("check_contacts",
                        (ArrayList<String>) temps);
                addNewContact.setClass(mContext,
                        DialMeetingSelectFragmentActivity.class);

                if (size > 0) {
                    startActivity(addNewContact);
                } else {
                    Toast.makeText(mContext, "选择的联系人已超过上限",
                            Toast.LENGTH_SHORT).show();
                }

            }

        });

        offlineItem = popupView.findViewById(R.id.ll_call_offline);
        offlineItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dismissPopup();
                StringBuilder sb = new StringBuilder();
                // Joins the offline numbers with a comma after each one, e.g. "111,222,"; an empty
                // set sends "". The order follows HashSet iteration.
                for (Iterator it = offlineNumbers.iterator(); it.hasNext();) {
                    sb.append(it.next() + ",");
                }

                ControlOptionsDomain options = new ControlOptionsDomain(69,
                        sb.toString(), sessionId);
                Intent service = new Intent(mContext, CallService.class);
                service.setAction("com.draranex.pocketoffice.action.CONTROL_CALLOFFLINEMEMBER");
                service.putExtra("options", options);
                mContext.startService(service);

            }
        });

        muteAllItem = popupView.findViewById(R.id.ll_call_allmute);
        muteAllItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dismissPopup();
                // Mute-all uses code 63 with no number; muteMode decides whether it mutes everyone
                // or lets everyone speak.
                ControlOptionsDomain options = new ControlOptionsDomain(63, "",
                        sessionId);

                Intent service = new Intent(mContext, CallService.class);
                service.setAction("com.draranex.pocketoffice.action.CONTROL_SETCONFMUTE");
                service.putExtra("options", options);
                service.putExtra("option", muteMode + "");
                mContext.startService(service);
            }
        });

        broadcastItem = popupView.findViewById(R.id.ll_call_numberbroadcast);
        broadcastItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissPopup();
                // Code 65 with no number asks CallService to play the party count.
                ControlOptionsDomain options = new ControlOptionsDomain(65, "",
                        sessionId);

                Intent service = new Intent(mContext, CallService.class);
                service.setAction("com.draranex.pocketoffice.action.CONTROL_PLAYPARTYCOUNT");
                service.putExtra("options", options);
                mContext.startService(service);
            }
        });
        recordItem = popupView.findViewById(R.id.ll_call_recording);
        recordItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissPopup();
                ControlOptionsDomain options = new ControlOptionsDomain(66, "",
                        sessionId);
                Intent service = new Intent(mContext, CallService.class);
                service.setAction("com.draranex.pocketoffice.action.CONTROL_SETCONFRECORD");
                service.putExtra("options", options);
                service.putExtra("option", recordMode + "");
                mContext.startService(service);

            }
        });
        // Full screen width, content height, and focusable, so it takes touches until it is
        // dismissed.
        popupWindow = new PopupWindow(popupView, popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // 设置监听回调
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBar.setTitleInfoImageRes(R.drawable.conference_btn_packup_control_f);
            }
        });
        // A background drawable is set because outside-touch dismissal of a PopupWindow depends on
        // having one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Restores the row last handled by SlideCutListView, held in its static activeView, to the
     * normal look: overlay, status and dot visible, function strip hidden, overlay transparent. It
     * runs after a remove and on every resume.
     */
    private void resetMeetingHeader() {

        if (SlideCutListView.activeView != null
                && SlideCutListView.activeView.findViewById(R.id.tv_coating) != null) {
            SlideCutListView.activeView.findViewById(R.id.tv_coating)
                    .setVisibility(View.VISIBLE);
            SlideCutListView.activeView.findViewById(R.id.tv_stata)
                    .setVisibility(View.VISIBLE);
            SlideCutListView.activeView.findViewById(R.id.iv_pull_down)
                    .setVisibility(View.VISIBLE);
            SlideCutListView.activeView.findViewById(R.id.tv_functions)
                    .setVisibility(View.INVISIBLE);
            SlideCutListView.activeView
                    .findViewById(R.id.tv_coating)
                    .setBackgroundColor(Color.parseColor("#00000000"));

        }

    }

    private void initPhoneState() {

        // 添加来电监听
        callLogManager = DataManager.getInstance(mContext);
        inflater = LayoutInflater.from(mContext);

        // No stored registration means no session id can be made, so the screen finishes and
        // sessionId stays null.
        RegistrationInfo info = RegistrationStore.loadRegistration(mContext);

        if (info == null) {
            this.finish();
        } else {
            // The generated id needs the registration prefix, so setPrefix must come before
            // generateId.
            IdGenerator.setPrefix(info.getIdPrefix());
            sessionId = IdGenerator.generateId();
            // Published on the app object while this call runs and cleared to "" in onDestroy.
            PofficeApp.currentProcessName = this.sessionId;
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // Registers for call-state changes only when no shared listener exists yet.
            // telephonyManager is assigned only in this branch, and hangUp reads it.
            if (phoneStateListener == null) {
                Log.d("DialControlActivity", "MyPhoneStateListener");
                phoneStateListener = new CallStateListener(mContext);
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener,
                        (PhoneStateListener.LISTEN_CALL_STATE));
            }
        }

    }

    /**
     * Builds the START_CALL request from either all meeting members or the displayed number, sends
     * it, and arms the 7-second call timer.
     */
    private void placeCall() {
        CallBackHelper callBackHelper = new CallBackHelper(mContext);
        if (inMeeting) {
            String nums = "";
            for (ContactInfo conatct : selectedContacts) {

                String num = conatct.getFixPhoneNumber();

                nums += num + ",";

            }

            // Drops the trailing comma, e.g. "111,222," becomes "111,222". It expects at least one
            // member.
            this.callNumber = nums.substring(0, nums.length() - 1);
            if (callBackSettings.isOutShow()) {
                this.callType = "21";
            } else {
                this.callType = "2";
            }

        } else {
            this.callNumber = phoneNumberText.getText().toString();

            String siteType = callBackHelper.getDialStatusLabel();
            String callBackSite = callBackSettings.getCallBack();
            // The stored setting is "0" for local, "-1" for manual, or a number, so only a real
            // number of three or more characters becomes callBackNumber.
            if (callBackSite.length() > 2) {
                // 有回拨号码
                this.callBackNumber = callBackSite;
            }
            this.callType = TextUtils.isEmpty(siteType) ? callBackHelper
                    .getDialLabelFor(this.callBackNumber) : siteType;

        }

        CallOptionsDomain options = new CallOptionsDomain(callType, callNumber,
                sessionId, this.callBackNumber);
        Intent service = new Intent(mContext, CallService.class);
        service.setAction("com.draranex.pocketoffice.action.START_CALL");
        service.putExtra("options", options);
        mContext.startService(service);
        callPending = true;
        handler.sendEmptyMessageDelayed(msgCallTimer, 7000);
    }

    /**
     * Writes one outgoing call-log row per member and fills the single-call header. For a manual
     * callback setting it then opens the callback dialog, which decides when the call starts.
     */
    private void showContactInfo() {

        if (selectedContacts != null) {

            if (inMeeting) {
                int len = selectedContacts.size();

                for (ContactInfo contact : selectedContacts) {

                    // initIntentData has already removed null entries; this break only stops the
                    // loop if one remains.
                    if (contact == null) {
                        break;
                    }
                    String phoneNumber = contact.getFixPhoneNumber();
                    String userName = contact.getDisplayName();
                    String contactId = contact.getContactId();
                    String rawId = contact.getRawId();

                    // Matches each member against the cached address book with
                    // PhoneNumberUtils.compare, so formatting differences still match, and takes
                    // contact id and raw id from the first match.
                    if (ContactCallLogManager.contacts != null) {
                        for (String key : ContactCallLogManager.contacts
                                .keySet()) {// 循环通讯录
                            ContactInfo contactInfo = ContactCallLogManager.contacts
                                    .get(key);
                            String num = contactInfo.getFixPhoneNumber();
                            if (PhoneNumberUtils.compare(num, phoneNumber)) {

                                userName = contactInfo.getDisplayName();
                                contactId = contactInfo.getContactId();
                                rawId = contactInfo.getRawId();
                                break;
                            }
                        }
                    }

                    callTimestamp = System.currentTimeMillis();
                    // Every meeting row shares the session id. callTimestamp is reset for each
                    // member, so the last value is kept for onNewIntent.
                    this.callLogManager.insertCallLog(this.sessionId,
                            phoneNumber, "", contactId, rawId, callTimestamp
                                    + "", CallLog.Calls.OUTGOING_TYPE, 2, 1);

                }
            } else {

                // A single call uses only the first contact; a null entry closes the screen.
                singleContact = selectedContacts.get(0);

                if (singleContact == null) {
                    this.finish();
                } else {
                    String phoneNumber = singleContact.getFixPhoneNumber();
                    String userName = singleContact.getDisplayName();
                    String contactId = singleContact.getContactId();
                    int type = singleContact.getPhoneNumberType();

                    String rawId = singleContact.getRawId();

                    String empno = singleContact.getStaffNo();

                    // Type 1 marks a number without contact details. Only then is the address book
                    // searched and the avatar set from the photo cache.
                    if (type == 1) {

                        if (ContactCallLogManager.contacts != null) {
                            for (String key : ContactCallLogManager.contacts
                                    .keySet()) {// 循环通讯录
                                ContactInfo contactInfo = ContactCallLogManager.contacts
                                        .get(key);
                                String num = contactInfo.getFixPhoneNumber();
                                if (PhoneNumberUtils.compare(num, phoneNumber)) {

                                    userName = contactInfo.getDisplayName();
                                    contactId = contactInfo.getContactId();
                                    rawId = contactInfo.getRawId();
                                    // A match turns type into 0, so the call-log row records the
                                    // number as a known contact.
                                    type = 0;
                                    break;
                                }
                            }
                        }
                        if (ContactCallLogManager.contactPhotos != null) {
                            Bitmap contactPhoto = ContactCallLogManager.contactPhotos
                                    .get(contactId);
                            if (contactPhoto != null) {
                                BitmapDrawable drawable = new BitmapDrawable(
                                        mContext.getResources(), contactPhoto);
                                avatarView.setBackgroundDrawable(drawable);
                            } else {
                                avatarView
                                        .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                            }
                        } else {
                            avatarView
                                    .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                        }
                    }

                    phoneNumberText.setText(phoneNumber);
                    userNameText.setText(userName);

                    // 生成日志
                    callTimestamp = System.currentTimeMillis();
                    this.callLogManager.insertCallLog(this.sessionId,
                            phoneNumber, empno, contactId, rawId, callTimestamp
                                    + "", CallLog.Calls.OUTGOING_TYPE, 1, type);

                    // Shown only when callBackEnabled, i.e. the stored setting is "-1". It lets
                    // the user choose the local number or another callback number before dialing.
                    if (callBackEnabled) {
                        // 弹出回拨号码输入框,回拨不考虑会议

                        DialogUtils.DialogCallback callback = new DialogUtils.DialogCallback() {
                            EditText otherNumberEdit;

                            RadioButton localRadio;
                            RadioButton otherRadio;

                            RadioButton manualRadio;

                            View numberFrame;
                            View clearButton;

                            @Override
                            public boolean onOkClick(View v) {

                                // Local passes "" so startCall keeps the existing callBackNumber.
                                // Manual also stores "-1" again before calling.
                                if (localRadio.isChecked()) {
                                    startCall("");
                                } else if (otherRadio.isChecked()) {
                                    // Other number: it must pass PhoneNumberClassifier.isAllowed.
                                    // On failure the field is cleared and false is returned
                                    // instead of starting the call.
                                    String callBack = otherNumberEdit
                                            .getText().toString();
                                    // 检查
                                    if (!PhoneNumberClassifier.isAllowed(
                                            callBack, mContext)) {
                                        Toast.makeText(mContext, "请输入正确的电话号码",
                                                Toast.LENGTH_SHORT).show();
                                        otherNumberEdit.setText("");
                                        return false;
                                    }
                                    startCall(callBack);
                                } else if (manualRadio.isChecked()) {

                                    callBackSettings.setCallBack("-1");
                                    startCall("");
                                }

                                return true;
                            }

                            @Override
                            public boolean onNeutralClick(View v) {

                                return false;
                            }

                            @Override
                            public boolean onCancelClick(View v) {
                                // Cancelling the dialog closes the screen; nothing has been sent
                                // to CallService at that point.
                                finish();
                                return true;
                            }

                            @Override
                            public void onInitDialog(Dialog dialog,
                                    ViewGroup group) {

                                LayoutInflater inflater = (LayoutInflater) DialControlActivity.this
                                        .getLayoutInflater();
                                // The dialog content is inflated into the container DialogUtils
                                // passes in.
                                View layout = inflater.inflate(
                                        R.layout.beim_call_back_setting, group);

                                numberFrame = layout
                                        .findViewById(R.id.fl_call_back_number_frame);
                                otherNumberEdit = (EditText) layout
                                        .findViewById(R.id.et_call_back_other);
                                clearButton = layout
                                        .findViewById(R.id.ib_clear);

                                localRadio = (RadioButton) layout
                                        .findViewById(R.id.rb_call_back_local);
                                otherRadio = (RadioButton) layout
                                        .findViewById(R.id.rb_call_back_other);

                                manualRadio = (RadioButton) layout
                                        .findViewById(R.id.rb_manual_chose);

                                CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        // Each radio that becomes checked unchecks the other two
                                        // itself. Only the other-number choice shows the number
                                        // field.
                                        if (isChecked) {

                                            switch (buttonView.getId()) {
                                            case R.id.rb_call_back_other:
                                                // 打开
                                                selectOtherMode();
                                                break;
                                            case R.id.rb_call_back_local:
                                                otherRadio.setChecked(false);
                                                manualRadio.setChecked(false);
                                                numberFrame
                                                        .setVisibility(View.GONE);
                                                break;
                                            case R.id.rb_manual_chose:

                                                localRadio.setChecked(false);
                                                otherRadio.setChecked(false);
                                                numberFrame
                                                        .setVisibility(View.GONE);
                                                break;
                                            }
                                        }
                                    }

                                    private void selectOtherMode() {

                                        localRadio.setChecked(false);
                                        manualRadio.setChecked(false);
                                        numberFrame.setVisibility(View.VISIBLE);
                                        String otherNumber = callBackSettings
                                                .getCallBackNum();

                                        // "0" from getCallBackNum is treated as no saved number,
                                        // so the field is left as it is.
                                        if (!otherNumber.equals("0")) {
                                            otherNumberEdit
                                                    .setText(otherNumber);
                                        }

                                    }
                                };

                                localRadio.setOnCheckedChangeListener(radioListener);
                                otherRadio.setOnCheckedChangeListener(radioListener);
                                manualRadio
                                        .setOnCheckedChangeListener(radioListener);
                                // The manual radio is hidden. Because the dialog is only built
                                // when the setting is "-1", it still starts out checked by the
                                // branch below.
                                manualRadio.setVisibility(View.GONE);
                                clearButton
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (otherNumberEdit != null) {
                                                    otherNumberEdit
                                                            .setText("");
                                                }
                                            }
                                        });

                                otherNumberEdit
                                        .addTextChangedListener(new TextWatcher() {

                                            @Override
                                            public void onTextChanged(
                                                    CharSequence s,
                                                    int start, int before,
                                                    int count) {
                                            }

                                            @Override
                                            public void beforeTextChanged(
                                                    CharSequence s,
                                                    int start, int count,
                                                    int after) {
                                            }

                                            @Override
                                            public void afterTextChanged(
                                                    Editable s) {
                                                // The clear button appears only while the field
                                                // holds text.
                                                if (s.length() > 0) {
                                                    clearButton
                                                            .setVisibility(View.VISIBLE);
                                                } else {
                                                    clearButton
                                                            .setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                String callBack = callBackSettings
                                        .getCallBack();

                                // Preselects the radio from the stored setting: "0" local, "-1"
                                // manual, anything else other, with that value put in the field.
                                if ("0".equals(callBack)) {
                                    localRadio.setChecked(true);
                                } else if ("-1".equals(callBack)) {
                                    manualRadio.setChecked(true);
                                } else {
                                    otherRadio.setChecked(true);

                                    otherNumberEdit.setText(callBack);
                                }
                            }

                        };

                        Dialog d = DialogUtils.createCallbackDialog(this,
                                callback, "回拨设置");

                        try {
                            d.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

        }
    }

    private void initIntentData() {

        // callBackSettings must be loaded here, because showContactInfo and placeCall read it
        // later.
        callBackSettings = CallBackHelper.CallSettings.getInstance(mContext);
        // True only for the manual setting "-1". It makes onCreate skip automatic dialing and
        // makes showContactInfo open the callback dialog.
        callBackEnabled = "-1".equals(callBackSettings.getCallBack());
        titleBar = new TitleBarHolder(this);

        Intent coming = getIntent();

        ArrayList<ContactInfo> selected = (ArrayList<ContactInfo>) coming
                .getSerializableExtra("selected_contacts");

        inMeeting = coming.getBooleanExtra("is_meetings_statu", false);

        if (selected != null) {

            // 移除空的联系人
            for (int i = selected.size() - 1; i >= 0; i--) {
                // The list is walked backwards so that removing a null does not shift the entries
                // still to be checked.
                ContactInfo contact = selected.get(i);

                if (contact == null) {
                    selected.remove(i);
                    continue;
                }

            }

        }

        selectedContacts = selected;

        // No contact list closes the screen. More than one contact always means a meeting,
        // whatever the intent flag said.
        if (selectedContacts == null) {

            finish();

        } else if (selectedContacts.size() > 1) {

            inMeeting = true;
        }

    }

    /**
     * Looks up the shared views, builds the popup and adapter, and then shows either the
     * single-call or the meeting layout. The hang-up, mute and hands-free controls are wired the
     * same way in both.
     */
    private void initViews() {

        callTimeText = (TextView) findViewById(R.id.tv_call_time);

        warningLayout = findViewById(R.id.warning_layout);

        titleText = titleBar.getTitleView();
        anchorLayout = (RelativeLayout) titleBar.getHeaderLayout();
        meetingList = (SlideCutListView) findViewById(R.id.lv_meetings_poeple);
        meetingList.setRemoveListener(this);

        waitRemindLayout = findViewById(R.id.ll_call_wait_remind);
        waitRemindText = (TextView) findViewById(R.id.tv_call_wait_remind);

        initPopupWindow();
        // The adapter is created in both modes but attached only by initMeetingViews.
        meetingAdapter = new ContactAdapter(mContext, selectedContacts);

        if (inMeeting) {
            findViewById(R.id.rl_single_phone).setVisibility(View.GONE);
            findViewById(R.id.rl_meetings_phone).setVisibility(View.VISIBLE);
            waitRemindText
                    .setText("系统正在为您接通呼叫，稍后您的电话将会振铃，请先接听，之后将为您接通参与方");
            initMeetingViews();
        } else {
            findViewById(R.id.rl_single_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_meetings_phone).setVisibility(View.GONE);
            initSingleViews();

        }

        titleBar.setBackButton(null, R.drawable.cc_call_home_ic_xml,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, NewMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        // The on-hook button runs hangUp, which releases the call and finishes the screen.
        findViewById(R.id.rl_on_hook).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        muteButton = (RadioButton) findViewById(R.id.rb_mute_right);
        muteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the microphone mute and reads the state back. If it did not change, a
                // toast reports missing permission and the icon keeps showing the real state.
                boolean init = audioManager.isMicrophoneMute();

                audioManager.setMicrophoneMute(!init);

                boolean muted = audioManager.isMicrophoneMute();

                if (muted == init) {
                    Toast.makeText(mContext, "系统权限不足,静音失败...",
                            Toast.LENGTH_SHORT).show();
                }

                // The new icon takes the bounds of the current top drawable, so swapping images
                // keeps the button size.
                Drawable drawSelect = muteButton.getCompoundDrawables()[1];
                if (audioManager.isMicrophoneMute()) {
                    Drawable drawableRight = getResources().getDrawable(
                            R.drawable.cc_call_mute_ic_s_xml);
                    drawableRight.setBounds(0, 0,
                            drawSelect.getIntrinsicWidth(),
                            drawSelect.getIntrinsicHeight());
                    muteButton.setCompoundDrawables(null, drawableRight, null,
                            null);

                } else {
                    Drawable drawableRight = getResources().getDrawable(
                            R.drawable.cc_call_mute_ic_f_xml);
                    drawableRight.setBounds(0, 0,
                            drawSelect.getIntrinsicWidth(),
                            drawSelect.getIntrinsicHeight());
                    muteButton.setCompoundDrawables(null, drawableRight, null,
                            null);
                }

            }
        });

        handsFreeButton = (RadioButton) findViewById(R.id.rb_hands_free_left);
        handsFreeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle-and-verify pattern as mute, applied to the speakerphone.
                boolean init = audioManager.isSpeakerphoneOn();
                System.out.println("isSpeakerphoneOn =" + init);

                audioManager.setSpeakerphoneOn(!init);

                boolean muted = audioManager.isSpeakerphoneOn();

                if (muted == init) {
                    Toast.makeText(mContext, "系统权限不足,免提失败...",
                            Toast.LENGTH_SHORT).show();
                }
                Drawable drawSelect = handsFreeButton.getCompoundDrawables()[1];
                if (!audioManager.isSpeakerphoneOn()) {
                    Drawable drawableRight = getResources().getDrawable(
                            R.drawable.cc_call_handsfree_ic_xml);
                    drawableRight.setBounds(0, 0,
                            drawSelect.getIntrinsicWidth(),
                            drawSelect.getIntrinsicHeight());
                    handsFreeButton.setCompoundDrawables(null, drawableRight,
                            null, null);

                } else {
                    Drawable drawableRight = getResources().getDrawable(
                            R.drawable.cc_call_handsfree_ic_t_xml);
                    drawableRight.setBounds(0, 0,
                            drawSelect.getIntrinsicWidth(),
                            drawSelect.getIntrinsicHeight());
                    handsFreeButton.setCompoundDrawables(null, drawableRight,
                            null, null);
                }

            }
        });

        waitRemindLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                waitRemindLayout.setVisibility(View.GONE);
            }

        });

        // Both audio toggles stay disabled until the first ringing state enables them.
        handsFreeButton.setEnabled(false);
        muteButton.setEnabled(false);

    }

    private void initSingleViews() {

        titleText.setText("单人通话");
        phoneNumberText = (TextView) findViewById(R.id.tv_phonenumber);
        userNameText = (TextView) findViewById(R.id.tv_username);

        avatarView = (ImageView) findViewById(R.id.iv_head);
        callStatusText = (TextView) findViewById(R.id.tv_call_status);

    }

    /**
     * Only meetings attach the adapter and item-click listener to the list, which refreshList
     * relies on.
     */
    private void initMeetingViews() {

        findViewById(R.id.ll_layout).setBackgroundResource(
                R.drawable.draranex_bg_all);

        meetingList.setAdapter(meetingAdapter);
        meetingList.setOnItemClickListener(meetingAdapter);
    }

    AudioManager audioManager;

    /**
     * Removes both call timers, tries to end the current phone call through the telephony
     * interface, and always sends RELEASE_CALL for the session. It then records the connected
     * duration and finishes the screen.
     */
    private void hangUp() {

        try {

            handler.removeMessages(msgCallTimer);
            handler.removeMessages(msgCallTimeout);
            // getITelephony is not public API, so it is reached by reflection; any failure there
            // is printed and the release still runs in the finally block.
            Method method_getITelephony = TelephonyManager.class
                    .getDeclaredMethod("getITelephony", (Class[]) null);
            method_getITelephony.setAccessible(true);

            telephony = (ITelephony) method_getITelephony.invoke(
                    telephonyManager, (Object[]) null);

            ITelephony.class.getMethod("endCall").invoke(telephony);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            String phoneNumber = "";
            if (inMeeting) {
                String nums = "";
                for (ContactInfo conatct : selectedContacts) {

                    String num = conatct.getFixPhoneNumber();

                    nums += num + ",";

                }

                // Meeting release uses the members' numbers without the trailing comma, spaces or
                // dashes, e.g. "111 2,33-4," becomes "1112,334".
                nums = nums.substring(0, nums.length() - 1);
                nums = nums.replaceAll(" ", "").replaceAll("-", "");
                phoneNumber = nums;
            } else {

                phoneNumber = phoneNumberText.getText().toString();

            }

            // Release requests use call type "5" and no callback number.
            CallOptionsDomain options = new CallOptionsDomain("5", phoneNumber,
                    sessionId, null);
            Intent service = new Intent(mContext, CallService.class);
            service.setAction("com.draranex.pocketoffice.action.RELEASE_CALL");
            service.putExtra("options", options);
            mContext.startService(service);
        }

        // Duration is stored in whole seconds and only when positive. Example: connected 65 400 ms
        // earlier gives 65; under one second gives 0 and no update.
        if (connectedTime > 0){
            long duration = System.currentTimeMillis() - connectedTime;
            duration = duration / 1000;
            if (duration > 0) {
                // 更新呼叫时间
                callLogManager.updateCallDuration(sessionId, duration + "");
            }
        }

        // Every hang-up path closes the screen, and through the finish override also refreshes the
        // call logs.
        this.finish();
    }

    /**
     * Drives the call from the phone's call state: ringing answers, off-hook starts the clock, and
     * idle after a ring hangs up.
     */
    class CallStateListener extends PhoneStateListener {

        private Context context;

        public CallStateListener(Context context) {
            this.context = context;
        }

        /**
         * Answers the ringing call by reflection on the telephony interface. It is used only when
         * sendHeadsetEvents throws, and any failure is just printed.
         */
        private void answerCall() {
            try {
                Method method_getITelephony = TelephonyManager.class
                        .getDeclaredMethod("getITelephony", (Class[]) null);
                method_getITelephony.setAccessible(true);

                telephony = (ITelephony) method_getITelephony.invoke(
                        telephonyManager, (Object[]) null);
                ITelephony.class.getMethod("answerRingingCall").invoke(telephony);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends headset plug, hook button down, hook button up and headset unplug as ordered
         * broadcasts requiring CALL_PRIVILEGED. It returns false only when one of the sends
         * throws, not when nothing answered.
         */
        private synchronized boolean sendHeadsetEvents() {
            boolean success = true;
            try {
                // headset plug (broadcast)
                Intent headsetPlug = new Intent(Intent.ACTION_HEADSET_PLUG);
                headsetPlug.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headsetPlug.putExtra("state", 1);
                headsetPlug.putExtra("microphone", 1);
                headsetPlug.putExtra("name", "Headset");

                // This first broadcast goes through the outer mContext; the rest go through the
                // listener's own context.
                mContext.sendOrderedBroadcast(headsetPlug,
                        android.Manifest.permission.CALL_PRIVILEGED);

                // headset DOWN
                Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                context.sendOrderedBroadcast(downIntent,
                        android.Manifest.permission.CALL_PRIVILEGED);

                // headset UP
                Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                context.sendOrderedBroadcast(upIntent,
                        android.Manifest.permission.CALL_PRIVILEGED);

                // fire the broadcast with headset DISCONNECTED
                Intent headsetDisconnected = new Intent(
                        Intent.ACTION_HEADSET_PLUG);
                headsetDisconnected.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headsetDisconnected.putExtra("state", 0);
                headsetDisconnected.putExtra("microphone", 1);
                headsetDisconnected.putExtra("name", "Headset");

                context.sendOrderedBroadcast(headsetDisconnected,
                        android.Manifest.permission.CALL_PRIVILEGED);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle counts only after a ring set inCall. The flag is cleared before hangUp so
                // that a second idle event does nothing.
                if (inCall) {
                    inCall = false;
                    hangUp();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook starts the running clock once, records connectedTime, and broadcasts
                // the resume action for this screen.
                startCallTimer();
                connectedTime = System.currentTimeMillis();
                Intent bcs = new Intent(
                        "poffice_action_resume_dialcontrolactivity");
                context.sendBroadcast(bcs);

                if (!inMeeting) {

                    // Single call without a callback number: polling is stopped, and a status of
                    // 102 for the displayed number is passed through msgStatusList so the status
                    // text shows that the call is live.
                    if (TextUtils.isEmpty(callBackNumber)) {

                        Intent service = new Intent(mContext, CallService.class);
                        service.setAction("com.draranex.pocketoffice.action.STOP_GET_STATUS");
                        service.putExtra("sid", sessionId);
                        mContext.startService(service);

                        StatusDomain statusDomain = new StatusDomain(
                                phoneNumberText.getText().toString(), 102, 0);

                        ArrayList<StatusDomain> statusList = new ArrayList<StatusDomain>();
                        statusList.add(statusDomain);

                        CallHttpResponseDomain httpResponseDomain = new CallHttpResponseDomain(
                                200, statusList);
                        Message msg = new Message();
                        msg.what = msgStatusList;
                        msg.obj = httpResponseDomain;
                        handler.sendMessage(msg);
                    }

                }

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Any ring removes both call timers, so the call cannot time out once the phone is
                // ringing.
                handler.removeMessages(msgCallTimer);
                handler.removeMessages(msgCallTimeout);
                try {

                    // Only the first ring enables the audio controls and tries to answer; later
                    // ring events while inCall is set change nothing.
                    if (!inCall) {
                        waitRemindLayout.setVisibility(View.GONE);
                        muteButton.setEnabled(true);
                        handsFreeButton.setEnabled(true);

                        inCall = true;
                        // The headset broadcasts are tried first, and the reflection answer only
                        // runs when they threw.
                        if (!sendHeadsetEvents()) {
                            answerCall();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private void bindCallService() {
        // Binds to CallService through the application context and sets the flag that
        // unbindCallService checks.
        if (!serviceBound) {

            Intent intent = new Intent(this, CallService.class);

            mContext.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            Log.d("DialControlActivity", "bind");
            serviceBound = true;
        }
    }

    private void unbindCallService() {

        if (serviceBound) {
            mContext.unbindService(serviceConnection);
            serviceBound = false;
        }

    }

    @Override
    public void finish() {

        // Overridden so that every way this screen closes, timeouts and hang-up included, starts
        // an asynchronous call-log refresh.
        ContactCallLogManager.getInstance(mContext).refreshCallLogsAsync();
        super.finish();
    }

    private void showRemoveProgress() {
        // One progress dialog is reused. A showing one is dismissed and shown again, and the first
        // use creates it as indeterminate and not cancelable.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在踢出该成员...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            // If showing fails the reference is dropped, so the next call builds a new dialog.
            progressDialog = null;
        }
    }

    public void showPopup() {
        // Drops the menu just under the title bar, moved 3 pixels up.
        popupWindow.showAsDropDown(anchorLayout, 0, -3);
    }

    /**
     * 呼叫成功,发起定时器
     */
    public void startCallTimer() {

        // Runs only while callStartTime is 0, so later off-hook events do not restart the clock or
        // queue a second update loop.
        if (callStartTime == 0) {
            callStartTime = System.currentTimeMillis();
            callTimeText.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(msgUpdateDuration);
        }

    }

    public void dismissPopup() {
        // Restores the collapsed title icon before dismissing, matching the dismiss listener.
        titleBar.setTitleInfoImageRes(R.drawable.conference_btn_packup_control_f);
        popupWindow.dismiss();
    }

    @Override
    public void onRemove(int position) {

        // Shows the removal progress that the next status list dismisses, resets the swiped row,
        // and asks CallService to remove the member at that position with code 62.
        showRemoveProgress();
        resetMeetingHeader();
        ControlOptionsDomain options = new ControlOptionsDomain(62,
                selectedContacts.get(position).getFixPhoneNumber(), sessionId);
        Intent service = new Intent(mContext, CallService.class);
        service.setAction("com.draranex.pocketoffice.action.CONTROL_CALL");
        service.putExtra("options", options);
        mContext.startService(service);
    }

    /**
     * Receives CallService replies. Each one passes a session check and an ordering check, and
     * respMode then picks the handler message.
     */
    BroadcastReceiver callReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("action.iq.receiver".equals(intent.getAction())) {

                CallHttpResponseDomain httpResponseDomain = (CallHttpResponseDomain) intent
                        .getSerializableExtra("httpResponse");

                if (httpResponseDomain != null) {

                    // Replies whose sid differs from this screen's sessionId belong to another
                    // session and are dropped.
                    String sid = httpResponseDomain.getSid();

                    // 不是同一个Sid请求
                    if (!sessionId.equals(sid)) {
                        return;
                    }

                    long timestramp = httpResponseDomain.getTimestamp();
                    // Replies older than the newest one seen are dropped; equal time stamps pass.
                    // Example: with lastTimestamp 1000, a reply stamped 999 is ignored and one
                    // stamped 1000 is handled.
                    if (lastTimestamp > timestramp) {
                        return;
                    }

                    lastTimestamp = timestramp;

                    Message msg = new Message();
                    msg.obj = httpResponseDomain;

                    int type = httpResponseDomain.getRespMode();

                    // respMode 0 is a call reply, 1 a status reply, 2 a status list and 3 a record
                    // reply; other modes are ignored.
                    if (type == 0) {

                        msg.what = msgCallResponse;
                        handler.sendMessage(msg);

                    } else if (1 == type) {
                        msg.what = msgStatusResponse;
                        handler.sendMessage(msg);
                    } else if (2 == type) {
                        msg.what = msgStatusList;
                        handler.sendMessage(msg);
                    } else if (3 == type) {
                        msg.what = msgRecordResponse;
                        handler.sendMessage(msg);
                    }

                }

            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The network counts as available only when an active network exists and reports
            // itself available; the views are then updated through the handler.
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) DialControlActivity.this
                        .getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    networkAvailable = true;
                } else {
                    networkAvailable = false;
                }
                handler.sendEmptyMessage(msgNetworkChanged);
            }
        }
    };
    /**
     * Set in onCreate once callReceiver is registered and checked in onDestroy before
     * unregistering.
     */
    private boolean receiverRegistered;

    private boolean connReceiverRegistered;

    /**
     * Time stamp of the newest accepted reply, used by callReceiver to drop older ones; starts at
     * 0.
     */
    private long lastTimestamp = 0;
    private boolean callBackEnabled;
    CallBackHelper.CallSettings callBackSettings;

    /**
     * min first holds whole seconds. From 60 up, seconds takes the minute count and min the
     * seconds left over. Example: 125 000 ms gives min 125, then seconds 2 and min 5, so the
     * result is "02:05". Negative input shows "00:00".
     */
    public static String formatDuration(Long diff) {

        if (diff < 0) {
            diff = 0L;
        }

        int min = diff.intValue() / 1000;
        int seconds = 0;
        if (min >= 60) {
            seconds = min / 60;
            min = min % 60;
        }

        return (seconds < 10 ? "0" + seconds : seconds + "") + ":"
                + (min < 10 ? "0" + min : min + "");

    }

    /**
     * Builds contacts from a call-log row that stores names, contact ids, raw ids and numbers as
     * parallel comma-separated strings. Mismatched field counts give an empty list.
     */
    public static ArrayList<ContactInfo> parseContacts(AllCallLogListDomain info) {

        ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();

        String nameStrs = info.getName();
        String ids = info.getContact_id();
        String rawIds = info.getRaw_id();
        String numberStrs = info.getNum();

        String[] names = nameStrs.split(",");

        String[] idsArray = ids.split(",");

        String[] rawIdArray = rawIds.split(",");

        // The limit -1 keeps trailing empty numbers, so "111," gives two entries. The other three
        // splits drop trailing empties.
        String[] numbers = numberStrs.split(",", -1);

        // Names, ids and raw ids must have equal counts, and numbers at least as many; otherwise
        // the empty list is returned.
        if (names.length == idsArray.length
                && idsArray.length == rawIdArray.length && numbers.length >= names.length) {

            for (int i = 0; i < names.length; i++) {
                String id = idsArray[i];
                String rawId = rawIdArray[i];

                String num = numbers[i];
                // Example: names "A,B", ids "5,-1", raw ids "7,null" and numbers "111,222" give A
                // as type 0 and B as type 1, since an id of "-1" or a raw id of "null" marks a
                // number without an address-book entry.
                int type = "-1".equals(id) || "null".equals(rawId) ? 1 : 0;

                ContactInfo contact = new ContactInfo(id, rawId, names[i], num,
                        null, type);
                contacts.add(contact);

            }

        }

        return contacts;

    }

    /**
     * Back only sends the task to the background, leaving the call screen running. Other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * With point true, the header switches to the callback number, its contact name (or blank) and
     * its photo. With point false, it shows the selected contact when number matches that
     * contact's number, and the callback number otherwise.
     */
    protected void updateCallDisplay(boolean point, String number) {
        if (callType == "13" || callType == "13") {
            // 回拨

            boolean hasCallBack = !TextUtils.isEmpty(callBackNumber);

            if (point) {

                if (hasCallBack) {

                    phoneNumberText.setText(callBackNumber);

                    String callBackName = ContactCallLogManager
                            .getContactName(callBackNumber);

                    if (!TextUtils.isEmpty(callBackName)) {
                        userNameText.setText(callBackName);
                    } else {

                        userNameText.setText("");

                    }

                    Bitmap contactPhoto = ContactCallLogManager
                            .getContactPhoto(callBackNumber);
                    if (contactPhoto != null) {
                        BitmapDrawable drawable = new BitmapDrawable(
                                mContext.getResources(), contactPhoto);
                        avatarView.setBackgroundDrawable(drawable);
                    } else {
                        avatarView
                                .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                    }
                }
            } else {// point

                // A matching type 1 contact is looked up again in the address book, and a hit also
                // stores its raw id in callRawId.
                if (PhoneNumberUtils.compare(singleContact.getPhoneNumber(),
                        number)) {

                    String phoneNumber = singleContact.getFixPhoneNumber();
                    String userName = singleContact.getDisplayName();
                    String contactId = singleContact.getContactId();

                    if (singleContact.getPhoneNumberType() == 1) {

                        if (ContactCallLogManager.contacts != null) {
                            for (String key : ContactCallLogManager.contacts
                                    .keySet()) {// 循环通讯录
                                ContactInfo contact = ContactCallLogManager.contacts
                                        .get(key);
                                String num = contact.getFixPhoneNumber();
                                if (PhoneNumberUtils.compare(num, phoneNumber)) {

                                    userName = contact.getDisplayName();
                                    contactId = contact.getContactId();
                                    callRawId = contact.getRawId();
                                    break;
                                }
                            }
                        }
                    }

                    this.phoneNumberText.setText(phoneNumber);
                    userNameText.setText(userName);
                    if (ContactCallLogManager.contactPhotos != null) {
                        Bitmap contactPhoto = ContactCallLogManager.contactPhotos
                                .get(contactId);
                        if (contactPhoto != null) {
                            BitmapDrawable drawable = new BitmapDrawable(
                                    mContext.getResources(), contactPhoto);
                            avatarView.setBackgroundDrawable(drawable);
                        } else {
                            avatarView
                                    .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                        }
                    } else {
                        avatarView
                                .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                    }

                } else {

                    // 回拨
                    this.phoneNumberText.setText(callBackNumber);

                    String callBackName = ContactCallLogManager
                            .getContactName(callBackNumber);

                    if (!TextUtils.isEmpty(callBackName)) {
                        userNameText.setText(callBackName);
                    } else {
                        userNameText.setText("");

                    }
                    Bitmap contactPhoto = ContactCallLogManager
                            .getContactPhoto(callBackNumber);
                    if (contactPhoto != null) {
                        BitmapDrawable drawable = new BitmapDrawable(
                                mContext.getResources(), contactPhoto);
                        avatarView.setBackgroundDrawable(drawable);
                    } else {
                        avatarView
                                .setBackgroundResource(R.drawable.centre_ic_unknown_portrait);
                    }

                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        // The duration loop and both call timers are removed so that no message reaches this
        // screen after it is gone.
        super.onDestroy();
        PofficeApp.currentProcessName = "";
        handler.removeMessages(msgCallTimer);
        handler.removeMessages(msgCallTimeout);
        handler.removeMessages(msgUpdateDuration);
        unbindCallService();
        // Stops call-state updates and clears the shared listener, so the next instance of this
        // screen registers a new one.
        if (phoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        if (receiverRegistered) {
            unregisterReceiver(callReceiver);
        }

        if (connReceiverRegistered) {
            // The network receiver is unregistered inside try/catch so that an unregister failure
            // does not stop the notification removal below.
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        startNotificationService("remove_notification");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getBooleanExtra("ReloadUI", false)) {

        }

        // Receives members chosen in the selection screen opened from the popup. New numbers join
        // the meeting, and msgAddMembers sends the invite.
        ArrayList<ContactInfo> added = (ArrayList<ContactInfo>) intent
                .getSerializableExtra("new_add_contacts");

        if (added != null) {

            for (int i = added.size() - 1; i >= 0; i--) {
                ContactInfo contact = added.get(i);

                if (contact == null) {
                    added.remove(i);

                } else {

                    System.out.println("-----" + contact.toString());
                }

            }

            // Reset for each batch, so only this batch's new numbers are invited.
            addedNumbers = "";
            for (ContactInfo contact : added) {

                if (contact == null) {
                    return;
                }
                // 去重检查
                boolean unique = true;
                // Numbers already in the meeting are skipped. Example: adding A and B when B is
                // present leaves addedNumbers as "A,".
                for (ContactInfo exists : selectedContacts) {
                    String existNumber = exists.getFixPhoneNumber();
                    String newNumber = contact.getFixPhoneNumber();
                    if (existNumber.equals(newNumber)) {
                        unique = false;
                        break;
                    }
                }

                if (unique) {

                    // New members start at status 50, which has no case in the adapter, until a
                    // status reply sets a real one.
                    contact.setStatus(50);
                    selectedContacts.add(contact);
                    addedNumbers += contact.getFixPhoneNumber() + ",";

                }

                // A call-log row is written for every contact in the batch, duplicates included,
                // with the session's callTimestamp.
                this.callLogManager.insertCallLog(this.sessionId,
                        contact.getFixPhoneNumber(), contact.getStaffNo(),
                        contact.getContactId(), contact.getRawId(),

                        callTimestamp + "", CallLog.Calls.OUTGOING_TYPE, 2,
                        contact.getPhoneNumberType());

            }

            // The invite and redraw go through the handler so they run after this method has
            // finished updating selectedContacts.
            Message message = new Message();
            message.what = msgAddMembers;
            handler.sendMessage(message);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen restores the last swiped row to its normal look.
        resetMeetingHeader();

    }

}
