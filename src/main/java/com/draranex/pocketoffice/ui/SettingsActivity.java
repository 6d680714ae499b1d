/*
 * Runs the settings screen. onCreate assigns the application context and reads the ringtone name
 * and path from the default preferences, then initViews binds the controls and attaches their
 * listeners. Sound, vibrate and first-screen choices go to the "data" preference file, with sound
 * and vibrate also mirrored in static AppSettings.Defaults fields. The notification tone goes
 * through NotificationHelper, and callback mode, area code and outgoing-call display go through
 * the CallBackHelper.CallSettings singleton. The ringtone picker is launched with request code
 * 100, and its result returns through onActivityResult, which saves and displays the chosen tone.
 */
package com.draranex.pocketoffice.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.DialogUtils;
import com.draranex.pocketoffice.tools.NotificationHelper;
import com.draranex.pocketoffice.tools.Settings2;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.contacts.CallBackHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivityNoWhiteEdge {

    /**
     * message reminder status
     */
    private int messageReminder;
    // Message prompt tone name
    private String ringtoneName;
    // Message prompt tone url
    private String ringtonePath;
    private TitleBarHolder titleBar;
    private RelativeLayout defaultAreaCodeLayout, callBackModeLayout,
            quickDialLayout;
    /**
     * Adapter over launchOptions for the first-screen dialog; a list position doubles as the tab
     * number stored under "sys_first_screen_tab".
     */
    ArrayAdapter<String> firstScreenAdapter;

    /**
     * Default preference file, read in onCreate for the reminder and ringtone values; the toggles
     * on this screen write to the separate "data" file instead.
     */
    private SharedPreferences defaultPrefs;

    private TextView launchDefaultNameView;

    private DataManager dataManager;
    private CheckBox msgSoundCheck, msgVibrateCheck;
    CheckBox showOutgoingCallCheck;
    /**
     * Prompt tone name display
     */
    private TextView ringtoneNameView;
    private TextView callBackModeNameView;
    private TextView defaultAreaCodeNameView;
    /**
     * Application context assigned in onCreate before initViews runs; listeners attached in
     * initViews use it and can fire while initViews is still setting initial check states.
     */
    private Context context;
    SharedPreferences prefs;

    /**
     * Built on the first tap of the launch row and reused on later taps.
     */
    Dialog firstScreenDialog;

    /**
     * Order matters: entries 0, 1 and 2 are homepage, contacts and last, matching the stored tab
     * number.
     */
    List<String> launchOptions = new ArrayList<String>();
    /**
     * Singleton that holds the callback value, callback number, default area code and
     * outgoing-call display flag used by the dialogs below.
     */
    CallBackHelper.CallSettings callBackHelper;
    private void initTitleBar() {

        // The back button finishes the activity, and the title text is left empty.
        titleBar = new TitleBarHolder(this);
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SettingsActivity.this.finish();

                    }
                }).setTitle("").setContactNameClick(0,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                    }
                });

    }

    /**
     * Persists the picked tone; it is called only after the picker returns a non-empty path and a
     * non-empty title.
     */
    private void applyRingtone(String ringtonePath, String ringtoneName) {
        NotificationHelper.saveRingtone(SettingsActivity.this, ringtonePath,
                ringtoneName);
    }

    /**
     * Binds views, attaches listeners, then applies initial states. It relies on context,
     * ringtoneName and ringtonePath being set first, as onCreate does, and is meant to run once,
     * since each call appends to launchOptions again.
     */
    private void initViews() {
        callBackHelper = CallBackHelper.CallSettings.getInstance(this.getApplicationContext());

        callBackModeNameView = (TextView) findViewById(R.id.tv_call_back_mode_name);
        defaultAreaCodeNameView = (TextView) findViewById(R.id.tv_default_area_code_name);

        msgSoundCheck = (CheckBox) findViewById(R.id.cb_msg_sound);
        msgVibrateCheck = (CheckBox) findViewById(R.id.cb_msg_vibrate);
        showOutgoingCallCheck = (CheckBox) findViewById(R.id.cg_show_outgoing_call);

        defaultAreaCodeLayout = (RelativeLayout) findViewById(R.id.rl_default_area_code);
        callBackModeLayout = (RelativeLayout) findViewById(R.id.rl_call_back_mode);
        quickDialLayout = (RelativeLayout) findViewById(R.id.rl_settings_quick_dial);

        msgSoundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Stores 0 or 1 under "sys_msg_sound" and mirrors it in
                // AppSettings.Defaults.sortMode, which initViews reads later to restore this box;
                // commit writes synchronously before returning.
                if (isChecked == false) {
                    SharedPreferences share = context.getSharedPreferences(
                            "data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putInt("sys_msg_sound", 0);
                    editor.commit();
                    AppSettings.Defaults.sortMode = 0;
                } else {
                    SharedPreferences share = context.getSharedPreferences(
                            "data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putInt("sys_msg_sound", 1);
                    editor.commit();
                    AppSettings.Defaults.sortMode = 1;
                }
            }

        });

        msgVibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Same pattern for vibration: "sys_msg_vibrator" in the "data" file is mirrored in
                // AppSettings.Defaults.pageSize.
                if (isChecked == false) {
                    SharedPreferences share = context.getSharedPreferences(
                            "data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putInt("sys_msg_vibrator", 0);
                    editor.commit();
                    AppSettings.Defaults.pageSize = 0;
                } else {
                    SharedPreferences share = context.getSharedPreferences(
                            "data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putInt("sys_msg_vibrator", 1);
                    editor.commit();
                    AppSettings.Defaults.pageSize = 1;
                }
            }

        });

        showOutgoingCallCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written straight through to CallSettings; onResume reads it back to set the box.
                CallBackHelper.CallSettings.getInstance(context).setOutShow(isChecked);
            }
        });


        findViewById(R.id.rl_msg_ringtone).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View paramAnonymousView) {
                        Intent intent = new Intent();
                        intent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                                RingtoneManager.TYPE_NOTIFICATION);

                        // The current tone is preselected only when Settings2.valueOne is non-null
                        // and non-empty; otherwise the picker opens with nothing marked.
                        if (("").equals(Settings2.valueOne) || Settings2.valueOne == null) {

                        } else {
                            Uri uri = null;
                            if (Settings2.valueOne != null) {
                                uri = Uri.parse(Settings2.valueOne);
                            }
                            intent.putExtra(
                                    RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                    uri);
                        }

                        // Hides the silent entry, so a confirmed pick always names an actual
                        // notification sound.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                                false);

                        // The request code 100 is matched in onActivityResult.
                        startActivityForResult(intent, 100);
                    }
                });

        ringtoneNameView = (TextView) findViewById(R.id.tv_msg_ringtone_name);
        // The saved name is shown only when both path and name are non-empty; otherwise the
        // layout's own text stays.
        if (ringtonePath != null
                && !ringtonePath.equals("")) {

            if (ringtoneName != null
                    && !ringtoneName.equals("")) {
                ringtoneNameView.setText(ringtoneName);
            }
        }
        launchOptions.add(getString(R.string.set_launch_homepage));
        launchOptions.add(getString(R.string.set_launch_contacts));
        launchOptions.add(getString(R.string.set_launch_last));

        firstScreenAdapter = new ArrayAdapter<String>(this,
                R.layout.conversation_dialog_item, launchOptions);
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The stored tab must be 0–2 to index launchOptions; a missing key gives 0, which shows
        // the homepage option.
        int defaulsttab = prefs.getInt("sys_first_screen_tab", 0);
        String defaultName = launchOptions.get(defaulsttab);

        launchDefaultNameView = (TextView) findViewById(R.id.tv_launche_default_name);
        launchDefaultNameView.setText(defaultName);

        findViewById(R.id.rl_settings_launche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstScreenDialog == null) {
                    // The dialog is captured in onInitDialog so that an item click can dismiss it.
                    firstScreenDialog = DialogUtils.createListDialog(SettingsActivity.this, new DialogUtils.ListDialogCallback() {

                        Dialog dialog;

                        @Override
                        public void onInitDialog(Dialog dialog, ViewGroup parent) {
                            this.dialog = dialog;
                        }

                        @Override
                        public void bindListView(ListView listView) {
                            listView.setAdapter(firstScreenAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Tapping an item saves its position and updates the label at
                                    // once, with no OK step; for example, choosing the second
                                    // entry stores 1 and shows the contacts label.
                                    SharedPreferences pre = getApplicationContext().getSharedPreferences("data",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pre.edit();
                                    int defaultTab = position;
                                    editor.putInt("sys_first_screen_tab", defaultTab);
                                    editor.commit();

                                    String firstScreen = launchOptions.get(position);
                                    launchDefaultNameView.setText(firstScreen);
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public boolean onOkClick(View v) {
                            return true;
                        }

                        @Override
                        public boolean onCancelClick(View v) {
                            return true;
                        }

                        @Override
                        public boolean onNeutralClick(View v) {
                            return false;
                        }
                    }, getResources().getString(R.string.set_launch_first_screen));
                }
                firstScreenDialog.show();
            }
        });

        defaultAreaCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on each tap. On dismiss the label is re-read from
                // CallSettings, so it shows whatever code the dialog saved, or the previous one if
                // nothing changed.
                Dialog dialog = DialogUtils.createAreaCodeDialog(SettingsActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        String areaCode = CallBackHelper.CallSettings.getInstance(context).getDefaultCode();
                        defaultAreaCodeNameView.setText(areaCode);
                    }
                });
                dialog.show();
            }
        });

        // The listeners are already attached, so setChecked fires them whenever it changes the
        // box's state, rewriting the same 0 or 1 into the "data" file.
        if (AppSettings.Defaults.sortMode == 1) {
            msgSoundCheck.setChecked(true);
        } else {
            msgSoundCheck.setChecked(false);
        }
        if (AppSettings.Defaults.pageSize == 1) {
            msgVibrateCheck.setChecked(true);
        } else {
            msgVibrateCheck.setChecked(false);
        }

        callBackModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored callback values: "0" means local, "-1" means manual choice, and any other
                // string is the callback number itself.
                DialogUtils.createCallbackDialog(SettingsActivity.this, new DialogUtils.DialogCallback() {

                    RadioButton localRadio, otherRadio, manualRadio;
                    View fragmentFrame, clearButton;
                    EditText otherInput;

                    @Override
                    public void onInitDialog(Dialog dialog, ViewGroup parent) {
                        View view = getLayoutInflater().inflate(R.layout.beim_call_back_setting, parent);
                        fragmentFrame = view.findViewById(R.id.fl_call_back_number_frame);
                        otherInput = (EditText) view.findViewById(R.id.et_call_back_other);

                        clearButton = view.findViewById(R.id.ib_clear);
                        localRadio = (RadioButton) view.findViewById(R.id.rb_call_back_local);
                        otherRadio = (RadioButton) view.findViewById(R.id.rb_call_back_other);
                        manualRadio = (RadioButton) view.findViewById(R.id.rb_manual_chose);

                        // Keeps one of the three radios selected by hand: it ignores unchecks, and
                        // each check clears the other two. The number frame is visible only while
                        // "other" is selected.
                        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (!isChecked)
                                    return;

                                switch (buttonView.getId()) {
                                    case R.id.rb_call_back_local:
                                        otherRadio.setChecked(false);
                                        manualRadio.setChecked(false);
                                        fragmentFrame.setVisibility(View.GONE);
                                        break;

                                    case R.id.rb_call_back_other:
                                        showOtherInput();
                                        break;

                                    case R.id.rb_manual_chose:
                                        localRadio.setChecked(false);
                                        otherRadio.setChecked(false);
                                        fragmentFrame.setVisibility(View.GONE);
                                        break;
                                }
                            }

                            private void showOtherInput() {
                                localRadio.setChecked(false);
                                manualRadio.setChecked(false);
                                fragmentFrame.setVisibility(View.VISIBLE);

                                // Prefills the input with the saved number unless that number is
                                // "0".
                                if (!callBackHelper.getCallBackNum().equals("0")) {
                                    otherInput.setText(callBackHelper.getCallBackNum());
                                }
                            }
                        };
                        localRadio.setOnCheckedChangeListener(listener);
                        otherRadio.setOnCheckedChangeListener(listener);
                        manualRadio.setOnCheckedChangeListener(listener);


                        clearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (otherInput != null) {
                                    ((EditText) otherInput).setText("");
                                }
                            }
                        });

                        // The clear button is visible only while the input holds text.
                        TextWatcher textWatcher = new TextWatcher() {
                            private CharSequence temp;

                            @Override
                            public void beforeTextChanged(CharSequence contraints,
                                                          int arg1, int arg2, int arg3) {
                            }

                            @Override
                            public void onTextChanged(CharSequence contraints,
                                                      int arg1, int arg2, int arg3) {
                            }

                            @Override
                            public void afterTextChanged(Editable arg0) {
                                temp = arg0;
                                if (temp.length() > 0) {
                                    clearButton.setVisibility(View.VISIBLE);
                                } else {
                                    clearButton.setVisibility(View.GONE);
                                }
                            }
                        };
                        otherInput.addTextChangedListener(textWatcher);

                        //init state
                        String callBackValue = callBackHelper.getCallBack();
                        // setChecked here fires the listener above. For a stored number such as
                        // "5551234", showOtherInput runs first, then the next line puts "5551234"
                        // in the input, overwriting any prefill.
                        if ("0".equals(callBackValue)) {
                            localRadio.setChecked(true);
                        } else if ("-1".equals(callBackValue)) {
                            manualRadio.setChecked(true);
                        } else {
                            otherRadio.setChecked(true);
                            otherInput.setText(callBackValue);
                        }

                    }

                    @Override
                    public boolean onOkClick(View v) {
                        // The selected radio decides what is saved. "Other" stores the entered
                        // text as both the callback value and the callback number, so an empty
                        // input saves "". The label is then refreshed from getCallBackDisplay.
                        if (localRadio.isChecked()) {
                            callBackHelper.setCallBack("0");
                        } else if (otherRadio.isChecked()) {
                            otherInput.getText().toString();

                            callBackHelper.setCallBack(otherInput.getText().toString());
                            callBackHelper.setCallBackNum(otherInput.getText().toString());
                        } else if (manualRadio.isChecked()) {
                            callBackHelper.setCallBack("-1");
                        }

                        callBackModeNameView.setText(callBackHelper.getCallBackDisplay());
                        return true;
                    }

                    @Override
                    public boolean onCancelClick(View v) {
                        return true;
                    }

                    @Override
                    public boolean onNeutralClick(View v) {
                        return false;
                    }
                }, "").show();


            }
        });

        quickDialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled picker or any other request code leaves the
        // current tone unchanged.
        if ((100 == requestCode) && (-1 == resultCode)) {
            Uri uri = (Uri) data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                // The title is read from the picked ringtone; the tone is shown and saved only
                // when both its URI string and its title are non-empty.
                Ringtone rt = RingtoneManager.getRingtone(this, uri);

                ringtonePath = uri.toString();
                ringtoneName = rt.getTitle(this);

                if (ringtonePath != null
                        && !ringtonePath.equals("")) {
                    if (ringtoneName != null
                            && !ringtoneName.equals("")) {
                        ringtoneNameView.setText(ringtoneName);
                        applyRingtone(ringtonePath, ringtoneName);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.beim_settings_layout);
        setDefualtHeadContentView();

        // Must be assigned before initViews, because listeners that can fire during initViews use
        // it.
        context = getApplicationContext();
        titleBar = new TitleBarHolder(this);
        // Instantiate helpers
        dataManager = DataManager.getInstance(context);

        // Set the preference
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Retrieve default settings value
        messageReminder = defaultPrefs.getInt(
                "message_reminder", 3);

        // Initial ringtone value
        ringtoneName = defaultPrefs.getString(
                "sys_msg_ringtone_name", null);
        // Both ringtone values are read before initViews, which shows the saved name; either one
        // is null when it was never stored.
        ringtonePath = defaultPrefs.getString(
                "sys_msg_ringtone_path", null);
        initViews();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so changes made elsewhere appear here; if the state changes,
        // the checkbox listener writes the same value back to CallSettings.
        showOutgoingCallCheck.setChecked(CallBackHelper.CallSettings.getInstance(context).isOutShow());
    }
}
