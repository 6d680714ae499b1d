// Stand-in for ShareSDK's WeChat app-extend payload (not served by any registry): the app's own info carried in a
// WeChat message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
