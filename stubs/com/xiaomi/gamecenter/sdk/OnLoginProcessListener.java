package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Stand-in for the Xiaomi account SDK's login listener (a plain stand-in of a sign-in service; see
 * README).
 */
public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo account);
}
