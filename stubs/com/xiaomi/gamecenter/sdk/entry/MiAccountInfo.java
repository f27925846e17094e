package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi account SDK's signed-in account (a plain stand-in of a sign-in service;
 * see README).
 */
public class MiAccountInfo {
    private final String uid;

    public MiAccountInfo(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "uid=" + uid;
    }
}
