package com.mellador.xiaomi.bean;

/**
 * assets/XiaomiConfig.json as Gson reads it: the app's id, key and name, and the position ids of
 * each ad type.
 */
public class Config {
	public String appName;
	public String appId;
	public String appKey;
	public String[] bannerPosId;
	public String[] rewardVideoPosId;
	public String[] fullScreenPosId;
	public String[] feedPosId;
	public String[] splashPosId;
	public String[] templatePosId;
}
