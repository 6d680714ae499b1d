// Stand-in for ShareSDK's WeChat message (not served by any registry): a message WeChat hands to the app, with its
// media payload.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
