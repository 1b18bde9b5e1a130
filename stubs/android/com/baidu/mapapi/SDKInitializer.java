// Stand-in for the Baidu Map SDK's SDKInitializer: the plain map views here need no engine, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing; the SDK must load its map engine here.
     */
    public static void initialize(Context context) {
    }
}
