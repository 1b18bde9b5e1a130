// Stand-in for the Baidu Location SDK's LocationClientOption: whether a fix should carry an address and a description.
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;
    boolean needLocationDescribe;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }
}
