package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi account SDK's app info (a plain stand-in of a sign-in service; see
 * README).
 */
public class MiAppInfo {
    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " appKey=" + appKey;
    }
}
