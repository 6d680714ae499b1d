/*
 * Shows one call partner's details, taken from the "data" extra built by createIntent, together
 * with the list of calls logged for that partner's number under the current registration account.
 * The order in onCreate matters: views are found first, initData fills the phone field, and
 * loadCallLogs uses that phone text as its query key and creates the adapter. onResume then
 * repeats the query and refills the same adapter, so the list is up to date after returning from a
 * call. The call button starts CallActivity only when a SIM is present and a network is available.
 */
package com.draranex.pocketoffice.dial.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivity;
import com.draranex.pocketoffice.dial.domain.InterCallInfoDomain;
import com.draranex.pocketoffice.storage.CallLogDao;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.DateFormatUtils;
import com.draranex.pocketoffice.tools.TitleBarHolder;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.draranex.pocketoffice.ui.CallActivity;

import java.util.List;

public class InterDialConfSelectDetailActivity extends BaseActivity{

	private TitleBarHolder titleBar;
	
	private ImageView portraitView;
	private ImageView callButton;
	private TextView phoneView;
	private TextView crcnView;
	private TextView nameView;
	private ListView callLogList;
	private InterCallInfoDomain callInfo;
	private CallLogAdapter callLogAdapter;
	private List<InterCallInfoDomain> callLogs;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_inter_dial_conf_select_detail);
		setDefualtHeadContentView();
		initTitleBar();
		initViews();
		initData();
		loadCallLogs();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		RegistrationInfo info = RegistrationStore.loadRegistration(getApplicationContext());
		// Runs after onCreate, so callLogAdapter already exists here; the list is reloaded on each
		// return to the screen.
		callLogs = CallLogDao.getInstance(mContext).queryInterCallsByPhone(info.getAccount(), phoneView.getText().toString());
		callLogAdapter.setData(callLogs);
	}
	
	private void initTitleBar(){
		titleBar = new TitleBarHolder(this);
		
		titleBar.setBackButton(R.drawable.cceim_ic_return_title, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setTitle(getString(R.string.inter_dial_conf_detail_title_text)).setContactNameClick(0, null);
	}
	
	private void loadCallLogs(){
		RegistrationInfo info = RegistrationStore.loadRegistration(getApplicationContext());
		// The phone number shown on screen, set in initData, is the key for the query.
		callLogs = CallLogDao.getInstance(mContext).queryInterCallsByPhone(info.getAccount(), phoneView.getText().toString());
		
		callLogAdapter = new CallLogAdapter(callLogs);
		callLogList.setAdapter(callLogAdapter);
	}
	
	private void initViews(){
		portraitView = (ImageView) findViewById(R.id.iv_inter_dial_conf_select_detail_portrait);
		callButton = (ImageView) findViewById(R.id.iv_inter_dial_conf_select_detail_call);
		phoneView = (TextView) findViewById(R.id.tv_inter_dial_conf_select_detail_phone);
		crcnView = (TextView) findViewById(R.id.tv_inter_dial_conf_select_detail_crcn);
		nameView = (TextView) findViewById(R.id.tv_inter_dial_conf_select_detail_name);
		callLogList = (ListView) findViewById(R.id.lv_call_log);
	}
	
	private void initData(){
		callInfo = (InterCallInfoDomain) getIntent().getSerializableExtra("data");
		Bitmap bitmap = ContactCallLogManager.getContactPhoto(callInfo.getContactId());
		if (bitmap != null) {
			portraitView.setImageBitmap(bitmap);
		}
		
		nameView.setText(callInfo.getName());
		phoneView.setText(callInfo.getFixPhone());
		crcnView.setText(callInfo.getCrcn());
		
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				
				ConnectivityManager cm = (ConnectivityManager) getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// A missing SIM is checked before the network, so with neither present only the
				// SIM toast appears.
				if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					Toast.makeText(getApplicationContext(), "未插入SIM卡", Toast.LENGTH_LONG).show();
				} else if(networkInfo != null && networkInfo.isAvailable()) {
					Intent intent = new Intent(getApplicationContext(),CallActivity.class);
					intent.putExtra("insert", callInfo);
					startActivity(intent);	
				} else {
					Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * Builds the intent this activity expects: initData reads the call info back from the "data"
	 * extra.
	 */
	public static Intent createIntent(Context context
			, InterCallInfoDomain info) {
		Intent intent = new Intent(context, InterDialConfSelectDetailActivity.class);
		intent.putExtra("data", info);
		return intent;
	}

	class CallLogAdapter extends BaseAdapter{

		List<InterCallInfoDomain> callLogs;
		String time;
		String duration;
		
		public CallLogAdapter(List<InterCallInfoDomain> callLogs) {
			this.callLogs = callLogs;
		}
		
		/**
		 * Refills the list the adapter was built with, rather than replacing the reference, and
		 * then redraws.
		 */
		public void setData(List<InterCallInfoDomain> callLogs) {
			this.callLogs.clear();
			this.callLogs.addAll(callLogs);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return callLogs.size();
		}

		@Override
		public Object getItem(int position) {
			return callLogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CallLogViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_call_detial_item, null, false);
				holder = new CallLogViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder =  (CallLogViewHolder) convertView.getTag();
			}
			
			// The stored time passes through Long.valueOf before being formatted as year-month-day
			// hour:minute.
			time = DateFormatUtils.formatDate("yyyy-MM-dd HH:mm", Long.valueOf(callLogs.get(position).getTime()));
			duration = InterDialConfSelectDetailActivity.this.formatDuration((long) callLogs.get(position).getDuration());
			
			holder.timeView.setText(time);
			holder.durationView.setText(duration);
			return convertView;
		}
		
		class CallLogViewHolder{
			private TextView timeView;
			private TextView durationView;
			
			public CallLogViewHolder(View convertView) {
				timeView = (TextView) convertView.findViewById(R.id.item_detial_time);
				durationView = (TextView) convertView.findViewById(R.id.item_detial_long);
			}
		}
	}
	
	// formats a duration in milliseconds as mm:ss
	private String formatDuration(Long duration) {
		// Negative durations are clamped, so they display as "00:00".
		if (duration < 0) {
			duration = 0L;
		}
		
		int min = 0;
		// Milliseconds are truncated to whole seconds; e.g. 125000 gives 125 seconds.
		int sec = duration.intValue() / 1000;
		
		// Minutes are not capped at an hour: 125 seconds gives 2 minutes and 5 seconds, while
		// 3600000 ms gives "60:00".
		if (sec >= 60) {
			min = sec / 60;
			sec %= 60;
		}
		
		// Each part is padded to two digits, so 2 minutes 5 seconds becomes "02:05".
		return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
	}
}
