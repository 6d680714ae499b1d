// Stand-in for ShareSDK's share-content hook (not served by any registry): lets the app change the parameters
// before a share to a platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
