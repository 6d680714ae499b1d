/*
 * Shows the details of one call entry: portrait, name, number, crcn and the call log for that
 * number. createIntent packs the entry under "data". onCreate builds the title bar, finds the
 * views and fills them from the entry, then queries the logs for the registered account and the
 * displayed number. onResume repeats that query and hands the result to the existing adapter, so
 * returning to the screen refreshes the list. formatDuration turns a duration in milliseconds into
 * mm:ss text.
 */
package com.draranex.poffice.dial.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.data.dao.DatabaseHelper;
import com.draranex.poffice.dial.domain.InterCallInfoDomain;
import com.draranex.poffice.tools.ContactCache;
import com.draranex.poffice.tools.TitleBar;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;

import java.util.List;

public class InterDialConfSelectDetailActivity extends BaseActivity {

    InterCallInfoDomain callInfo;

    private ImageView portraitView, callButton;

    private TextView phoneView, crcnView, nameView;

    private TitleBar titleBar;

    private ListView callLogList;
    private CallLogAdapter callLogAdapter;

    private List<InterCallInfoDomain> callLogs;

    public static Intent createIntent(Context context, InterCallInfoDomain info) {
        Intent intent = new Intent(context, InterDialConfSelectDetailActivity.class);
        intent.putExtra("data", info);
        return intent;
    }

    /**
     * Converts milliseconds to mm:ss. For example, 125000 gives 125 s, which is 2 minutes and 5
     * seconds, shown as "02:05". Negative input becomes "00:00". Minutes are not capped, so
     * 6000000 gives "100:00".
     */
    final String formatDuration(Long du) {
        if (du < 0) {
            du = 0L;
        }

        // intValue keeps only the low 32 bits, so only durations up to Integer.MAX_VALUE ms (about
        // 24.8 days) convert as shown.
        int duseconds = du.intValue() / 1000;
        int minutes = 0;
        int seconds = duseconds;

        if (duseconds >= 60) {
            minutes = duseconds / 60;
            seconds = duseconds % 60;

        }

        String format;
        if (minutes < 10) {
            format = "0" + minutes + ":";
        } else {
            format = "" + minutes + ":";
        }

        if (seconds < 10) {
            format += "0" + seconds;
        } else {
            format += seconds;
        }
        return format;
    }

    private void setupTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setLeftButton(R.drawable.cceim_ic_return_title, null, new DetailBackClickListener(this))
                .setTitle(getString(R.string.inter_dial_conf_detail_title_text)).setRightButton(0, null);
    }

    /**
     * load logs from db
     */
    private void loadCallLogs() {

        RegistrationInfo regInfo = RegistrationManager.getRegistrationInfo(getApplicationContext());
        // The number filter is read back from phoneView, so initData must have set it first.
        callLogs = DatabaseHelper.getInstance(mContext).queryCallLogs(regInfo.getAccount(), phoneView.getText().toString());

        callLogAdapter = new CallLogAdapter(this, callLogs);
        callLogList.setAdapter(callLogAdapter);
    }

    private void findViews() {
        portraitView = (ImageView) findViewById(R.id.iv_inter_dial_conf_select_detail_portrait);
        callButton = (ImageView) findViewById(R.id.iv_inter_dial_conf_select_detail_call);
        phoneView = (TextView) findViewById(R.id.tv_inter_dial_conf_select_detail_phone);
        crcnView = (TextView) findViewById(R.id.tv_inter_dial_conf_select_detail_crcn);
        nameView = (TextView) findViewById(R.id.tv_inter_dial_conf_select_detail_name);

        callLogList = (ListView) findViewById(R.id.lv_call_log);
    }

    private void initData() {
        Intent intent = getIntent();
        callInfo = (InterCallInfoDomain) intent.getSerializableExtra("data");

        // The portrait keeps its layout image when the cache has no bitmap for this contact.
        Bitmap bitmap = ContactCache.getContactBitmap(callInfo.getContactId());
        if (null != bitmap) {

            portraitView.setImageBitmap(bitmap);
        }

        nameView.setText(callInfo.getName());
        phoneView.setText(callInfo.getFixPhone());
        crcnView.setText(callInfo.getCrcn());

        callButton.setOnClickListener(new CallButtonClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_inter_dial_conf_select_detail);
        setDefualtHeadContentView();

        setupTitleBar();
        findViews();

        // initData needs the views from findViews, and loadCallLogs needs the number that initData
        // writes.
        initData();
        loadCallLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        RegistrationInfo regInfo = RegistrationManager.getRegistrationInfo(getApplicationContext());
        // onResume also runs right after onCreate, so the first display queries twice;
        // callLogAdapter already exists by then.
        callLogs = DatabaseHelper.getInstance(mContext).queryCallLogs(regInfo.getAccount(), phoneView.getText().toString());
        callLogAdapter.setData(callLogs);
    }

}
