/*
 * A WebView subclass that configures itself in every constructor: scroll bars are hidden, form
 * data is saved, pages are laid out in overview mode with narrow columns, and cache is preferred
 * over the network. Its client keeps every link navigation inside the view and swaps in a bundled
 * error page when loading fails. JavaScript is not enabled here, so a caller that needs it must
 * switch it on.
 */
package com.draranex.pocketoffice.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
    
    private WebSettings mWebSettings;
    
    public CustomWebView(Context context) {
        super(context);
        // 去掉与父窗口滚动条交互的效果
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 去掉WebView中多余的空间，使显示的面积更接近标准手机浏览器的效果
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The client is set before the settings; each of the three constructors repeats the same
        // sequence, so a change to one must be copied to the others.
        setWebviewClient();
        
        mWebSettings = getSettings();
        // 表单数据自动填充
        mWebSettings.setSaveFormData(true);
        // WebView使用非手机浏览器的流程布局
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        
    }
    
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 去掉与父窗口滚动条交互的效果
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 去掉WebView中多余的空间，使显示的面积更接近标准手机浏览器的效果
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebviewClient();
        
        mWebSettings = getSettings();
        // 表单数据自动填充
        mWebSettings.setSaveFormData(true);
        // WebView使用非手机浏览器的流程布局
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 去掉与父窗口滚动条交互的效果
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // 去掉WebView中多余的空间，使显示的面积更接近标准手机浏览器的效果
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebviewClient();
        
        mWebSettings = getSettings();
        // 表单数据自动填充
        mWebSettings.setSaveFormData(true);
        // WebView使用非手机浏览器的流程布局
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    
    /**
     * Installs the shared client; the onLoadResource, onPageFinished and onPageStarted overrides
     * only call the base implementation.
     */
    private void setWebviewClient() {
        setWebViewClient(new WebViewClient() {
            
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, including ones to other sites, is loaded into this same view rather
                // than an external browser.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing page is replaced by the bundled asset error.html; the error details
                // go only to the base class and are not kept.
                view.loadUrl("file:///android_asset/error.html");
            }
        });
    }
    
    @Override
    public void loadUrl(String url) {
        // Only delegates to WebView, so it behaves exactly as the base loadUrl.
        super.loadUrl(url);
    }
    
}
