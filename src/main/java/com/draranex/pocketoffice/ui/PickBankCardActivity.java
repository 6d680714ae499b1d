package com.draranex.pocketoffice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.base.BaseActivityNoWhiteEdge;
import com.draranex.pocketoffice.tools.TitleBarHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PickBankCardActivity extends BaseActivityNoWhiteEdge {
    private ListView bankListView;

    private void initTitleBar() {
        TitleBarHolder titleBar = new TitleBarHolder(this);
        titleBar.setBackButton(R.drawable.cceim_ic_return_title, null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setContactNameClick(0, null);
        titleBar.setTitle("选择银行卡");
    }

    private void initBankList() {
        bankListView = (ListView) findViewById(R.id.activity_pick_bank_card_lv);
        final ArrayList<Map<String, String>> bankList = new ArrayList<>();
        Map<String, String> bankHolderOne = new HashMap<>();
        bankHolderOne.put("bank", "中国工商银行");
        bankList.add(bankHolderOne);
        Map<String, String> bankHolderTwo = new HashMap<>();
        bankHolderTwo.put("bank", "中国建设银行");
        bankList.add(bankHolderTwo);
        Map<String, String> bankHolderThree = new HashMap<>();
        bankHolderThree.put("bank", "中国邮政储蓄银行");
        bankList.add(bankHolderThree);
        Map<String, String> bankHolderfour = new HashMap<>();
        bankHolderfour.put("bank", "中国银行");
        bankList.add(bankHolderfour);
        Map<String, String> bankHolderfive = new HashMap<>();
        bankHolderfive.put("bank", "中国交通银行");
        bankList.add(bankHolderfive);
        Map<String, String> bankHolderSix = new HashMap<>();
        bankHolderSix.put("bank", "中国农业银行");
        bankList.add(bankHolderSix);
        Map<String, String> bankHolderSeven = new HashMap<>();
        bankHolderSeven.put("bank", "中信银行");
        bankList.add(bankHolderSeven);
        Map<String, String> bankHolderEight = new HashMap<>();
        bankHolderEight.put("bank", "北京银行");
        bankList.add(bankHolderEight);
        Map<String, String> bankHolderNine = new HashMap<>();
        bankHolderNine.put("bank", "浦东发展银行");
        bankList.add(bankHolderNine);
        Map<String, String> bankHolderTen = new HashMap<>();
        bankHolderTen.put("bank", "华夏银行");
        bankList.add(bankHolderTen);
        Map<String, String> bankHolderEleven = new HashMap<>();
        bankHolderEleven.put("bank", "兴业银行");
        bankList.add(bankHolderEleven);
        Map<String, String> bankHolderTwelve = new HashMap<>();
        bankHolderTwelve.put("bank", "中国光大银行");
        bankList.add(bankHolderTwelve);
        Map<String, String> bankHolderThirteen = new HashMap<>();
        bankHolderThirteen.put("bank", "北京农商银行");
        bankList.add(bankHolderThirteen);
        Map<String, String> bankHolderFourteen = new HashMap<>();
        bankHolderFourteen.put("bank", "招商银行");
        bankList.add(bankHolderFourteen);
        Map<String, String> bankHolderFifteen = new HashMap<>();
        bankHolderFifteen.put("bank", "上海银行");
        bankList.add(bankHolderFifteen);
        Map<String, String> bankHolderSixteen = new HashMap<>();
        bankHolderSixteen.put("bank", "平安银行");
        bankList.add(bankHolderSixteen);

        final SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, bankList, R.layout.item_pick_bank_card, new
                String[]{"bank"}, new int[]{R.id.item_pick_bank_card_tv});
        bankListView.setAdapter(simpleAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("bank", bankList.get(position).get("bank"));
                setResult(-1, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_pick_bank_card);
        setDefualtHeadContentView();
        initTitleBar();
        initBankList();
    }
}
