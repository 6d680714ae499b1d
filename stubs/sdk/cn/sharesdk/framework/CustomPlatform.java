// Stand-in for ShareSDK's app-defined platform (not served by any registry): the base of platforms an app adds itself.
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {
}
