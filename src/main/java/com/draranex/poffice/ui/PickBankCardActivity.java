/*
 * Screen listing sixteen banks for the user to choose from. onCreate sets the child layout and the
 * default header, then the title bar with a back button, then fills the list, whose lookup needs
 * the layout set first. Each bank is a one-entry map under the key "bank", which SimpleAdapter
 * shows in the row's text view. The click listener gets the same list, so a clicked position maps
 * back to its entry.
 */
package com.draranex.poffice.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.draranex.pocketoffice.R;
import com.draranex.poffice.base.BaseActivity2;
import com.draranex.poffice.tools.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickBankCardActivity extends BaseActivity2 {

    private ListView bankListView;

    private void setupTitleBar() {
        TitleBar title = new TitleBar(this);
        // The left button uses the return icon with BackClickListener; the right button is given
        // resource 0 and no text.
        title.setLeftButton(R.drawable.cceim_ic_return_title, null, new BackClickListener(this)).setRightButton(0, null);
        title.setTitle("选择银行卡");
    }


    private void setupBankList() {
        bankListView = (ListView) findViewById(R.id.activity_pick_bank_card_lv);
        // Insertion order is display order; each map holds only the "bank" key that the adapter's
        // from-array names.
        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
        
        Map<String, String> icbc = new HashMap<String, String>();
        icbc.put("bank", "中国工商银行");
        listItems.add(icbc);
        
        Map<String, String> ccb = new HashMap<String, String>();
        ccb.put("bank", "中国建设银行");
        listItems.add(ccb);
        
        Map<String, String> psbc = new HashMap<String, String>();
        psbc.put("bank", "中国邮政储蓄银行");
        listItems.add(psbc);
        
        Map<String, String> boc = new HashMap<String, String>();
        boc.put("bank", "中国银行");
        listItems.add(boc);
        
        Map<String, String> bocom = new HashMap<String, String>();
        bocom.put("bank", "中国交通银行");
        listItems.add(bocom);
        
        Map<String, String> abc = new HashMap<String, String>();
        abc.put("bank", "中国农业银行");
        listItems.add(abc);
        
        Map<String, String> citic = new HashMap<String, String>();
        citic.put("bank", "中信银行");
        listItems.add(citic);
        
        Map<String, String> bob = new HashMap<String, String>();
        bob.put("bank", "北京银行");
        listItems.add(bob);
        
        Map<String, String> spdb = new HashMap<String, String>();
        spdb.put("bank", "浦东发展银行");
        listItems.add(spdb);
        
        Map<String, String> hxb = new HashMap<String, String>();
        hxb.put("bank", "华夏银行");
        listItems.add(hxb);
        
        Map<String, String> cib = new HashMap<String, String>();
        cib.put("bank", "兴业银行");
        listItems.add(cib);
        
        Map<String, String> ceb = new HashMap<String, String>();
        ceb.put("bank", "中国光大银行");
        listItems.add(ceb);
        
        Map<String, String> bjrcb = new HashMap<String, String>();
        bjrcb.put("bank", "北京农商银行");
        listItems.add(bjrcb);
        
        Map<String, String> cmb = new HashMap<String, String>();
        cmb.put("bank", "招商银行");
        listItems.add(cmb);
        
        Map<String, String> bosc = new HashMap<String, String>();
        bosc.put("bank", "上海银行");
        listItems.add(bosc);
        
        Map<String, String> pingan = new HashMap<String, String>();
        pingan.put("bank", "平安银行");
        listItems.add(pingan);

        // The from-key "bank" is paired with item_pick_bank_card_tv, so each row shows only that
        // value; mContext comes from BaseActivity2.
        SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, listItems, R.layout.item_pick_bank_card,
                new String[]{"bank"}, new int[]{R.id.item_pick_bank_card_tv});
        bankListView.setAdapter(simpleAdapter);
        // The listener receives listItems itself, so a clicked position indexes straight into the
        // same maps the adapter shows.
        bankListView.setOnItemClickListener(new BankItemClickListener(this, listItems));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child layout must be set before setupBankList looks up the list view in it.
        setChildContentView(R.layout.activity_pick_bank_card);
        setDefualtHeadContentView();
        setupTitleBar();
        setupBankList();
    }
}
