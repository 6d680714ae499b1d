/*
 * Changes share content just before it is sent: for the built-in platform named SinaWeibo the text
 * becomes the constructor's string and the image is removed.
 */
package com.draranex.pocketoffice.tools.share;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * 分享到新浪微博时替换分享文本并去掉图片
 * 
 */
public class ShareTextCustomizer implements ShareContentCustomizeCallback {

    private String text;

    public ShareTextCustomizer(String text) {
        this.text = text;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // Custom platforms are passed over, so only a built-in platform with this exact name
        // changes.
        if (!(platform instanceof CustomPlatform)) {// 跳过自定义平台
            if ("SinaWeibo".equals(platform.getName())) {
                paramsToShare.setText(text);
                paramsToShare.setImagePath(null);
            }
        }
    }

}
