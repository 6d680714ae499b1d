/*
 * Shows a drawable and a title that come from the launching Intent, under a title bar whose back
 * button finishes the activity.
 */
package com.draranex.pocketoffice.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.tools.TitleBarHolder;

public class ResetPassWordWebActivity extends BaseActivityNoWhiteEdge {
	private int mUrl;
	private String titleContent;
	private ImageView iv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.reset_password_web);
		setDefualtHeadContentView();
		readIntentParams();
		initUI();
	}

	private void readIntentParams() {
		Intent intent = getIntent();
		// The "url" extra holds a drawable resource id rather than an address. The default 0 means
		// no image is set.
		mUrl = intent.getIntExtra("url", 0);
		titleContent = intent.getStringExtra("titleContent");
	}

	private void initUI() {
		iv_content = (ImageView) findViewById(R.id.iv_content);
		// Runs after readIntentParams, so titleContent is already filled in when the title is set.
		buildeTitle();
		if(mUrl!=0){
			iv_content.setImageResource(mUrl);
				}
	}

	private void buildeTitle() {
		/***************************************** Title初始化 *******************************************************/
		TitleBarHolder holder = new TitleBarHolder(this);
		holder.setBackButton(R.drawable.cceim_ic_return_title, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetPassWordWebActivity.this.finish();
			}
		}).setTitle(titleContent).setContactNameClick(0, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}
