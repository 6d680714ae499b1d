// Stand-in for ShareSDK's one-key-share themes (not served by any registry): the two dialog looks the app can pick.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}
