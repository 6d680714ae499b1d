/*
 * Shows a single image below a title bar, reading the drawable resource id from the Intent's "url"
 * int extra and the title from "titleContent". onCreate installs the layout and default header,
 * then reads the extras and builds the title bar and image, in that order, so both fields are
 * filled before initUI uses them.
 */
package com.draranex.poffice.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity;
import com.draranex.poffice.tools.TitleBar;

public class CommingSoonWebActivity extends BaseActivity {
	private ImageView iv_content;
	private String titleContent;

	/**
	 * Drawable resource id passed in as an int, and 0 stands for no image given.
	 */
	private int mUrl;

	private void buildeTitle() {
		new TitleBar(this).setLeft(R.drawable.cceim_ic_return_title, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setTitle(titleContent).setRight(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

	}


	private void getParams() {
		Intent intent = getIntent();
		mUrl = intent.getIntExtra("url", 0);
		titleContent = intent.getStringExtra("titleContent");
	}
	private void initUI() {
		iv_content = (ImageView) findViewById(R.id.iv_content);
		buildeTitle();

			// When the extra is missing, getIntExtra returns 0 and the image from the layout is
			// kept.
			if (mUrl != 0) {
				iv_content.setImageResource(mUrl);
			}

	}






	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setChildContentView(R.layout.activity_comingsoon_web);
		setDefualtHeadContentView();

		// Reads the extras that initUI depends on, so it has to come before initUI.
		getParams();
		initUI();
	}
}
