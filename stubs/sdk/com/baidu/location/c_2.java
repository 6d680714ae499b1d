// Stand-in for the Baidu location SDK listener (not served by any registry): receives the results of g_2 requests.
package com.baidu.location;

public interface c_2 {
    void onReceiveLocation(BDLocation location);
}
