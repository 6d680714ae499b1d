/*
 * Shows one banner image per fragment, chosen by the fragment's index. onResume looks for a saved
 * JSON banner record in the "ADBanner" preferences and, if one is found, loads its image URL
 * through Glide; otherwise it shows a bundled drawable. The index is set by newInstance and
 * survives recreation through onSaveInstanceState and onCreate, which share the same bundle key.
 */
package com.draranex.pocketoffice.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.http.HttpBannerPicDomain;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public final class BannerFragment extends Fragment {
    /**
     * Banner position; it selects both the drawable name and the preference key read in onResume.
     */
    private int index = 0;
    private ImageView bannerView;
    private Gson gson = new Gson();

    /**
     * The index is set on the instance rather than in arguments, so after the system recreates the
     * fragment only the saved-state bundle restores it; without that bundle it falls back to 0.
     */
    public static BannerFragment newInstance(int index) {
        BannerFragment fragment = new BannerFragment();
        fragment.index = index;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
            index = savedInstanceState.getInt("TestFragment:Content");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The view is built in code with no layout; FIT_XY stretches the image to fill the view's
        // bounds.
        bannerView = new ImageView(PofficeApp.getAppContext());
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return bannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新banner图片
        SharedPreferences sharedPreferences = PofficeApp.getAppContext().getSharedPreferences("ADBanner", PofficeApp.getAppContext().MODE_PRIVATE);
        // Example: index 1 gives drawable "home_banner_01" and preference key "ad0"; index 10
        // gives "home_banner_010". The same drawable also serves as the Glide placeholder.
        int resId = getResources().getIdentifier("home_banner_" + "0" + index, "drawable", PofficeApp.getAppContext().getPackageName());
        String bannerUrl = sharedPreferences.getString("ad" + (index - 1), "");
        // An empty string is the getString default, meaning nothing was stored for this position,
        // so the bundled drawable is shown.
        if (bannerUrl.isEmpty()) {
            bannerView.setImageResource(resId);
        } else {
            HttpBannerPicDomain bannerPicDomain = gson.fromJson(bannerUrl, HttpBannerPicDomain.class);
            bannerUrl = ServiceAddresses.buildUrl(bannerPicDomain.getImageUrl(), 4, 1);
            Glide.with(this).load(bannerUrl).placeholder(resId).into(bannerView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("TestFragment:Content", index);
    }
}
