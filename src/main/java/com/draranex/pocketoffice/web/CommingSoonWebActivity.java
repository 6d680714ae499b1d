/*
 * Shows a caller-chosen drawable and title on the coming-soon layout: the int extra "url" is a
 * drawable resource id and "titleContent" is the title. onCreate installs the layout and default
 * header, reads the extras, then initUI looks up the image view, builds the title bar with a back
 * button that finishes the activity, and applies the image only if the id is not 0.
 */
package com.draranex.pocketoffice.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivity;
import com.draranex.pocketoffice.tools.TitleBarHolder;

public class CommingSoonWebActivity extends BaseActivity{
    
    private int mUrl;
    private ImageView iv_content;
    private String titleContent;
    
    private void buildeTitle() {
        new TitleBarHolder(this).setBackButton(R.drawable.cceim_ic_return_title,null,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(
                titleContent).setContactNameClick(0,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
    }
    
    private void getParams_2() {
        Intent intent = getIntent();
        mUrl = intent.getIntExtra("url",0);
        titleContent = intent.getStringExtra("titleContent");
    }

    private void initUI(){
        iv_content = (ImageView)findViewById(R.id.iv_content);
        buildeTitle();
        // getIntExtra yields 0 when "url" is missing, so the image view then keeps whatever the
        // layout gives it.
        if(mUrl != 0){
            iv_content.setImageResource(mUrl);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_comingsoon_web);
        setDefualtHeadContentView();
        getParams_2();
        initUI();
    }
}
