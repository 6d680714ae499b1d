/*
 * Provides an international dialing screen: the user types a number on an on-screen keypad, sees
 * recorded international calls and device contacts filtered as they type, and dials either the
 * typed number or a listed entry. onCreate prepares the DTMF tone, the views and keypad animators,
 * and the call-record list, then shows a one-time reminder dialog. Every text change goes through
 * onInputChanged, which either restores the full record list or runs search. The entries search
 * returns carry a HighlightInfo that the adapter's bind passes to highlightText to color the
 * matched part. Dialing fills the entry's region through fillAreaInfo and hands it to CallActivity
 * after SIM and network checks.
 */
package com.draranex.pocketoffice.dial.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.dial.domain.HighlightInfo;
import com.draranex.pocketoffice.dial.domain.InterCallInfoDomain;
import com.draranex.pocketoffice.domain.DestinationCodeDomain;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.CallActivity;
import com.draranex.pocketoffice.web.CommonWebActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click listener, so the twelve keypad buttons and the delete icon share
 * one onClick that dispatches on the view id.
 */
public class InterDialConfSelectActivity extends Activity implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();
    //数字按钮按下的音效
    private ToneGenerator toneGenerator;
    /**
     * Filled once in the static block below; onClick and the long press on 0 look up tones here by
     * key label, and the Integer unboxes into playTone's int parameter.
     */
    private static final HashMap<String, Integer> keyToneMap = new HashMap<>();
    /**
     * Guards creation, use and release of toneGenerator, so onDestroy cannot release it while
     * playTone is starting a tone.
     */
    private Object toneLock = new Object();
    private EditText numberInput;
    private RelativeLayout numberInputLayout;
    private ListView contactsList;
    private ContactAdapter contactAdapter;
    /**
     * Unfiltered recorded international calls for the current user, reloaded in initContactList
     * and onResume; the adapter keeps its own copy, so changes reach the screen only through
     * updateList.
     */
    private List<InterCallInfoDomain> callInfoList = new ArrayList<>();
    /**
     * Shared static formatters; bind uses timeFormat for calls from the last day and dateFormat
     * for all others.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Captured once when the activity is created, so the "today" test in bind is measured against
     * creation time, not against the moment a row is rebound.
     */
    private Date now = new Date();
    /**
     * The two parts of the list's empty view: onInputChanged shows the icon while the input is
     * empty and the text layout while a search is running, and the ListView shows the whole empty
     * view only when the adapter has no rows.
     */
    private View noDataIcon;
    private View noDataTextLayout;

    /**
     * Checked state asks for the keypad; its top drawable is switched by the listener, hideKeypad
     * and showKeypad to match what is on screen.
     */
    private CheckBox keyboardToggle;
    /**
     * Keypad container whose visibility marks the keypad as open; keyboardKeysLayout inside it is
     * the part whose height is animated.
     */
    private LinearLayout dialKeyLayout;

    /**
     * The call button; its width and height are animated together with the key area.
     */
    private LinearLayout callLayout;
    private LinearLayout keyboardKeysLayout;

    private ImageView callIcon;
    private TextView callLabel;

    private CheckBox goHomeCheck;
    //记录dtmf的开启系统配置
    public boolean dtmfEnabled;
    /**
     * Source of the recorded international calls, used for both the initial list and search.
     */
    private DataManager callRecordManager;
    /**
     * Loaded in initTone; its user id keys every record lookup.
     */
    private RegistrationInfo registration;

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 160 dp at density 2.0
     * gives 320 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    static {
        // Every key passed to keyToneMap.get in this class is one of these twelve labels; "#" and
        // "*" map to TONE_DTMF_P and TONE_DTMF_S.
        keyToneMap.put("1", ToneGenerator.TONE_DTMF_1);
        keyToneMap.put("2", ToneGenerator.TONE_DTMF_2);
        keyToneMap.put("3", ToneGenerator.TONE_DTMF_3);
        keyToneMap.put("4", ToneGenerator.TONE_DTMF_4);
        keyToneMap.put("5", ToneGenerator.TONE_DTMF_5);
        keyToneMap.put("6", ToneGenerator.TONE_DTMF_6);
        keyToneMap.put("7", ToneGenerator.TONE_DTMF_7);
        keyToneMap.put("8", ToneGenerator.TONE_DTMF_8);
        keyToneMap.put("9", ToneGenerator.TONE_DTMF_9);
        keyToneMap.put("0", ToneGenerator.TONE_DTMF_0);
        keyToneMap.put("#", ToneGenerator.TONE_DTMF_P);
        keyToneMap.put("*", ToneGenerator.TONE_DTMF_S);
    }

    /**
     * Built in initViews: the show set grows the call button to 160 by 42 dp and the key area to
     * 194 dp tall, and the hide set runs the same three animations in reverse.
     */
    private AnimatorSet showKeypadAnimator;
    private AnimatorSet hideKeypadAnimator;

    /**
     * Drives the view's layout width from start to end on each frame. The view is made VISIBLE
     * when the animation starts, so growing from 0 is seen, but it is never hidden at the end;
     * collapsing callers must hide it themselves.
     */
    public static ValueAnimator createWidthAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newWidth = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = newWidth;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isShown is also false when an ancestor is hidden, but only this view's own
                // visibility is changed here.
                if (!view.isShown()) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    /**
     * Same as createWidthAnimator but for the layout height, with an accelerate-decelerate curve.
     */
    public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = newHeight;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!view.isShown()) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * Looks up the views, builds the show and hide animators before their listeners are attached,
     * and wires the toggle, call button, keypad and text watcher. The toggle listener uses
     * numberInput and numberInputLayout, which are assigned further down; this works because the
     * listener runs only on later user interaction.
     */
    private void initViews() {
        contactsList = (ListView) findViewById(R.id.lv_contacts);
        callLayout = (LinearLayout) findViewById(R.id.ll_call);
        dialKeyLayout = (LinearLayout) findViewById(R.id.layout_dialkey);

        keyboardKeysLayout = (LinearLayout) findViewById(R.id.ll_keybord_keys);

        showKeypadAnimator = new AnimatorSet();
        // The three animations run together over 150 ms, so the call button and the key area open
        // in step.
        showKeypadAnimator.playTogether(
                createWidthAnimator(callLayout, 0, dpToPx(160)),
                createHeightAnimator(callLayout, 0, dpToPx(42)),
                createHeightAnimator(keyboardKeysLayout, 0, dpToPx(194))
        );
        showKeypadAnimator.setDuration(150);

        hideKeypadAnimator = new AnimatorSet();
        hideKeypadAnimator.playTogether(
                createWidthAnimator(callLayout, dpToPx(160), 0),
                createHeightAnimator(callLayout, dpToPx(42), 0),
                createHeightAnimator(keyboardKeysLayout, dpToPx(194), 0)
        );

        hideKeypadAnimator.setDuration(150);

        keyboardToggle = (CheckBox) findViewById(R.id.cb_inter_dial_conf_keyborad);
        // Checking opens the keypad and unchecking closes it. hideKeypad collapses only the keys
        // and leaves the checkbox checked, so each branch first looks at what is actually on
        // screen.
        keyboardToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示键盘
                    if (!dialKeyLayout.isShown()) {
                        // hideKeypad leaves callLayout visible, so in that state only the keys are
                        // reopened; otherwise the full set also expands the call button.
                        if (callLayout.isShown()) {
                            showKeypad();
                        } else {

                            showKeypadAnimator.start();

                            keyboardToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                                    getResources().getDrawable(R.drawable.btn_inter_show_keyborad_selector), null, null);
                            if (!dialKeyLayout.isShown()) {
                                dialKeyLayout.setVisibility(View.VISIBLE);
                                // The input row is shown only when there is already text, matching
                                // appendDigit, which reveals it on the first digit.
                                if (numberInput.getText().length() > 0) {
                                    numberInputLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    // When the keys were collapsed by a list touch, unchecking reopens them
                    // instead of running a hide on a keypad that is already hidden.
                    if (!dialKeyLayout.isShown()) {
                        showKeypad();
                    } else {
                        //隐藏键盘
                        hideKeypadAnimator.start();

                        keyboardToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.btn_inter_hide_keyborad_selector), null, null);
                        // The input row disappears at once, while the collapse animation is still
                        // playing.
                        numberInputLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
        goHomeCheck = (CheckBox) findViewById(R.id.cb_inter_dial_conf_go_home);
        // A click finishes the activity; the checked state is not read.
        goHomeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterDialConfSelectActivity.this.finish();
            }
        });
        //点击拨叫按钮
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only input beginning with "00" or "+" is dialed, e.g. "0044..." passes while
                // "44..." shows a toast.
                if (!TextUtils.isEmpty(numberInput.getText()) && (numberInput.getText().toString().startsWith("00") || numberInput.getText().toString().startsWith("+"))) {
                    // The number without separators serves as both name and phone; the normalized
                    // fixPhone is what fillAreaInfo reads and what the list shows.
                    String number = ContactCallLogManager.stripSeparators(numberInput.getText().toString());
                    String fixPhone = ContactCallLogManager.normalizeNumber(numberInput.getText().toString());

                    InterCallInfoDomain domain = new InterCallInfoDomain();
                    domain.setName(number);
                    domain.setPhone(number);
                    // Stored as a millisecond string, the form that sortByTime and bind parse back
                    // with Long.
                    domain.setTime(System.currentTimeMillis() + "");
                    domain.setFixPhone(fixPhone);
                    // The region is filled before dialing so that it travels to CallActivity with
                    // the entry.
                    fillAreaInfo(domain);
                    dial(domain);
                } else {
                    Toast.makeText(getApplicationContext(), "请输入以“+”或“00”开头的国际号码", Toast.LENGTH_LONG).show();
                }


            }
        });
        callIcon = (ImageView) findViewById(R.id.iv_call);
        callLabel = (TextView) findViewById(R.id.tv_call);


        // The icon and label are hidden when a collapse starts, so they are not squeezed while the
        // button shrinks; this listener brings them back once the button has reached full size.
        showKeypadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callIcon.setVisibility(View.VISIBLE);
                callLabel.setVisibility(View.VISIBLE);

                callLabel.setText("呼叫");
            }
        });
        hideKeypadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The size animators never hide their views, so this end listener is what finally
                // removes the collapsed keypad and call button from the layout.
                dialKeyLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                callIcon.setVisibility(View.GONE);
                callLabel.setVisibility(View.GONE);
            }
        });

        numberInput = (EditText) findViewById(R.id.tv_num);

        // On API 10 and below TYPE_NULL keeps the soft keyboard away. Later versions keep the
        // input type so the cursor still works, and hide the keyboard with the window mode plus a
        // reflective call. The two method names are tried in turn; whichever one is missing on the
        // running platform throws, and the failure is only logged.
        if (Build.VERSION.SDK_INT <= 10) {
            numberInput.setInputType(InputType.TYPE_NULL);
        } else {
            Window window = this.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(numberInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(numberInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Focus keeps the cursor active, since appendDigit and delete insert and remove at
        // getSelectionStart.
        numberInput.setFocusable(true);
        numberInput.setFocusableInTouchMode(true);
        numberInput.requestFocus();

        ImageButton btn_1 = (ImageButton) findViewById(R.id.btn_1);
        ImageButton btn_2 = (ImageButton) findViewById(R.id.btn_2);
        ImageButton btn_3 = (ImageButton) findViewById(R.id.btn_3);
        ImageButton btn_4 = (ImageButton) findViewById(R.id.btn_4);
        ImageButton btn_5 = (ImageButton) findViewById(R.id.btn_5);
        ImageButton btn_6 = (ImageButton) findViewById(R.id.btn_6);
        ImageButton btn_7 = (ImageButton) findViewById(R.id.btn_7);
        ImageButton btn_8 = (ImageButton) findViewById(R.id.btn_8);
        ImageButton btn_9 = (ImageButton) findViewById(R.id.btn_9);
        ImageButton btn_0 = (ImageButton) findViewById(R.id.btn_0);
        ImageButton btn_star = (ImageButton) findViewById(R.id.btn_star);
        ImageButton btn_pound = (ImageButton) findViewById(R.id.btn_pound);
        ImageView ivDel = (ImageView) findViewById(R.id.iv_del_contact);
        numberInputLayout = (RelativeLayout) findViewById(R.id.rl_num_input);

        // The input row starts hidden and appears with the first digit.
        numberInputLayout.setVisibility(View.GONE);

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_star.setOnClickListener(this);
        btn_0.setOnClickListener(this);
        btn_pound.setOnClickListener(this);
        ivDel.setOnClickListener(this);

        // With the cursor at either end, a long press clears all text and hides the row. Otherwise
        // it removes everything before the cursor and keeps the tail, e.g. "008612|34" becomes
        // "34".
        ivDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = numberInput.getSelectionStart();
                String number = numberInput.getText().toString();
                if (index == 0 || index == number.length()) {
                    if (!TextUtils.isEmpty(number)) {
                        numberInput.setText("");
                        numberInputLayout.setVisibility(View.GONE);
                    }
                } else {
                    String insertNumber = number.substring(index);
                    numberInput.setText(insertNumber);
                }
                return true;
            }
        });

        // Long-pressing 0 inserts "+" with the 0 tone; returning true consumes the event, so the
        // normal click does not also add a "0".
        btn_0.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appendDigit("+");
                playTone(keyToneMap.get("0"));
                return true;
            }
        });

        // Touches on the keypad background are consumed so they do not fall through to views
        // behind it.
        dialKeyLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Every edit, including the setText calls in appendDigit and delete, re-runs the filtering
        // in onInputChanged.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
    }

    /**
     * Plays a 150 ms tone unless the text is longer than 38 characters, the system DTMF setting
     * was off, the ringer is silent or vibrating, or the generator is gone. appendDigit checks its
     * cap before adding, so typing at length 38 adds a 39th character that plays no tone.
     */
    private void playTone(int toneType) {
        if (numberInput.length() > 38) {
            return;
        }
        if (!dtmfEnabled) {
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        //静音或振动模式下不播放
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }
        // Checked under the lock because onDestroy may have released the generator and set it to
        // null.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                return;
            }
            toneGenerator.startTone(toneType, 150);
        }
    }

    /**
     * Checks for a missing SIM first, then for a usable active network, and starts CallActivity
     * with the entry as the "insert" extra only if both checks pass. Without a SIM, the network is
     * not checked at all.
     */
    private void dial(InterCallInfoDomain domain) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            //没插SIM卡
            Toast.makeText(getApplicationContext(), "未插入SIM卡", Toast.LENGTH_LONG).show();
        } else {
            //插了SIM卡
            if (info == null || !info.isAvailable()) {
                //网络不可用
                Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_LONG).show();
            } else {
                //网络可用
                //打开拨号界面
                Intent intent = new Intent(getApplicationContext(), CallActivity.class);
                intent.putExtra("insert", domain);
                startActivity(intent);
            }
        }
    }

    /**
     * Inserts one key at the cursor and moves the cursor one place right; nothing is added once
     * the text is longer than 38 characters. For example, "0086" with the cursor at 2 and digit
     * "1" gives "00186" with the cursor at 3.
     */
    private void appendDigit(String digit) {
        if (numberInput.getText().length() > 38) {
            return;
        }
        //当有新的拨号输入时，显示拨号输入框
        if (!numberInputLayout.isShown()) {
            numberInputLayout.setVisibility(View.VISIBLE);
        }
        //指定输入数字位置
        StringBuilder sb = new StringBuilder();
        String number = numberInput.getText().toString();
        //获取输入框中光标的位置
        int index = numberInput.getSelectionStart();
        // Empty text and a cursor at 0 are handled apart from the general splice: with text
        // present the key is prepended, and with no text it becomes the whole input.
        if (index == 0 || TextUtils.isEmpty(number)) {
            if (index == 0 && !TextUtils.isEmpty(number)) {
                numberInput.requestFocus();
                sb.append(digit);
                sb.append(number);
                numberInput.setText(sb.toString());
                numberInput.requestFocus();
                numberInput.setSelection(index + 1);
            } else {
                numberInput.setText(digit);
                numberInput.requestFocus();
                numberInput.setSelection(index + 1);
            }
        } else {
            // The general case copies the text before the cursor, adds the key, then copies the
            // rest.
            sb.append(number.subSequence(0, index));
            sb.append(digit);
            sb.append(number.subSequence(index, number.length()));
            numberInput.setText(sb.toString());
            numberInput.requestFocus();
            numberInput.setSelection(index + 1);
        }
    }

    /**
     * Keypad buttons append their key and play its tone. The delete icon removes the character
     * before the cursor, e.g. "0086" with the cursor at 4 gives "008" with the cursor at 3, and
     * does nothing when the cursor is at 0 or the text is empty.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_1:
                appendDigit("1");
                playTone(keyToneMap.get("1"));
                break;
            case R.id.btn_2:
                appendDigit("2");
                playTone(keyToneMap.get("2"));
                break;
            case R.id.btn_3:
                appendDigit("3");
                playTone(keyToneMap.get("3"));
                break;
            case R.id.btn_4:
                appendDigit("4");
                playTone(keyToneMap.get("4"));
                break;
            case R.id.btn_5:
                appendDigit("5");
                playTone(keyToneMap.get("5"));
                break;
            case R.id.btn_6:
                appendDigit("6");
                playTone(keyToneMap.get("6"));
                break;
            case R.id.btn_7:
                appendDigit("7");
                playTone(keyToneMap.get("7"));
                break;
            case R.id.btn_8:
                appendDigit("8");
                playTone(keyToneMap.get("8"));
                break;
            case R.id.btn_9:
                appendDigit("9");
                playTone(keyToneMap.get("9"));
                break;
            case R.id.btn_0:
                appendDigit("0");
                playTone(keyToneMap.get("0"));
                break;
            case R.id.btn_star:
                appendDigit("*");
                playTone(keyToneMap.get("*"));
                break;
            case R.id.btn_pound:
                appendDigit("#");
                playTone(keyToneMap.get("#"));
                break;
            case R.id.iv_del_contact:
                String number = numberInput.getText().toString();
                int index = numberInput.getSelectionStart();
                if (index == 0 || TextUtils.isEmpty(number)) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(number.subSequence(0, index - 1));
                sb.append(number.subSequence(index, number.length()));
                numberInput.setText(sb.toString());
                numberInput.setSelection(index - 1);
                // The input row is hidden once the last character is deleted. The case then runs
                // on into default, which only breaks.
                if (sb.length() < 1) {
                    numberInputLayout.setVisibility(View.GONE);
                }
            default:
                break;
        }
    }

    /**
     * Empty input restores the full record list and the empty-state icon; any other input shows
     * search results, with the text layout as the empty view when nothing matches.
     */
    private void onInputChanged() {
        if (numberInput.getText().toString().isEmpty() || numberInput.length() == 0) {
            contactAdapter.updateList(callInfoList);
            noDataIcon.setVisibility(View.VISIBLE);
            noDataTextLayout.setVisibility(View.GONE);
        } else {
            noDataIcon.setVisibility(View.GONE);
            noDataTextLayout.setVisibility(View.VISIBLE);
            contactAdapter.updateList(search(numberInput.getText().toString()));
        }
    }

    /**
     * initTone must run first because it loads callRecordManager and registration, which
     * initContactList uses, and initContactList must run before any text change because
     * onInputChanged uses contactAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_dial_conf_select);
        //设置dtmf声音
        initTone();
        initViews();
        initContactList();
        showReminder();
    }

    /**
     * Besides the tone, this loads the data manager and the saved registration used by the list
     * and by search. The system DTMF setting, read with a default of 1, decides whether a
     * generator is made on the DTMF stream at 85 percent volume, i.e. (int)(100 * 0.85) = 85. Any
     * exception turns tones off.
     */
    private void initTone() {
        callRecordManager = DataManager.getInstance(getApplicationContext());
        RegistrationInfo state = RegistrationStore.loadRegistration(getApplicationContext());
        registration = state;
        try {
            //有声音打开
            dtmfEnabled = Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            synchronized (toneLock) {
                if (dtmfEnabled && toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, (int) (ToneGenerator.MAX_VOLUME * 0.85));
                    // Points the hardware volume keys at the DTMF stream while this screen is
                    // shown.
                    setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            //禁止以防万一
            dtmfEnabled = false;
            toneGenerator = null;
        }

    }

    /**
     * Loads the user's records, gives the adapter its own copy, and registers the empty view that
     * the ListView shows while the adapter has no rows.
     */
    private void initContactList() {
        callInfoList.clear();
        callInfoList.addAll(callRecordManager.getInterCallInfos(registration.getUserId()));
        contactAdapter = new ContactAdapter(callInfoList);
        contactsList.setAdapter(contactAdapter);
        View emptyView = findViewById(R.id.ll_inter_dial_conf_no_data);
        noDataIcon = emptyView.findViewById(R.id.iv_inter_dial_conf_no_data);
        noDataTextLayout = emptyView.findViewById(R.id.ll_inter_dial_conf_no_data_text);
        contactsList.setEmptyView(emptyView);

        // Only the icon part of the empty view shows at first, since the input starts empty.
        noDataTextLayout.setVisibility(View.GONE);

        // Touching the list collapses the keys; returning false lets the list go on to scroll and
        // handle clicks as usual.
        contactsList.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideKeypad();

                return false;
            }
        });
    }

    /**
     * Collapses only the key area over 100 ms and hides the keypad container once it ends. The
     * call button and the toggle's checked state are left as they are; only the toggle's drawable
     * changes. The end listener is added after start, but it still fires because the animation
     * ends on a later frame.
     */
    private void hideKeypad() {
        if (dialKeyLayout.isShown()) {

            ValueAnimator valueAnimator = createHeightAnimator(keyboardKeysLayout, dpToPx(194), 0);
            valueAnimator.setDuration(100);
            valueAnimator.start();


            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dialKeyLayout.setVisibility(View.GONE);
                }
            });

            numberInputLayout.setVisibility(View.GONE);

            keyboardToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.btn_inter_hide_keyborad_selector), null, null);
        }
    }

    /**
     * Makes the container visible before growing the keys from 0, so the expansion can be seen.
     * The input row comes back only when there is text.
     */
    private void showKeypad() {
        if (!dialKeyLayout.isShown()) {

            dialKeyLayout.setVisibility(View.VISIBLE);

            ValueAnimator valueAnimator = createHeightAnimator(keyboardKeysLayout, 0, dpToPx(194));
            valueAnimator.setDuration(100);
            valueAnimator.start();

            if (numberInput.length() > 0) {
                numberInputLayout.setVisibility(View.VISIBLE);
            }
            keyboardToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.btn_inter_show_keyborad_selector), null, null);
        }
    }

    /**
     * Releases the generator's native resources under the lock and clears the field, so any later
     * playTone returns early.
     */
    @Override
    protected void onDestroy() {
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Keeps its own list, filled from the constructor argument and replaced in updateList, which
     * also tells the ListView to redraw; item ids are simply row positions.
     */
    private class ContactAdapter extends BaseAdapter {
        private List<InterCallInfoDomain> callInfos = new ArrayList<>();

        public ContactAdapter(List<InterCallInfoDomain> callInfoList) {
            callInfos.addAll(callInfoList);
        }

        public void updateList(List<InterCallInfoDomain> beans) {
            callInfos.clear();
            callInfos.addAll(beans);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return callInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return callInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_inter_dial_conf_list_item, null, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.bind(callInfos.get(i));

            return convertView;
        }

        private class ItemHolder {
            private TextView nameView;
            private TextView sumView;
            private ImageView statusIcon;
            private TextView numberView;
            private TextView timeView;
            private TextView countryView;
            private LinearLayout detailLayout;
            private RelativeLayout contentLayout;

            public ItemHolder(View view) {
                this.nameView = (TextView) view.findViewById(R.id.tv_inter_dial_conf_list_item_name);
                this.sumView = (TextView) view.findViewById(R.id.tv_inter_dial_conf_list_item_sum);
                this.statusIcon = (ImageView) view.findViewById(R.id.iv_inter_dial_conf_list_item_status);
                this.numberView = (TextView) view.findViewById(R.id.tv_inter_dial_conf_list_item_number);
                this.timeView = (TextView) view.findViewById(R.id.tv_inter_dial_conf_list_item_time);
                this.countryView = (TextView) view.findViewById(R.id.tv_inter_dial_conf_list_item_country);
                this.detailLayout = (LinearLayout) view.findViewById(R.id.ll_inter_dial_conf_list_item_detail);
                this.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_inter_dial_content);
            }

            /**
             * Sets the name and number, with highlighting when search attached a HighlightInfo. A
             * tap on the detail area opens the detail screen and a tap on the content area dials
             * the entry. Call status, time and count are shown only for entries whose type is not
             * 0.
             */
            public void bind(final InterCallInfoDomain domain) {
                //设置名称和电话高亮显示
                if (domain.getHighlightInfo() == null) {
                    nameView.setText(domain.getName());
                    numberView.setText(domain.getFixPhone());
                } else {
                    highlightText(domain.getHighlightInfo(), domain.getName(), domain.getFixPhone(), nameView, numberView, domain.getSingle_name_length());
                }
                detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到详细界面查看详细信息
                        Intent intent = InterDialConfSelectDetailActivity.createIntent(InterDialConfSelectActivity.this, domain);
                        startActivity(intent);
                    }
                });

                //为每一项设置点击事件
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial(domain);
                    }
                });

                // The region is computed on the first bind and stored in the entry, so later binds
                // reuse it. If fillAreaInfo leaves it empty, it is computed again on every bind.
                if (TextUtils.isEmpty(domain.getCrcn())) {
                    fillAreaInfo(domain);
                }
                countryView.setText(domain.getCrcn());

                //类型为0时不显示通话状态、时间和次数
                if (domain.getType() == 0) {
                    statusIcon.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    sumView.setVisibility(View.GONE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);//显示电话的图片
                    timeView.setVisibility(View.VISIBLE);//显示时间
                    sumView.setVisibility(View.VISIBLE);//显示计了多少次
                    // Renders the count in parentheses, e.g. 3 becomes "(3)".
                    sumView.setText("(" + domain.getSum() + ")");//显示了多少次
                    //设置显示的图片
                    if (domain.getStatus() == 1) {
                        //已接电话
                        statusIcon.setImageResource(R.drawable.dial_ic_received_calls);
                    } else if (domain.getStatus() == 2) {
                        //拨出电话
                        statusIcon.setImageResource(R.drawable.dial_ic_dialed_calls);
                    } else if (domain.getStatus() == 3) {
                        //未接电话
                        statusIcon.setImageResource(R.drawable.dial_ic_missed_calls);
                    } else {
                        statusIcon.setImageResource(R.drawable.dial_ic_save_calls);
                    }
                    //设置时间
                    long time;
                    try {
                        // A time that does not parse as a long is shown as the current moment, and
                        // so appears as a time of day.
                        time = Long.valueOf(domain.getTime());
                    } catch (Exception e) {//可能有些数据源有问题。。。
                        time = System.currentTimeMillis();
                    }
                    Date date = new Date(time);
                    //如果呼叫在当天，则显示呼叫时间，否则显示日期
                    if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && now.getDay() == date.getDay() && now.getTime() - 60 * 60 * 24 * 1000 < date.getTime()) {
                        timeView.setText(timeFormat.format(date));
                    } else {
                        timeView.setText(dateFormat.format(date));
                    }
                }
            }
        }
    }

    /**
     * Sorts in place, newest first, by swapping whenever a later entry has a larger time. For
     * example, times [5, 9, 7] become [9, 5, 7] and then [9, 7, 5]. Every time string must parse
     * as a long.
     */
    private void sortByTime(List<InterCallInfoDomain> beans) {
        for (int i = 0; i < beans.size(); i++) {
            for (int j = i + 1; j < beans.size(); j++) {
                if (Long.parseLong(beans.get(j).getTime()) > Long.parseLong(beans.get(i).getTime())) {
                    InterCallInfoDomain tempBean = beans.get(i);
                    InterCallInfoDomain tempBean2 = beans.get(j);
                    beans.set(i, tempBean2);
                    beans.set(j, tempBean);
                }
            }
        }
    }

    /**
     * Splits name into tokens: runs of ASCII letters and digits stay together, while each CJK
     * character in the range U+4E00 to U+9FA5 and each other character becomes its own token. For
     * example, "Li 明ab" gives ["Li", " ", "明", "ab"]; an empty name adds nothing.
     */
    private void splitText(String name, ArrayList<String> listSingleName) {
        StringBuilder eName = new StringBuilder();
        boolean isEnglish = false;
        for (int i = 0; i < name.length(); i++) {
            if (("" + name.charAt(i)).matches("[0-9a-zA-Z]")) {//为字符数字时
                isEnglish = true;
                eName.append(name.charAt(i));
            } else if (("" + name.charAt(i)).matches("[\\u4E00-\\u9FA5]")) {//为汉字时
                if (isEnglish) {
                    listSingleName.add(eName.toString());
                }
                eName = new StringBuilder();
                listSingleName.add(name.charAt(i) + "");
                isEnglish = false;
            } else {
                if (isEnglish) {
                    listSingleName.add(eName.toString());
                }
                eName = new StringBuilder();
                listSingleName.add(name.charAt(i) + "");
                isEnglish = false;
            }
        }
        if (eName.length() > 0) {
            listSingleName.add(eName.toString());
        }
    }

    /**
     * Colors the part that search matched, by state. State 0 counts tokens while skipping
     * separators. State 1 walks the name character by character, stepping through the length
     * array. State 2 colors a range of the number text. The highlight color is rgb(72, 145, 243)
     * and other text is black.
     */
    private void highlightText(HighlightInfo highlightInfo, String name, String number, TextView nameView, TextView phoneView, int[] length) {
        if (highlightInfo.getState() == 0) {
            nameView.setText(null);
            SpannableString sp;
            ArrayList<String> listSingleName = new ArrayList<>();
            //将name分开独立出空格和字符已经汉字
            splitText(name, listSingleName);
            //list中非字母数字汉字项的数量
            int spaceCount = 0;

            // Separator tokens are appended uncolored and counted in spaceCount, so i - spaceCount
            // is the token's position among letter, digit and CJK tokens. For "Li 明ab" with start
            // 1 and length 2, "Li" stays black and "明" and "ab" are colored.
            for (int i = 0; i < listSingleName.size(); i++) {
                if (listSingleName.get(i).matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
                    //空格或其他字符格式化显示
                    spaceCount++;
                    nameView.append(listSingleName.get(i));
                } else if (i - spaceCount >= highlightInfo.getStart() && (i - spaceCount <= highlightInfo.getStart() + highlightInfo.getTotalLength() - 1)) {
                    sp = new SpannableString(listSingleName.get(i));
                    try {
                        // The span covers only the first character, so in a multi-letter token
                        // such as "ab" only "a" is colored.
                        sp.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), 0, 1,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        nameView.append(sp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sp = new SpannableString(listSingleName.get(i));
                    sp.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, listSingleName.get(i).length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    nameView.append(sp);
                }
            }
            phoneView.setText(number);
        } else if (highlightInfo.getState() == 1) {
            //文字内容按标记变色展示
            nameView.setText("");
            SpannableString sp;
            ArrayList<String> listSingleName = new ArrayList<>();
            //将name分开独立出空格和字符已经汉字
            splitText(name, listSingleName);
            // Highlighting needs exactly one length entry per token; if the counts differ, the
            // name is shown uncolored.
            if (listSingleName.size() == length.length) {
                List<Integer> listOnlyChinese = new ArrayList<>();
                for (int i = 0; i < listSingleName.size(); i++) {
                    if (listSingleName.get(i).matches("[\\u4E00-\\u9FA5]")) {
                        listOnlyChinese.add(length[i]);
                    }
                }
                int start;
                int end;
                int nameNumber;
                int chineseIndex = 0;
                int index = 0;
                start = highlightInfo.getStart();
                end = highlightInfo.getStart() + highlightInfo.getTotalLength() - 1;
                for (int i = 0; i < name.length(); i++) {
                    String str = "" + name.charAt(i);
                    if (str.matches("[^\\u4E00-\\u9FA5a-zA-Z0-9]")) {
                        nameView.append(str);
                    } else if (str.matches("[\\u4E00-\\u9FA5]")) {
                        sp = new SpannableString(str);
                        nameNumber = listOnlyChinese.get(chineseIndex);
                        // A CJK character advances index by its length entry and is colored when
                        // its range overlaps the start: for example, with length 4, start 2 and
                        // index 0, 0 <= 2 and 0 + 4 - 1 = 3 >= 2, so it is colored.
                        if ((index >= start && index <= end) || (index <= start && (index + nameNumber - 1) >= start)) {
                            try {
                                sp.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), 0, 1,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                nameView.append(sp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            sp.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 1,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            nameView.append(sp);
                        }
                        chineseIndex++;
                        index += nameNumber;
                    } else if (str.matches("[a-zA-Z0-9]")) {
                        sp = new SpannableString(str);
                        if (index >= start && index <= end) {
                            try {
                                sp.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), 0, 1,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                nameView.append(sp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            sp.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 1,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            nameView.append(sp);
                        }
                        index++;
                    }
                }
            } else {
                nameView.append(name);
            }


            phoneView.setText(number);
        } else if (highlightInfo.getState() == 2) {
            //手机号按标记高亮变色展示
            SpannableString sp = new SpannableString(number);
            try {
                sp.setSpan(new ForegroundColorSpan(Color.rgb(72, 145, 243)), highlightInfo.getStart(),
                        highlightInfo.getStart() + highlightInfo.getTotalLength(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameView.setText(name);
            phoneView.setText(sp);
        }

    }

    /**
     * Matches records and then device contacts against s, testing getE_name_first, then
     * getE_name_all, then getPhone, and only the first kind that matches is recorded in the
     * contact's HighlightInfo as state 0, 1 or 2. Records with a time go into recordResults
     * whatever the match; all others are bucketed by state. The result lists the records newest
     * first, then state 0, state 1 and state 2 matches, each bucket in the maps' iteration order.
     */
    protected List<InterCallInfoDomain> search(String s) {
        int searchTextLength = s.length();
        List<InterCallInfoDomain> results = new ArrayList<>();
        List<InterCallInfoDomain> nameResults1 = new ArrayList<>();
        List<InterCallInfoDomain> nameResults2 = new ArrayList<>();
        List<InterCallInfoDomain> phoneResults = new ArrayList<>();
        List<InterCallInfoDomain> recordResults = new ArrayList<>();

        //正常搜索,搜索记录
        Map<String, InterCallInfoDomain> records = callRecordManager.getInterCallMap(registration.getUserId());

        Map<String, InterCallInfoDomain> deviceContacts = ContactCallLogManager.getInstance(getApplicationContext()).getInternationalContacts();
        //先搜索记录中的联系人，再搜索deviceContacts并去除记录中已有的条目
        //首字母匹配
        if (records != null) {
            for (String key : records.keySet()) {
                InterCallInfoDomain contact = records.get(key);
                // indexOf gives the first occurrence, so with repeated text only the earliest
                // match is colored.
                if (contact.getE_name_first().contains(s)) {
                    HighlightInfo highlightInfo = new HighlightInfo();

                    int start = contact.getE_name_first().indexOf(s);
                    int state = 0;

                    highlightInfo.setState(state);
                    highlightInfo.setStart(start);
                    highlightInfo.setTotalLength(searchTextLength);

                    contact.setHighlightInfo(highlightInfo);
                    // A record that has a time stays with the call history regardless of which
                    // field matched.
                    if (!TextUtils.isEmpty(contact.getTime())) {
                        recordResults.add(contact);
                    } else {
                        nameResults1.add(contact);
                    }
                } else if (contact.getE_name_all().contains(s)) {
                    //全拼匹配
                    HighlightInfo highlightInfo = new HighlightInfo();

                    int start = contact.getE_name_all().indexOf(s);
                    int state = 1;

                    highlightInfo.setStart(start);
                    highlightInfo.setState(state);
                    highlightInfo.setTotalLength(searchTextLength);

                    contact.setHighlightInfo(highlightInfo);
                    if (!TextUtils.isEmpty(contact.getTime())) {
                        recordResults.add(contact);
                    } else {
                        nameResults2.add(contact);
                    }
                } else if (contact.getPhone().contains(s)) {
                    HighlightInfo highlightInfo = new HighlightInfo();

                    int start = contact.getPhone().indexOf(s);
                    int state = 2;

                    highlightInfo.setStart(start);
                    highlightInfo.setState(state);
                    highlightInfo.setTotalLength(searchTextLength);

                    contact.setHighlightInfo(highlightInfo);
                    if (!TextUtils.isEmpty(contact.getTime())) {
                        recordResults.add(contact);
                    } else {
                        phoneResults.add(contact);
                    }
                }
            }
        }
        if (deviceContacts != null) {
            //跳过记录中已有的条目
            for (String mobile : deviceContacts.keySet()) {
                // A device contact whose key is also a key of records is skipped, so each such
                // number appears once, as its record.
                if (!records.containsKey(mobile)) {
                    InterCallInfoDomain contactToSearch = deviceContacts.get(mobile);
                    if (contactToSearch.getE_name_first().contains(s)) {
                        HighlightInfo highlightInfo = new HighlightInfo();

                        int start = contactToSearch.getE_name_first().indexOf(s);
                        int state = 0;

                        highlightInfo.setState(state);
                        highlightInfo.setStart(start);
                        highlightInfo.setTotalLength(searchTextLength);

                        contactToSearch.setHighlightInfo(highlightInfo);

                        // Device contacts get their region here, because rows only fill it lazily
                        // when getCrcn is empty.
                        fillAreaInfo(contactToSearch);
                        nameResults1.add(contactToSearch);

                    } else if (contactToSearch.getE_name_all().contains(s)) {
                        HighlightInfo highlightInfo = new HighlightInfo();

                        int start = contactToSearch.getE_name_all().indexOf(s);
                        int state = 1;

                        highlightInfo.setStart(start);
                        highlightInfo.setState(state);
                        highlightInfo.setTotalLength(searchTextLength);

                        contactToSearch.setHighlightInfo(highlightInfo);
                        fillAreaInfo(contactToSearch);

                        nameResults2.add(contactToSearch);
                    } else if (contactToSearch.getPhone().contains(s)) {
                        HighlightInfo highlightInfo = new HighlightInfo();

                        int start = contactToSearch.getPhone().indexOf(s);
                        int state = 2;

                        highlightInfo.setStart(start);
                        highlightInfo.setState(state);
                        highlightInfo.setTotalLength(searchTextLength);

                        contactToSearch.setHighlightInfo(highlightInfo);
                        fillAreaInfo(contactToSearch);

                        phoneResults.add(contactToSearch);
                    }
                }
            }
        }
        //列表按顺序显示
        if (recordResults.size() > 0) {
            sortByTime(recordResults);
        }
        results.addAll(recordResults);
        results.addAll(nameResults1);
        results.addAll(nameResults2);
        results.addAll(phoneResults);

        return results;
    }

    /**
     * Looks up the region for fixPhone, skipping its first character. A null code map sets both
     * fields empty, and a number shorter than 6 characters is set as unknown. Otherwise the
     * candidate list is the one stored under the second character; when that list is empty, the
     * method returns without changing either field.
     */
    private void fillAreaInfo(InterCallInfoDomain domain) {
        Map<String, List<DestinationCodeDomain>> codeMap = ContactCallLogManager.getInstance(getApplicationContext()).getDestinationCodes();
        if (codeMap == null) {
            domain.setCrcn("");
            domain.setCren("");
        } else if (domain.getFixPhone().length() < 6) {
            domain.setCrcn("未知地区");
            domain.setCren("unknown area");
        } else {
            // For "+8613800000000" this gives key2 "8", key3 "861" and key4 "86".
            String key2 = domain.getFixPhone().substring(1, 2);
            String key3 = domain.getFixPhone().substring(1, 4);
            String key4 = domain.getFixPhone().substring(1, 3);
            // When the second character is "1", only a 4-character code is compared, e.g.
            // "+12025550100" uses "1202".
            if (TextUtils.equals(key2, "1")) {
                key4 = domain.getFixPhone().substring(1, 5);
                if (codeMap.get(key2).size() > 0) {
                    for (DestinationCodeDomain item : codeMap.get(key2)) {
                        if (TextUtils.equals(item.getCODE(), key4)) {
                            domain.setCrcn(item.getCRCN());
                            domain.setCren(item.getCREN());
                            return;
                        }
                    }
                    //未知地区
                    domain.setCrcn("未知地区");
                    domain.setCren("unknown area");
                    return;
                }
            } else {
                if (codeMap.get(key2).size() > 0) {
                    for (DestinationCodeDomain item : codeMap.get(key2)) {
                        // Each item is compared with the 3-character key and then the 2-character
                        // key, so an earlier item matching "86" wins over a later item matching
                        // "861".
                        if (TextUtils.equals(item.getCODE(), key3)) {
                            domain.setCrcn(item.getCRCN());
                            domain.setCren(item.getCREN());
                            return;
                        }
                        if (TextUtils.equals(item.getCODE(), key4)) {
                            domain.setCrcn(item.getCRCN());
                            domain.setCren(item.getCREN());
                            return;
                        }
                    }
                    //未知地区
                    domain.setCrcn("未知地区");
                    domain.setCren("unknown area");
                    return;
                }
            }
        }
    }

    /**
     * Reloads the records, so entries added while another screen was in front appear, and
     * re-applies the current input through onInputChanged, which pushes the result into the
     * adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callInfoList.clear();
        callInfoList.addAll(callRecordManager.getInterCallInfos(registration.getUserId()));
        onInputChanged();
    }

    /**
     * Shows the reminder only while "show_inter_dialog" in the "data" preferences is absent or
     * true. The flag is written false right after the dialog is shown, whatever the user does, so
     * the reminder appears once. Its button opens the rates page in CommonWebActivity.
     */
    private void showReminder() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean showDialog = sharedPreferences.getBoolean("show_inter_dialog", true);
        String msg = getResources().getString(R.string.International_call_reminder);
        if (showDialog) {
            DialogUtils.createTipDialog(InterDialConfSelectActivity.this, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CommonWebActivity.class);
                    intent.putExtra("url", ServiceAddresses.buildUrl("/eas/meetingBill.html", 3, 1));
                    intent.putExtra("titleContent", "资费信息");
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }, "查看").show();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("show_inter_dialog", false);
            editor.apply();
        }
    }
}
